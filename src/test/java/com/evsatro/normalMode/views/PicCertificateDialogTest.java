/*
 * Tests that confirming delivery of one order opens PicCertificateDialog, and that the server
 * records the delivery with or without pictures depending on the courier's picture_proof setting.
 * deliver puts that setting on the server, walks the orders screen to the confirmation alert and
 * waits for the dialog, leaving it in proof for later checks. takePicture then acts as the camera
 * for the picker the dialog starts, so the first test can add a photo and compare the dialog's
 * picUrls with what the server stored.
 */
package com.evsatro.normalMode.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.evsatro.normalMode.OrdersTest;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.evsatro.normalMode.fragments.OrdersFragment;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import cn.finalteam.galleryfinal.PhotoPickActivity;
import cn.finalteam.galleryfinal.PhotoProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PicCertificateDialogTest extends OrdersTest {

    /**
     * The camera app: takes a picture into the file the request names (the provider's file in the
     * cache folder: Robolectric can't close a provider's file descriptor on this JVM).
     */
    private void takePicture(Intent request) throws Exception {
        // Starting the picker with the dialog's request makes it launch a capture for result; the
        // shadow keeps that intent, and the output Uri is read from it.
        PhotoPickActivity picker = start(PhotoPickActivity.class, request);
        Intent capture = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only the Uri's last segment is used, and the file is written straight under
        // cache/galleryfinal rather than through the provider.
        try (OutputStream out = new FileOutputStream(new File(new File(picker.getCacheDir(), "galleryfinal"), output.getLastPathSegment()))) {
            // Any small decodable image will do: an 8 by 8 ARGB bitmap saved as JPEG at quality 90
            // gives a real file for the picker to hand back.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data intent can be empty because the picture is already in the EXTRA_OUTPUT file.
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    /**
     * Set inside deliver's wait once the dialog is found; the first test reads its picUrls after
     * delivery.
     */
    private PicCertificateDialog proof;

    /** The photo dialog, as confirming the delivery of the order at 样例小区7栋707 opens it. */
    private View deliver(int pictureProof) {
        // Set before openOrders, so the courier the app loads already carries this picture_proof
        // value.
        server.courierByTel(TEL).put("picture_proof", pictureProof);
        NormalModeActivity home = openOrders();
        fix("116.411,39.921");
        RecyclerView sending = orders(home, 4);
        tap(waitForRow(sending, "样例小区7栋707").findViewById(R.id.btn_main));
        alert("请确认是否已送达指定位置？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OrdersFragment list = fragment(home, OrdersFragment.class, o -> o.getArguments().getInt("type") == 4);
        // Both the fragment and its view must exist, because the tag can find the dialog before
        // its view is created.
        waitFor(() -> (proof = (PicCertificateDialog) list.getChildFragmentManager().findFragmentByTag("PicCertificateDialog")) != null
                && proof.getView() != null);
        return proof.getView();
    }

    @Test
    public void photoIsUploadedBeforeTheOrderIsDelivered() throws Exception {
        // The manifest's provider, created as the device creates it when the app starts.
        Robolectric.setupContentProvider(PhotoProvider.class, "com.example.runfastpeisong.galleryfinal");
        View dialog = deliver(1);
        dialog.findViewById(R.id.btn_over_order).performClick();
        waitForToast("请上传图片凭证");

        GridView pics = dialog.findViewById(R.id.gv_pic);
        // A GridView makes no child views until it is measured and laid out, so without these two
        // calls getChildAt(0) would be null.
        pics.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        pics.layout(0, 0, 1000, 1000);
        pics.getChildAt(0).findViewById(R.id.iv_pic).performClick();
        takePicture(nextStarted());
        waitFor(() -> pics.getAdapter().getCount() == 2);
        dialog.findViewById(R.id.btn_over_order).performClick();
        waitForToast("送达成功");
        assertEquals("6", server.order("7").getString("status"));
        // The URLs the dialog kept must equal those the server attached to order 7.
        assertEquals(proof.picUrls, server.order("7").getJSONArray("picture_urls"));
    }

    @Test
    public void optionalPhotoMayBeLeftOut() {
        deliver(2).findViewById(R.id.btn_over_order).performClick();
        waitForToast("送达成功");
        assertEquals("6", server.order("7").getString("status"));
        // With picture_proof 2 the delivery goes through with no picture, and the order gets no
        // picture_urls field at all.
        assertNull(server.order("7").get("picture_urls"));
    }
}
