/*
 * Follows a receipt code from the balance screen into the withdraw setting screen. There an album
 * picture goes through the crop step, is uploaded and saved with the account name. The balance
 * screen then shows the account as bound. A second test drives ChoosePic directly and expects the
 * cut picture to go to the address it was given, so the test server stores nothing.
 */
package com.evsatro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.AppTest;
import com.evsatro.pic.ChoosePic;
import com.example.runfastpeisong.R;


import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WithdrawSettingActivityTest extends AppTest {

    @Test
    public void receiptCodePickedFromTheAlbumIsUploadedAndSaved() throws IOException {
        // External storage is reported as mounted before any screen opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs(TEL);
        MineCenterActivity mine = start(MineCenterActivity.class);
        mine.findViewById(R.id.tv_account_balance).performClick();
        AccountBalanceActivity balance = start(AccountBalanceActivity.class, nextStarted());
        answered(); // the payout type decides which screen the receipt setting opens
        balance.findViewById(R.id.ll_receipt_setting).performClick();
        WithdrawSettingActivity setting = start(WithdrawSettingActivity.class, nextStarted());
        answered(); // the saved account comes in first (it would overwrite what is typed before it)
        ((EditText) setting.findViewById(R.id.et_account_name)).setText("张三");
        ImageView code = setting.findViewById(R.id.iv_qr_code);
        Drawable placeholder = code.getDrawable();
        code.performClick();
        // Item 1 of the chooser dialog is the album entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        // The album answers with a picture, then the crop screen writes its square where it was told.
        ShadowActivity shadow = shadowOf(setting);
        Intent album = shadow.getNextStartedActivityForResult().intent;
        // The album is reached with a pick action, and its result is answered with an 8×8 PNG
        // registered behind a media URI.
        assertEquals(Intent.ACTION_PICK, album.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(setting.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture));
        // Idling the main looper lets the work posted by the album result run before the crop
        // request is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop request is given the picked picture.
        assertEquals(picture, crop.getData());
        // The crop screen's work is played here: the PNG is written to the output path the request
        // named.
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            out.write(png.toByteArray());
        }
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // A new drawable replacing the placeholder shows that the upload answered and the code was
        // shown.
        waitFor(() -> code.getDrawable() != placeholder);

        setting.findViewById(R.id.btn_save).performClick();
        waitForToast("保存成功");
        JSONObject account = server.courierByTel(TEL).getJSONObject("withdraw_account");
        assertEquals("张三", account.getString("account_name"));
        // The saved QR code is the upload path the server returned.
        assertTrue(account.getString("qr_code").startsWith("upload/"));
        assertEquals("1", account.getString("type"));
        mine.findViewById(R.id.tv_account_balance).performClick();
        AccountBalanceActivity again = start(AccountBalanceActivity.class, nextStarted());
        // Reopening the balance screen must now show the account as bound.
        waitFor(() -> text(again, R.id.tv_setting_status).equals("已绑定"));
    }

    @Test
    public void cutPictureIsPostedToTheAddressItsChooserWasGiven() throws IOException {
        loginAs(TEL);
        WithdrawSettingActivity setting = start(WithdrawSettingActivity.class);
        // The chooser is given an address other than the test server's, so the result below can
        // show where the upload went.
        ChoosePic choose = new ChoosePic(setting, "http://127.0.0.1:1/upload", "qrcode", 2);
        // The chooser is fed an album result directly, skipping its dialog.
        choose.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        File out = new File(((Uri) shadowOf(setting).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The output's folder may not exist yet, so it is created before the file is written.
        out.getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(out)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        // Reporting the crop as done starts the upload of the written file.
        choose.onActivityResult(3, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        waitForToast("上传失败");
        // The upload fails at that address, and the test server holds no upload.
        assertEquals(null, server.file("upload/1"));
    }
}
