/*
 * Exercises the courier profile screen. Tests cover loading the profile with its province, city
 * and county spinners, editing and saving it, refusing to leave or save when the profile lacks an
 * address, reporting a failed area list fetch, and an avatar that goes from album pick through
 * crop to upload. The screen refills and restores the spinners in tasks posted with delays, so
 * every wait here advances the main looper clock. choose waits for a name to appear in a spinner,
 * selects it, and waits until it reads back as selected. The chosen street address and coordinates
 * arrive through an EventBus MessageEvent.
 */
package com.evsatro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.AppTest;
import com.evsatro.model.MessageEvent;
import com.example.runfastpeisong.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalInfoActivityTest extends AppTest {

    /** Like waitFor, with the main looper's clock running (the screen restores the areas on delays). */
    private void waitWithClock(BooleanSupplier condition) {
        waitFor(() -> {
            // Each poll runs the main-looper tasks due within the next 100 ms before testing the
            // condition, so a task posted 300 ms ahead runs by the third poll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * Returns "" when the spinner has no selection, such as while its adapter is still empty, so
     * callers can compare with equals without a null check.
     */
    private String selected(PersonalInfoActivity info, int spinner) {
        Object item = ((Spinner) info.findViewById(spinner)).getSelectedItem();
        return item == null ? "" : item.toString();
    }

    /**
     * The first wait repeats the search, because a child spinner's items only appear once the
     * delayed refill after its parent's change has run. The second wait makes sure the selection
     * holds after later queued tasks have run.
     */
    private void choose(PersonalInfoActivity info, int spinner, String name) {
        Spinner dropdown = info.findViewById(spinner);
        waitWithClock(() -> {
            for (int i = 0; i < dropdown.getCount(); i++) {
                // name.equals is called on the String, so an item only matches when its equals
                // check against that String succeeds, whatever its type.
                if (name.equals(dropdown.getItemAtPosition(i))) {
                    dropdown.setSelection(i);
                    return true;
                }
            }
            return false;
        });
        waitWithClock(() -> name.equals(selected(info, spinner)));
    }

    @Test
    public void editedInfoIsSavedOnTheServer() {
        loginAs(TEL);
        PersonalInfoActivity info = start(PersonalInfoActivity.class);
        assertEquals("张三", ((EditText) info.findViewById(R.id.et_nick_name)).getText().toString());
        assertEquals("男", ((TextView) info.findViewById(R.id.tv_sex)).getText().toString());
        assertEquals("样例路1号", ((TextView) info.findViewById(R.id.tv_common_address)).getText().toString());
        // County is awaited as the last level restored. The 2 s idle that follows lets any
        // remaining delayed tasks finish before province and city are read.
        waitWithClock(() -> "东区".equals(selected(info, R.id.spinner_county)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("样例省", selected(info, R.id.spinner_province));
        assertEquals("样例市", selected(info, R.id.spinner_city));

        ((EditText) info.findViewById(R.id.et_nick_name)).setText("张小三");
        info.findViewById(R.id.tv_sex).performClick();
        AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the sex dialog is chosen, which the server later stores as sex "2".
        shadowOf(sex).clickOnItem(1);
        choose(info, R.id.spinner_province, "示例省");
        choose(info, R.id.spinner_city, "示例市");
        // Choosing the "区/县" entry leaves the county unset in effect: the save below is refused
        // with the incomplete-info toast and nothing is sent.
        choose(info, R.id.spinner_county, "区/县");
        info.findViewById(R.id.btn_save).performClick();
        waitForToast("请将信息填写完整");
        choose(info, R.id.spinner_county, "南区");
        // The address search screen hands its choice back this way.
        EventBus.getDefault().post(new MessageEvent("PersonalInfoActivity.setAddress", "示例街9号", "116.421,39.931"));
        info.findViewById(R.id.btn_save).performClick();

        waitForToast("配送员信息修改成功！");
        JSONObject courier = server.courierByTel(TEL);
        assertEquals("张小三", courier.getString("user_name"));
        // The server stores codes rather than names: the chosen province, city and county arrive
        // as "2", "21" and "211".
        assertEquals("2", courier.getString("sex"));
        assertEquals("2", courier.getString("province"));
        assertEquals("21", courier.getString("city"));
        assertEquals("211", courier.getString("area"));
        assertEquals("示例街9号", courier.getString("address"));
        assertEquals("116.421,39.931", courier.getString("tag"));
        assertTrue(info.isFinishing());
    }

    @Test
    public void courierWithoutAddressCannotLeaveNorSaveWithoutArea() {
        // This courier's profile has no address, so the screen has to keep the user on it until
        // the profile is completed.
        loginAs("13800000002");
        PersonalInfoActivity info = start(PersonalInfoActivity.class);
        // Neither the back key nor the back button may finish the activity; the back key shows the
        // "请完善资料" toast instead.
        info.onBackPressed();
        waitForToast("请完善资料");
        info.findViewById(R.id.btn_back).performClick();
        assertFalse(info.isFinishing());
        info.findViewById(R.id.btn_save).performClick();
        waitForToast("请将信息填写完整");
    }

    @Test
    public void anAreaListThatCannotBeFetchedIsReported() {
        loginAs(TEL);
        // Stopping the server before the screen starts makes the area list request fail. The toast
        // is polled with the clock running because the failure report comes from the screen's
        // asynchronous work.
        server.stop();
        start(PersonalInfoActivity.class);
        waitWithClock(() -> ShadowToast.showedToast("获取地区信息失败，请稍后重试"));
    }

    @Test
    public void avatarPickedFromTheAlbumIsCroppedUploadedAndSaved() throws IOException {
        // External storage is reported as mounted before the screen starts, ahead of the avatar
        // flow that follows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs(TEL);
        PersonalInfoActivity info = start(PersonalInfoActivity.class);
        info.findViewById(R.id.iv_avatar).performClick();
        // Item 1 of the avatar dialog must be the album choice, since the next intent started is
        // ACTION_PICK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked image's content Uri is passed back as the result data, and the crop request
        // below must carry that same Uri.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        // The crop screen writes the square it cut to the file it was given.
        Intent[] crop = new Intent[1];
        // getNextStartedActivityForResult consumes what it returns, so the last non-null intent is
        // kept in crop[0] and is not lost when a later poll gets null.
        waitWithClock(() -> {
            ShadowActivity.IntentForResult next = shadowOf(info).getNextStartedActivityForResult();
            crop[0] = next == null ? crop[0] : next.intent;
            return crop[0] != null;
        });
        assertEquals("com.android.camera.action.CROP", crop[0].getAction());
        assertEquals(Uri.parse("content://media/external/images/media/7"), crop[0].getData());
        // The crop screen is not run here, so the test writes a real 50 by 50 JPEG to the crop
        // request's output Uri, creating its parent folders first, for the screen to load and
        // upload.
        File out = new File(((Uri) crop[0].getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        try (FileOutputStream jpeg = new FileOutputStream(out)) {
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        }

        ImageView avatar = info.findViewById(R.id.iv_avatar);
        // The width of the current avatar bitmap is recorded so the wait below ends only once a
        // different bitmap, the cropped one, has been put in the view.
        int placeholder = ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth();
        shadowOf(info).receiveResult(crop[0], Activity.RESULT_OK, new Intent());
        waitWithClock(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() != placeholder);
        // Save is refused while the area spinners are still being restored, so they are awaited
        // first, and 2 s of idling lets the delayed tasks finish.
        waitWithClock(() -> "东区".equals(selected(info, R.id.spinner_county)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        info.findViewById(R.id.btn_save).performClick();
        waitForToast("配送员信息修改成功！");
        String photo = server.courierByTel(TEL).getString("photo");
        // The uploaded photo is stored under an "upload/" path, and the server must hold a
        // non-empty file for it.
        assertTrue(photo.startsWith("upload/"));
        assertTrue(server.file(photo).length > 0);
    }
}
