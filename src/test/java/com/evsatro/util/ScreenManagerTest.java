package com.evsatro.util;

import android.app.Application;
import android.content.Intent;

import com.evsatro.AppTest;
import com.evsatro.normalMode.activities.NormalModeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ScreenManagerTest extends AppTest {

    /** The screen goes off: the one-pixel screen the home asks for is opened. */
    private SinglePixelActivity screenOff() {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens the home opened at start
        }
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent pixel = nextStarted();
        assertEquals(SinglePixelActivity.class.getName(), pixel.getComponent().getClassName());
        return start(SinglePixelActivity.class, pixel);
    }

    @Test
    public void screenOffOpensTheOnePixelScreenAndScreenOnOrUnlockClosesIt() {
        // the singleton is made again for this test's application (one per process in the app)
        ReflectionHelpers.setStaticField(ScreenManager.class, "mScreenManager", null);
        loginAs(TEL);
        start(NormalModeActivity.class);
        SinglePixelActivity pixel = screenOff();
        assertEquals(1, pixel.getWindow().getAttributes().width);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitFor(pixel::isFinishing);

        SinglePixelActivity again = screenOff();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        waitFor(again::isFinishing);
    }
}
