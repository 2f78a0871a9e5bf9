/*
 * Walks the courier's insurance screens against the test server. A claim is reported with a place
 * picked on the map from geocoded results, a time from the picker dialog and a gallery photo, and
 * is then checked on the server. The map with no position or places must stay open. Claim records
 * must list and save their photos to external storage, and the enrolment record is looked up by
 * date and its policy number copied. The introduction, policy link and question pages are opened.
 * Location comes from fixAt and the geocoder shadow, and pickPhoto drives the photo picker's
 * dialog and activities, so other tests can reuse it.
 */
package com.evsatro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.services.core.LocalGeocoder;
import com.evsatro.AppTest;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import cn.finalteam.galleryfinal.PhotoPickActivity;
import cn.finalteam.galleryfinal.PhotoProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InsuranceActivityTest extends AppTest {

    /**
     * Reaches the insurance screen through the mine centre and checks the intent's target before
     * starting it.
     */
    private InsuranceActivity openInsurance() {
        loginAs(TEL);
        MineCenterActivity mine = start(MineCenterActivity.class);
        mine.findViewById(R.id.tv_insurance).performClick();
        Intent intent = nextStarted();
        assertEquals(InsuranceActivity.class.getName(), intent.getComponent().getClassName());
        return start(InsuranceActivity.class, intent);
    }

    private static Address place(String name, String line, double lat, double lng) {
        // Builds one geocoder result with a feature name, first address line and a fixed locality;
        // the test later expects that locality as the map intent's city extra.
        Address address = new Address(Locale.CHINA);
        address.setFeatureName(name);
        address.setAddressLine(0, line);
        address.setLocality("样例市");
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    private static void laidOut(RecyclerView list) {
        // A 20000-pixel-tall layout, so every row of a long list becomes a child view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    @Test
    public void courierReportsAClaimWithPlaceTimeAndPhoto() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // Location and camera permissions are granted before any screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        // Longitude comes first and latitude second: the map test waits for the camera latitude to
        // reach 39.909.
        fixAt(116.397, 39.909);
        List<Address> places = new ArrayList<>();
        places.add(place("样例路口", "样例市样例路与示例路交叉口", 39.9091, 116.3971));
        places.add(place("示例广场", "样例市示例路8号", 39.9095, 116.3975));
        // Both places lie next to the set position, and the geocoder shadow returns them for
        // reverse lookups.
        shadowOf(LocalGeocoder.geocoder(app)).setFromLocation(places);

        InsuranceActivity insurance = openInsurance();
        insurance.findViewById(R.id.ll_report).performClick();
        InsuranceReportActivity report = start(InsuranceReportActivity.class, nextStarted());
        assertEquals("张三", text(report, R.id.tv_name));

        report.findViewById(R.id.tv_address_name).performClick();
        // The address tap starts the map for a result, so its intent comes from the report's
        // started-for-result record rather than nextStarted.
        Intent mapIntent = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals("样例市", mapIntent.getStringExtra("city"));
        InsuranceMapActivity map = start(InsuranceMapActivity.class, mapIntent);
        RecyclerView list = map.findViewById(R.id.recycler_view);
        // One row for each of the two geocoded places.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        ((EditText) map.findViewById(R.id.et_search)).setText("示例广场");
        // Rows are built and bound straight from the adapter instead of laying out the list, and
        // the scan repeats until a row named after the searched place appears; found is an array
        // so the lambda can set it.
        RecyclerView.Adapter adapter = list.getAdapter();
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < adapter.getItemCount() && found[0] == null; i++) {
                RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(row, i);
                if ("示例广场".equals(text(row.itemView, R.id.tv_name))) found[0] = row.itemView;
            }
            return found[0] != null;
        });
        // The detail address on the chosen row is kept to compare with the claim the server
        // receives.
        String detail = text(found[0], R.id.tv_address);
        found[0].performClick();
        map.findViewById(R.id.btn_confirm).performClick();
        assertTrue(map.isFinishing());
        // The map's result intent is handed back to the report with receiveResult, after which the
        // report must show the chosen place.
        shadowOf(report).receiveResult(mapIntent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        assertEquals("示例广场", text(report, R.id.tv_address_name));

        report.findViewById(R.id.tv_time).performClick();
        // The time dialog's content root; the control at index 2 of its first child group is
        // clicked, and the report must then show a time as year-month-day hour:minute.
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        assertTrue(text(report, R.id.tv_time).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));

        GridView grid = report.findViewById(R.id.gv_pic);
        // The grid's first cell holds the add tile; the count reaching 2 shows the picked photo
        // was added.
        pickPhoto(grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_pic));
        waitFor(() -> grid.getAdapter().getCount() == 2);

        // The new claim is read at the list's size before submitting, the index it is appended at.
        int before = server.list("declares").size();
        report.findViewById(R.id.btn_submit).performClick();
        waitForToast("提交成功");
        JSONObject claim = server.list("declares").getJSONObject(before);
        assertEquals("示例广场", claim.getString("accident_address"));
        assertEquals(detail, claim.getString("detail_address"));
        assertEquals(1, claim.getJSONArray("scene_photos").size());
        // The regex strips the scheme and host from the photo URL, so the remaining path is looked
        // up among the server's stored files.
        assertTrue(server.file(claim.getJSONArray("scene_photos").getString(0).replaceFirst("^http://[^/]+/", "")) != null);
    }

    @Test
    public void mapWithNoFixYetOrNoPlaceNearbyStaysOpen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Started directly with no position set; cancel is tapped before any place exists.
        InsuranceMapActivity map = start(InsuranceMapActivity.class);
        map.findViewById(R.id.tv_cancel).performClick();
        fixAt(116.397, 39.909);
        map.findViewById(R.id.iv_my_location).performClick();
        AMap aMap = ((MapView) map.findViewById(R.id.map_view)).getMap();
        // The camera reaching the position's latitude shows the my-location tap took effect; no
        // geocoder results are set in this test, so the list is still empty after idling.
        waitFor(() -> aMap.getCameraPosition().target.latitude == 39.909);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) map.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /**
     * The courier taps the add tile, chooses the album (item 1; the camera's permission check tries
     * the device's camera, which Robolectric lacks) and the gallery hands back one picture.
     */
    static void pickPhoto(View addTile) {
        // Storage permissions are granted so the album path can read and write pictures.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The manifest's provider, created as the device creates it when the app starts.
        Robolectric.setupContentProvider(PhotoProvider.class,
                RuntimeEnvironment.getApplication().getPackageName() + ".galleryfinal");
        addTile.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent[] pick = new Intent[1];
        // Polls for up to 10 seconds of wall time, idling the main looper each round, until the
        // album choice has started the picker activity.
        long end = System.currentTimeMillis() + 10000;
        while ((pick[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(PhotoPickActivity.class.getName(), pick[0].getComponent().getClassName());
        // The picker is built and set up by hand; it must ask for a picture through
        // ACTION_GET_CONTENT.
        Activity picker = Robolectric.buildActivity(PhotoPickActivity.class, pick[0]).setup().get();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // An 8 by 8 bitmap compressed to JPEG at quality 90 gives real image bytes, registered on
        // the resolver under a media URI that the gallery result then carries.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picture = Uri.parse("content://media/external/images/media/1");
        shadowOf(picker.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
    }

    @Test
    public void claimRecordsPageAndSaveTheirPhotos() {
        // Eleven copies of the first stored claim, each with its own id from 100 to 110 and one
        // added photo; the apply time takes i % 10, so i from 0 to 9 gives last digits 0 to 9 and
        // i 10 gives 0 again.
        for (int i = 0; i < 11; i++) {
            JSONObject claim = JSONObject.parseObject(server.list("declares").getJSONObject(0).toJSONString());
            claim.put("declare_id", String.valueOf(100 + i));
            claim.put("apply_time", "2026-11-2" + (i % 10) + " 18:30");
            claim.getJSONArray("scene_photos").add("download/distributor.apk");
            if (i == 9) claim.getJSONArray("scene_photos").clear(); // the second row (newest first) has no photo
            server.list("declares").add(claim);
        }
        InsuranceActivity insurance = openInsurance();
        insurance.findViewById(R.id.ll_report_record).performClick();
        InsuranceReportRecordActivity records = start(InsuranceReportRecordActivity.class, nextStarted());
        RecyclerView list = records.findViewById(R.id.recycler_view);
        // The list is laid out only after the adapter holds 11 rows, so children 0 and 1 exist.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        laidOut(list);
        // The second row has no photo, so its save tap must leave no dialog showing.
        list.getChildAt(1).findViewById(R.id.tv_save_pics).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The newest row's apply time names the saved files.
        String applyTime = text(list.getChildAt(0), R.id.tv_apply_time);
        list.getChildAt(0).findViewById(R.id.tv_save_pics).performClick();
        // Photos are saved in a folder named after the app under external storage; the media
        // scanner's saved paths must include that folder, and the first photo's file is the apply
        // time followed by 1.jpeg.
        String album = Environment.getExternalStorageDirectory() + "/" + records.getString(R.string.app_name) + "/";
        waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(album));
        assertTrue(new File(album, applyTime + "1.jpeg").length() > 0);
    }

    @Test
    public void enrolmentRecordForAChosenDateCopiesThePolicyNumber() {
        InsuranceActivity insurance = openInsurance();
        insurance.findViewById(R.id.ll_record).performClick();
        InsuranceRecordActivity record = start(InsuranceRecordActivity.class, nextStarted());
        // Texts are read from the whole decor view.
        View root = record.getWindow().getDecorView();
        waitFor(() -> "INS20260001".equals(text(root, R.id.tv_insure_no)));
        assertEquals("查看", text(root, R.id.tv_action));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        record.findViewById(R.id.btn_calendar).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog takes zero-based months just like Calendar.MONTH, so the values pass
        // straight through.
        dialog.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Yesterday's record holds the other policy, whose action changes from view to copy.
        waitFor(() -> "INS20250002".equals(text(root, R.id.tv_insure_no)));
        assertEquals("复制", text(root, R.id.tv_action));
        record.findViewById(R.id.tv_action).performClick();
        waitForToast("复制成功");
        ClipboardManager cm = (ClipboardManager) record.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy must put exactly the policy number on the clipboard.
        assertEquals("INS20250002", cm.getPrimaryClip().getItemAt(0).getText().toString());

        // Twenty days back there is no record to show, so the content view must be hidden.
        Calendar longAgo = Calendar.getInstance();
        longAgo.add(Calendar.DAY_OF_MONTH, -20);
        record.findViewById(R.id.btn_calendar).performClick();
        dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(longAgo.get(Calendar.YEAR), longAgo.get(Calendar.MONTH), longAgo.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> record.findViewById(R.id.ll_content).getVisibility() == View.GONE);
    }

    @Test
    public void introductionPolicyAndQuestionsPagesOpen() {
        InsuranceActivity insurance = openInsurance();
        assertEquals("参保中", text(insurance, R.id.tv_insurance_status));
        insurance.findViewById(R.id.ll_introduction).performClick();
        InsuranceIntroductionActivity intro = start(InsuranceIntroductionActivity.class, nextStarted());
        intro.findViewById(R.id.btn_my_insurance).performClick();
        // The introduction's button leads to the insurance screen.
        assertEquals(InsuranceActivity.class.getName(), nextStarted().getComponent().getClassName());

        insurance.findViewById(R.id.ll_policy).performClick();
        InsurancePolicyActivity policy = start(InsurancePolicyActivity.class, nextStarted());
        policy.findViewById(R.id.tv_web_url).performClick();
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The policy link starts an ACTION_VIEW intent whose URI must point at the insurer's site.
        assertTrue(web.getData().toString().contains("e-chinalife.com"));

        insurance.findViewById(R.id.ll_question).performClick();
        InsuranceQuestionActivity questions = start(InsuranceQuestionActivity.class, nextStarted());
        waitFor(() -> questions.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        // Answers start collapsed at height 0; tapping the first question and advancing the looper
        // 600 ms lets it expand to a non-zero height.
        assertEquals(0, questions.findViewById(R.id.tv_1).getLayoutParams().height);
        questions.findViewById(R.id.ll_1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(questions.findViewById(R.id.tv_1).getLayoutParams().height != 0);
    }
}
