/*
 * Checks the partner page that the mine centre offers when partner_master is 1. The page's WebView
 * is found by walking the window's view tree. The test checks its mixed-content mode and the URL
 * it loaded, and fetches that URL with OkHttp to see that the server's page calls the "keloop"
 * bridge. The bridge object is taken from the WebView shadow and driven by reflection: copyUrlLink
 * fills the clipboard, downloadImage writes a file that reaches the media scanner, and
 * popViewController finishes the activity. The second test feeds a picture the server lacks and
 * expects the failure toast.
 */
package com.evsatro.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evsatro.AppTest;
import com.evsatro.util.SharedPreferenceUtil;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.lang.reflect.Method;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PartnerWebActivityTest extends AppTest {

    /**
     * Returns null cast to WebView when the activity holds no WebView, so later calls on the
     * result would then throw.
     */
    private static WebView webViewOf(PartnerWebActivity partner) {
        return (WebView) find(partner.getWindow().getDecorView());
    }

    /**
     * Depth-first search in child order that returns the first WebView met, or null if the subtree
     * has none. The WebView check comes first because WebView is itself a ViewGroup, so its own
     * children are never searched.
     */
    private static View find(View v) {
        if (v instanceof WebView) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void partnerPageLoadsFromTheServerAndItsBridgeWorks() throws Exception {
        loginAs(TEL);
        // As the main screen stores it from GET_PARTNER_MODULE for a team with partner_master 1.
        SharedPreferenceUtil.putInt("partner_master", 1);
        MineCenterActivity mine = start(MineCenterActivity.class);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_partner).getVisibility());
        mine.findViewById(R.id.tv_partner).performClick();
        Intent intent = nextStarted();
        assertEquals(PartnerWebActivity.class.getName(), intent.getComponent().getClassName());
        PartnerWebActivity partner = start(PartnerWebActivity.class, intent);

        WebView web = webViewOf(partner);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:18765/web/#/partnerindex?team_id=1", url);
        // Try-with-resources closes the response and its body even when an assertion inside fails.
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, page.code());
            assertTrue(page.body().string().contains("window.keloop.copyUrlLink"));
        }

        // Robolectric records objects given to addJavascriptInterface under their name. The
        // methods are looked up by name and invoked reflectively, so the test needs no
        // compile-time reference to the bridge's class.
        Object keloop = shadowOf(web).getJavascriptInterface("keloop");
        Method copy = keloop.getClass().getMethod("copyUrlLink", String.class);
        copy.invoke(keloop, url);
        waitForToast("复制成功");
        ClipboardManager cm = (ClipboardManager) partner.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, cm.getPrimaryClip().getItemAt(0).getText().toString());

        keloop.getClass().getMethod("downloadImage", String.class).invoke(keloop, "http://127.0.0.1:18765/paycode/9.png");
        // ShadowMediaScannerConnection collects the paths passed for scanning, so a non-empty set
        // means the downloaded image was written and announced. The file at the first path must
        // hold bytes.
        waitFor(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        assertTrue(new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next()).length() > 0);

        keloop.getClass().getMethod("popViewController").invoke(keloop);
        // popViewController must call finish on the hosting activity, which isFinishing reports.
        assertTrue(partner.isFinishing());
    }

    @Test
    public void aMissingPictureIsReported() throws Exception {
        loginAs(TEL);
        PartnerWebActivity partner = start(PartnerWebActivity.class);
        Object keloop = shadowOf(webViewOf(partner)).getJavascriptInterface("keloop");
        // The server has no such image, so the download fails and the bridge must report it with a
        // toast instead of saving a file.
        keloop.getClass().getMethod("downloadImage", String.class).invoke(keloop, "http://127.0.0.1:18765/paycode/none.png");
        waitForToast("图片保存失败");
    }
}
