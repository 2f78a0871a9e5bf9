/*
 * Drives the settings screen as a logged-in courier. The account row opens a screen that must show
 * the phone number and the verified status, and its verified row must start VerifiedActivity. The
 * about row opens a screen whose version label is checked.
 */
package com.evsatro.activity;


import com.evsatro.AppTest;
import com.example.runfastpeisong.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AccountAndSecurityActivityTest extends AppTest {

    @Test
    public void accountPageShowsTheLoginAndVerificationAndAboutShowsTheVersion() {
        loginAs(TEL);
        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(R.id.ll_account_and_security).performClick();
        // The intent the click recorded is taken with nextStarted and handed to start, so the
        // account screen gets whatever extras the click put on it.
        AccountAndSecurityActivity account = start(AccountAndSecurityActivity.class, nextStarted());
        assertEquals(TEL, text(account, R.id.tv_tel));
        assertEquals("已认证", text(account, R.id.tv_verified));
        account.findViewById(R.id.ll_verified).performClick();
        assertEquals(VerifiedActivity.class.getName(), nextStarted().getComponent().getClassName());

        settings.findViewById(R.id.ll_about_us).performClick();
        AboutUsActivity about = start(AboutUsActivity.class, nextStarted());
        assertEquals("版本 3.8.7", text(about, R.id.tv_version));
    }
}
