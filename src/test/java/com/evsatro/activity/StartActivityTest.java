package com.evsatro.activity;

import android.content.Intent;

import com.evsatro.AppTest;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.evsatro.util.SharedPreferenceUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartActivityTest extends AppTest {

    @Test
    public void firstRunOpensTheIntro() {
        start(StartActivity.class);
        Intent next = nextStarted();
        assertEquals(ViewPagerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void savedLoginOpensTheMainScreen() {
        SharedPreferenceUtil.putBoolean("isone", false);
        loginAs(TEL);
        start(StartActivity.class);
        assertEquals(NormalModeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
