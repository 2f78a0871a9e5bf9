/*
 * Covers StartActivity's routes at launch. A version record on the test server brings up an update
 * dialog. Accepting it downloads the package through the permission bridge and shows download
 * progress; cancelling goes on to the intro pages. Another test checks that the too-old message
 * makes the dialog uncloseable. With ads on, a missing ad is reported and the app goes on. Without
 * a token, login opens; with a saved login, the main screen opens.
 */
package com.evsatro.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;

import com.evsatro.AppTest;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.evsatro.util.SharedPreferenceUtil;

import org.junit.Test;
import com.yanzhenjie.permission.bridge.BridgeActivity;
import com.yanzhenjie.permission.bridge.BridgeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartUpTest extends AppTest {

    /**
     * Kept so that a test can drive the activity's lifecycle after the update dialog appears.
     */
    private ActivityController<StartActivity> startUp;

    private AlertDialog updateDialog(String description) {
        // Sets the version code and text the test server returns, then starts StartActivity and
        // waits for the dialog it raises.
        server.state().getJSONObject("version").put("versionCode", 388);
        server.state().getJSONObject("version").put("description", description);
        startUp = setup(StartActivity.class, null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // The bridge service the permission library declares in its own manifest, bound as the system binds it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BridgeService.class),
                Robolectric.setupService(BridgeService.class).onBind(null));
        AlertDialog dialog = updateDialog("修复问题");
        // The shown message is a fixed prefix followed by the server's description.
        assertEquals("更新内容如下:\n修复问题", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Accepting first goes through the permission library's bridge activity, which the bound
        // bridge service above backs.
        assertEquals(BridgeActivity.class.getName(), nextStarted().getComponent().getClassName());
        File apk = new File(dialog.getContext().getFilesDir(), "distributor.apk");
        // The file in the app's files directory must hold exactly the bytes the test server serves
        // for the package.
        assertEquals("stand-in update package", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        // The progress dialog ends at 100 once the whole package is written.
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
    }

    @Test
    public void cancellingTheUpdateGoesOn() {
        AlertDialog dialog = updateDialog("");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining the update does not stop start-up; the intro pages open next.
        assertEquals(ViewPagerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withAdsOpenTheMissingAdIsCountedAndTheAppGoesOn() {
        server.state().put("ad_state", "1");
        // Ads are switched on both on the server and in local preferences.
        SharedPreferenceUtil.putString("ad_state", "1");
        start(StartActivity.class);
        assertEquals(ViewPagerActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitFor(() -> server.list("ad_counts").size() == 1);
        // The ad-count record sent is checked to carry a code other than "200".
        assertNotEquals("200", server.list("ad_counts").getJSONObject(0).getString("code"));
    }

    @Test
    public void tooOldVersionMustUpdateOrQuit() {
        AlertDialog dialog = updateDialog("您当前使用的版本过低，已停止维护，请更新到最新应用。");
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("退出应用", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // A full stop and restart cycle must neither start another screen nor close the dialog.
        startUp.pause().stop().restart().start().resume();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Quitting finishes the dialog's owner activity, or the dialog has no owner.
        assertTrue(dialog.getOwnerActivity() == null || dialog.getOwnerActivity().isFinishing());
    }

    @Test
    public void withoutTokenTheLoginOpens() {
        // With isone false and no token saved, start-up leads straight to login.
        SharedPreferenceUtil.putBoolean("isone", false);
        start(StartActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void savedLoginOpensTheMainScreen() {
        SharedPreferenceUtil.putBoolean("isone", false);
        loginAs(TEL);
        start(StartActivity.class);
        assertEquals(NormalModeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
