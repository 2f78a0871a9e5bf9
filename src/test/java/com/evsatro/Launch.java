/*
 * A JUnit class that main runs through JUnitCore, exiting with the result. Its single test walks
 * the app's startup: it resets the server, builds the activity named by the launch intent, and
 * keeps building each newly started activity until none arrive for a while. It then renders the
 * most recent one to a PNG.
 */
package com.evsatro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.example.runfastpeisong.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * "Start the app": starts the stand-in server, builds the manifest's launcher activity under
 * Robolectric, lets the main looper run while the app's requests are answered, follows each
 * activity the app starts, prints their names and writes target/launch.png of the last screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    public static void main(String[] args) {
        // Set before JUnitCore runs the class, so Robolectric picks the setting up when it
        // prepares the test environment.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1); // Robolectric leaves non-daemon threads behind
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The server listens on the port from the same base_url string the app uses, and reset
        // runs before any activity is built.
        StandInServer.start(Uri.parse(context.getString(R.string.base_url)).getPort()).reset();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20000;
        // The loop keeps going while an intent is pending, or for 3 s after the last activity was
        // built, capped at 20 s from the start. For example, activities built at 0 s and 1 s end
        // the loop around 4 s.
        while (intent != null || System.currentTimeMillis() - quietSince < 3000 && System.currentTimeMillis() < end) {
            if (intent != null) {
                Class<? extends Activity> type =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("Started " + type.getName());
                // setup creates, starts and resumes the activity. Only the latest one is kept, and
                // that is the one drawn at the end.
                activity = Robolectric.buildActivity(type, intent).setup().get();
                quietSince = System.currentTimeMillis();
            }
            // Idling runs work posted to the main looper, and the short sleep gives other threads
            // time before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Started intents without an explicit component are skipped, since Class.forName needs
            // a class name.
            while (intent != null && intent.getComponent() == null) {
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so drawing the decor captures the whole
        // window content.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // there.
        try (OutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + activity.getClass().getName() + " in target/launch.png");
    }
}
