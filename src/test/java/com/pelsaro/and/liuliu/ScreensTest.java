/*
 * Starts every activity the manifest declares, for a logged-in user, and collects every failure
 * rather than stopping at the first. For each activity it adds the one extra its code needs,
 * builds it through setup, gives background replies time to arrive, and then checks that a content
 * view exists unless the screen has finished itself. Exceptions thrown on other threads are caught
 * by a temporary default handler and recorded under the screen being started. where shortens each
 * failure to its root cause and the first frame in the app's own package.
 */
package com.pelsaro.and.liuliu;

import static org.junit.Assert.assertTrue;
import static java.util.Map.entry;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Every activity in the manifest starts for a logged-in user: onCreate and the first replies run without a crash and a content view inflates. */
public class ScreensTest extends AppTestBase {

    /**
     * TID serves the history detail screens; TASK's value is JSON carrying the same tid.
     */
    private static final String TID = "tid=10001", TASK = "task={\"tid\":\"10001\"}";
    /** The extra (name=value) that a screen's code reads without a default. */
    private static final Map<String, String> EXTRAS = Map.ofEntries(entry("BookHistoryDetail", TID), entry("DouyinHistoryDetail", TID),
            entry("FastHistoryDetail", TID), entry("HuoshanHistoryDetail", TID), entry("LookHistoryDetail", TID),
            entry("MiniHistoryDetail", TID), entry("PddHistoryDetail", TID), entry("ShotHistoryDetail", TID),
            entry("DouyinStartActivity", TASK), entry("DouyinSubmitActivity", TASK), entry("FastStartActivity", TASK),
            entry("FastSubmitActivity", TASK), entry("HuoshanStart", TASK), entry("HuoshanSubmit", TASK),
            entry("PlayMp4", "url_mp4=https://cdn.app.example/teach.mp4"), entry("MipushTestActivity", "body={\"extra\":{\"url\":\"\",\"type\":1}}"));

    @Test
    public void everyScreenStarts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // GET_ACTIVITIES fills the activities array with the manifest's declarations.
        ActivityInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        logIn(Robolectric.buildActivity(Activity.class).setup().get(), "13800000009");
        List<String> failed = Collections.synchronizedList(new ArrayList<>());
        // A one-element array lets the handler lambda see the current name as the loop changes it.
        String[] current = {""};
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on worker threads would otherwise not fail the test; the handler files them
        // under the screen being started.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> failed.add(current[0] + " (thread " + t.getName() + "): " + where(e)));
        for (ActivityInfo info : declared) {
            // The simple class name, which is the key used in EXTRAS.
            String name = current[0] = info.name.substring(info.name.lastIndexOf('.') + 1);
            Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
            Intent intent = new Intent(app, cls);
            String extra = EXTRAS.get(name);
            // Splits at the first '=' only, so "task={…}" yields the name "task" and the whole
            // JSON as value.
            if (extra != null) intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            try {
                Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
                // Ten rounds of 30 ms real sleep and 100 ms looper time: about 300 ms for worker
                // threads to reply and 1 s of main-thread time for the callbacks they post.
                for (int i = 0; i < 10; i++) {
                    Thread.sleep(30);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                ViewGroup content = screen.findViewById(android.R.id.content);
                // A screen that finishes itself while starting is not required to show content.
                if (!screen.isFinishing() && (content == null || content.getChildCount() == 0)) failed.add(name + ": no content view");
            } catch (Throwable e) {
                failed.add(name + ": " + where(e));
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertTrue(failed.size() + " screens failed:\n" + String.join("\n", failed), failed.isEmpty());
    }

    /** The exception with its deepest cause and the app's frame that it came from. */
    private static String where(Throwable e) {
        // Walks to the deepest cause, e.g. a RuntimeException wrapping a NullPointerException
        // thrown in app code gives "java.lang.NullPointerException at com.pelsaro…"; without an
        // app frame only the cause's toString is returned.
        Throwable root = e;
        while (root.getCause() != null) root = root.getCause();
        for (StackTraceElement f : root.getStackTrace()) {
            if (f.getClassName().startsWith("com.pelsaro")) return root + " at " + f;
        }
        return root.toString();
    }
}
