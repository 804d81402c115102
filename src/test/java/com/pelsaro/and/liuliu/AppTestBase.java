package com.pelsaro.and.liuliu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelsaro.and.liuliu.util.LoginInfo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the app under Robolectric against the stand-in server (StubServerListener starts it); the app's statics start logged out. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void loggedOut() {
        LoginInfo.li = null;
        MainActivity.mainActivity = null;
    }

    /** Lets the app's worker threads and main-looper messages run until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Saves a server user's login in the app, as a finished login does. */
    protected static Map<String, Object> logIn(Activity activity, String mobile) {
        Map<String, Object> u = StubServer.user("mobile", mobile);
        LoginInfo.login(activity, new LoginInfo((String) u.get("uid"), "123", (String) u.get("uid_code"), (String) u.get("login_token")));
        LoginInfo.li = null;
        return u;
    }

    /** Puts an app on the device, with a launcher screen. */
    protected static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg; // Robolectric adds its ApplicationInfo
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    /** The object that the screen registered with its WebView as register_js, which the H5 page calls. */
    protected static Object bridge(WebView wv) {
        return shadowOf(wv).getJavascriptInterface("register_js");
    }

    /** The bridge's public method of this name and argument count. */
    protected static Method method(Object bridge, String name, int args) {
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args) return m;
        }
        throw new AssertionError("no bridge method " + name);
    }

    /** Calls that method of the bridge, as the page's script does: as in Android's WebView, a number reaches a parameter of an object type as null. */
    protected static Object js(Object bridge, String method, Object... args) {
        Method m = method(bridge, method, args.length);
        for (int i = 0; i < args.length; i++) if (args[i] instanceof Number && !m.getParameterTypes()[i].isPrimitive()) args[i] = null;
        try {
            m.setAccessible(true);
            return m.invoke(bridge, args);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(method, e);
        }
    }

    /** The showing dialog of the app's Alert with this message, or null. */
    protected static Dialog dialog(String msg) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.msg) != null
                && msg.contentEquals(((TextView) d.findViewById(R.id.msg)).getText())).findFirst().orElse(null);
    }

    /** The yes button of the showing Alert with this message, or null. */
    protected static View alert(String msg) {
        Dialog d = dialog(msg);
        return d == null ? null : d.findViewById(R.id.yes);
    }

    /** Waits for the Alert with this message; its yes button. */
    protected static View yes(String msg) {
        waitFor("dialog " + msg, () -> alert(msg) != null);
        return alert(msg);
    }

    /** Taps a row of a native history list: that channel's detail starts with the row's task's tid. */
    protected static void tapOpensDetail(Activity list, View row, Class<?> detail, String tid) {
        row.performClick();
        Intent it = started(list);
        assertEquals(detail.getName() + " " + tid, it.getComponent().getClassName() + " " + it.getStringExtra("tid"));
    }

    /** Waits for the next screen that the activity starts; its intent. */
    protected static Intent started(Activity a) {
        waitFor("a screen started from " + a.getClass().getSimpleName(), () -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Tells the WebView's client, as Android does, that its page (mainFrame) or a part of it (an image, a script) failed to load. */
    protected static void failLoad(WebView wv, boolean mainFrame) {
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(AppTestBase.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(shadowOf(wv).getLastLoadedUrl()) : m.getName().equals("isForMainFrame") ? mainFrame : null);
        shadowOf(wv).getWebViewClient().onReceivedError(wv, request, new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
    }

    /** Whether a screen's loading dialog ("正在验证中...") still shows. */
    protected static boolean verifying() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.msg) != null
                && ((TextView) d.findViewById(R.id.msg)).getText().toString().startsWith("正在验证中"));
    }
}
