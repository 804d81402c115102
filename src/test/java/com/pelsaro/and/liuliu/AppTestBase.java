package com.pelsaro.and.liuliu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pelsaro.and.liuliu.util.LoginInfo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
