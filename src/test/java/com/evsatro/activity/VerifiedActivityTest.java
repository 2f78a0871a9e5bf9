/*
 * Checks the identity verification form. For a new courier, the test fills the text fields, then
 * picks the three ID photos through the gallery library's album flow. Submitting sends them, and
 * the test server keeps the record. A courier who is already verified sees the stored record with
 * editing and the photo chooser turned off.
 */
package com.evsatro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.AppTest;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import cn.finalteam.galleryfinal.PhotoPickActivity;
import cn.finalteam.galleryfinal.PhotoProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VerifiedActivityTest extends AppTest {

    /** Taps an ID photo, picks "从相册选择" and answers the album with a picture, as the gallery does. */
    private void pickFromAlbum(VerifiedActivity form, int photo) {
        // Tapping a photo slot opens a chooser dialog, and its item 1 is the album entry.
        form.findViewById(photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The gallery library's pick screen is started from the intent the chooser sent.
        Activity pick = start(PhotoPickActivity.class, nextStarted());
        // The photo's resource id makes each picked picture's URI distinct.
        Uri picture = Uri.parse("content://media/external/images/media/" + photo);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // An 8×8 PNG is registered as the content behind that URI, so the form can read it.
        shadowOf(form.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        // The pick screen's own result request is answered with the picture, as the system album
        // would answer it.
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picture));
    }

    @Test
    public void filledFormWithThreePhotosIsSubmitted() {
        // The gallery's provider, as the system installs it from the manifest.
        Robolectric.setupContentProvider(PhotoProvider.class, "com.example.runfastpeisong.galleryfinal");
        loginAs("13800000002");
        VerifiedActivity form = start(VerifiedActivity.class);
        ((EditText) form.findViewById(R.id.et_name)).setText("李四");
        ((EditText) form.findViewById(R.id.et_id)).setText("110101199202021234");
        ((TextView) form.findViewById(R.id.tv_start_time)).setText("2020.02.02");
        ((TextView) form.findViewById(R.id.tv_expire_time)).setText("2040.02.02");
        // Submit stays off while any photo is missing.
        assertFalse(form.findViewById(R.id.btn_submit).isClickable());
        pickFromAlbum(form, R.id.iv_card_front);
        pickFromAlbum(form, R.id.iv_card_back);
        pickFromAlbum(form, R.id.iv_card_and_person);
        // All three fields are filled only after each upload answers, so the test waits for all of
        // them.
        waitFor(() -> !TextUtils.isEmpty(form.id_card_fornt) && !TextUtils.isEmpty(form.id_card_back) && !TextUtils.isEmpty(form.id_card_hand));

        form.findViewById(R.id.btn_submit).performClick();
        waitForToast("提交成功");
        JSONObject info = server.courierByTel("13800000002").getJSONObject("auth_info");
        assertEquals("李四", info.getString("real_name"));
        assertEquals("2040.02.02", info.getString("expire_time"));
        // The server record holds the same back-photo path the form received.
        assertEquals(form.id_card_back, info.getString("id_card_back"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void verifiedCourierSeesHisRecordReadOnly() {
        loginAs(TEL);
        VerifiedActivity form = start(VerifiedActivity.class);
        // A verified courier's form loads the stored record, and the title switches to the
        // submitted state.
        waitFor(() -> "提交成功".equals(((TextView) form.findViewById(R.id.tv_title)).getText().toString()));
        assertEquals("张三", ((EditText) form.findViewById(R.id.et_name)).getText().toString());
        // The stored record's expiry is shown as "长期" here.
        assertEquals("长期", ((TextView) form.findViewById(R.id.tv_expire_time)).getText().toString());
        assertFalse(form.findViewById(R.id.btn_submit).isShown());
        assertFalse(form.findViewById(R.id.et_id).isFocusable());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        form.findViewById(R.id.iv_card_front).performClick();
        // Tapping a photo opens no new chooser, so the latest dialog is unchanged.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }
}
