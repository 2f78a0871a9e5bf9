/*
 * Shows the user's team page from the web_prefix server inside a WebView and connects it to the
 * rest of the phone. initWebView sets up the WebView, a chrome client for progress, file pickers,
 * JS dialogs and geolocation, and a client that hands tel:, sms: and other non-http schemes to
 * other apps. File picker results come back through onActivityResult under request code 5173 and
 * go to whichever stored callback is set. The page calls back through the "keloop" interface to
 * close the screen, save an image or copy text, and the back key walks the WebView history first.
 */
package com.evsatro.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsatro.application.RunFastApplication;
import com.evsatro.base.BaseActivity;
import com.evsatro.global.GlobalVariables;
import com.evsatro.util.CommonUtils;
import com.example.runfastpeisong.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class PartnerWebActivity extends BaseActivity {

    /**
     * Assigned in initView and used by every other method, so initView must run before
     * initVariables and fetchData.
     */
    private WebView webView;
    /**
     * Request code for every chooser launched below; onActivityResult ignores results under any
     * other code.
     */
    public static final int FILECHOOSER_RESULTCODE = 5173;
    /**
     * Single-URI callback stored by the openFileChooser overloads and cleared once a result has
     * been delivered.
     */
    private ValueCallback mUploadMessage;
    /**
     * Multi-URI callback stored by onShowFileChooser; onActivityResult checks it first, so if both
     * callbacks are set this one gets the result.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Directory on external storage named after app_name, with a trailing slash; downloadImage
     * saves files into it. It is built when the activity is created, which needs the application
     * instance to exist already.
     */
    final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/" + RunFastApplication.getAppInstance().getString(R.string.app_name) + "/";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_partner_web);
        webView = findViewById(R.id.web_view);
    }

    @Override
    protected void initVariables() {
        initWebView();
    }

    @Override
    protected void fetchData() {
        showProgressDialog();
        // URL is web_prefix + "/#/partnerindex?team_id=" + the team id from the global user's
        // team; the progress dialog shown just before is closed by onProgressChanged.
        webView.loadUrl(getResources().getString(R.string.web_prefix) + "/#/partnerindex?team_id=" + GlobalVariables.INSTANCE.getUser().getTeam().getTeam_id());
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings(); // 获取WebView设置
        webSettings.setJavaScriptEnabled(true); // 设置启用Java脚本
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持windown.open函数
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL); // 设置普通布局算法
        webSettings.setDatabaseEnabled(true); // 开启本地数据库
        webSettings.setGeolocationDatabasePath(getApplicationContext().getDir("database", MODE_PRIVATE).getPath()); // 设置位置数据库存放位置
        webSettings.setAppCacheEnabled(true); // 启用应用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置不使用缓存
        webSettings.setAllowFileAccess(true); // 允许访问文件
        webSettings.setDomStorageEnabled(true); // 开启DOM本地存储
        webSettings.setGeolocationEnabled(true); // 设置启用地理定位
        webSettings.setDefaultTextEncodingName("UTF-8");// 设置编码格式
        webSettings.setSaveFormData(false); // 设置不保存表单数据
        // Keeps the default user agent and adds " /APPBT_ANDROID" at the end, so pages and servers
        // see that marker.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " /APPBT_ANDROID"); // 设置UserAgent字段
        webSettings.setSupportZoom(false); // 不支持缩放
        webSettings.setBuiltInZoomControls(true);// 设置内置缩放控件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 不允许HTTPS页面加载HTTP资源
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 仅调试版开启WebView远程调试
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); // 设置滚动条样式
        webView.setVerticalFadingEdgeEnabled(false); // 关闭滚动条渐变色效果

        webView.setVerticalScrollBarEnabled(false); // 设置不显示滚动条
        webView.setHorizontalScrollBarEnabled(false);
        // Page scripts reach WebInterface as "keloop"; its methods run on a WebView background
        // thread, not the UI thread.
        webView.addJavascriptInterface(new WebInterface(), "keloop"); // 设置H5调用JavaScript函数接口

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The dialog closes once progress passes 70 rather than at 100, so the rest of the
                // page loads with the dialog already gone.
                if (newProgress > 70) {
                    dismissProgressDialog();
                }
                super.onProgressChanged(view, newProgress);
            }

            // These openFileChooser overloads are not overrides; older WebView versions call them
            // by name. All three store the callback and open the same chooser accepting any MIME
            // type.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);

            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                Intent intentImage = new Intent(Intent.ACTION_GET_CONTENT);
                intentImage.addCategory(Intent.CATEGORY_OPENABLE);
                intentImage.setType("*/*");
                startActivityForResult(Intent.createChooser(intentImage, "File Browser"), FILECHOOSER_RESULTCODE);
                return true;
            }

            public ValueCallback<Uri> getValueCallback() {
                return mUploadMessage;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Replaces the browser alert with a dialog titled app_name. Page script stays
                // blocked until result is confirmed or cancelled, so both the button and
                // back-cancel settle it; returning true tells the WebView the app shows the
                // dialog.
                new AlertDialog.Builder(PartnerWebActivity.this)
                        .setTitle(getResources().getString(R.string.app_name))
                        .setMessage(message)
                        .setPositiveButton("确定", (dialog, which) -> {
                            result.confirm();
                            dialog.dismiss();
                        })
                        .setOnCancelListener(dialog -> {
                            result.cancel();
                            dialog.dismiss();
                        })
                        .show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // OK confirms, so the page's confirm() returns true; the negative button and
                // back-cancel call cancel(), so it returns false.
                new AlertDialog.Builder(PartnerWebActivity.this)
                        .setTitle(getResources().getString(R.string.app_name))
                        .setMessage(message)
                        .setPositiveButton("确定", (dialog, which) -> {
                            result.confirm();
                            dialog.dismiss();
                        })
                        .setNegativeButton("取消", (dialog, which) -> {
                            result.cancel();
                            dialog.dismiss();
                        })
                        .setOnCancelListener(dialog -> {
                            result.cancel();
                            dialog.dismiss();
                        })
                        .show();
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location to every origin that asks; retain=false means the grant is not
                // remembered, so the next request asks again.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Returning true means the app handled the URL and the WebView does not load it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                CommonUtils.tag("shouldOverrideUrlLoading", url);
                // Opens the dialer. If no app can dial, the exception is swallowed but true is
                // still returned, so the WebView never tries to load a tel: URL itself.
                if (url.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse(url);
                        intent.setData(data);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                    return true;
                }

                if (url.startsWith("sms:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Example: "sms:123?body=hi" gives the number between ':' and '?', "123",
                        // and the body after the first '=', "hi". Without "body", everything after
                        // ':' becomes the smsto number. Any exception falls through to the generic
                        // scheme branch below.
                        if (url.contains("body")) {
                            String number = url.substring(url.indexOf(":") + 1, url.indexOf("?"));
                            String body = url.substring(url.indexOf("=") + 1);
                            intent.setData(Uri.parse("smsto:" + number));
                            intent.putExtra("sms_body", body);
                        } else {
                            intent.setData(Uri.parse("smsto:" + url.substring(url.indexOf(":") + 1)));
                        }
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                    }
                }
                // Any other non-http scheme opens as a BROWSABLE ACTION_VIEW. Clearing component
                // and selector leaves app choice to the data and category alone. If no activity
                // handles it, the default handling decides.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
                // http and https URLs load in the WebView itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled picker (no intent or resultCode not RESULT_OK) still reaches a callback with
        // null, so the page learns the pick is over.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage && mUploadCallbackAboveL == null) {
                return;
            }
            // This single Uri is used only on the older single-callback path.
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                // Cleared so a later result never reaches a callback that has already been
                // answered.
                mUploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILECHOOSER_RESULTCODE
                || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        // Cleared after delivery, like mUploadMessage above.
        mUploadCallbackAboveL = null;
        return;
    }

    /**
     * 下载图片
     *
     * @param url 地址
     */
    private void downloadImage(final String url) {
        // Saves the image under ALBUM_PATH as "<current millis>.jpg", so repeated saves get new
        // names. On success the media scanner indexes the file as image/jpeg so other apps can
        // find it.
        showProgressDialog();
        String fileName = System.currentTimeMillis() + ".jpg";
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(ALBUM_PATH, fileName) {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        CommonUtils.toast("图片保存失败");
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        dismissProgressDialog();
                        MediaScannerConnection.scanFile(PartnerWebActivity.this,
                                new String[]{file != null ? file.getAbsolutePath() : ALBUM_PATH}, new String[]{"image/jpeg"},
                                (path, uri) -> runOnUiThread(() -> CommonUtils.toast("已存入文件管理-" + RunFastApplication.getAppInstance().getString(R.string.app_name) + "图片文件夹！")));
                    }
                });
    }

    /**
     * Methods here are callable from page script as keloop.<name>().
     */
    public class WebInterface {

        /* 返回上个页面 */
        @JavascriptInterface
        public void popViewController() {
            // Closes the whole activity, not one step of WebView history.
            finish();
        }

        /* 保存图片 */
        @JavascriptInterface
        public void downloadImage(final String url) {
            // Goes through getActivity because this class has its own downloadImage; a bare call
            // would call itself. The download starts on the UI thread because these methods run on
            // a WebView background thread.
            runOnUiThread(() -> getActivity().downloadImage(url));
        }

        /* 复制 */
        @JavascriptInterface
        public void copyUrlLink(String text) {
            // Copies the text as plain text with the clip label "Label"; a missing clipboard
            // service shows the failure toast instead.
            ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData myClip = ClipData.newPlainText("Label", text);
            if (myClipboard != null) {
                myClipboard.setPrimaryClip(myClip);
                CommonUtils.toast("复制成功");
            } else {
                CommonUtils.toast("复制失败");
            }
        }

        private PartnerWebActivity getActivity() {
            return PartnerWebActivity.this;
        }

    }


    /**
     * 当按下返回键时，判断是否有上一级页面，有的话则返回到上一级页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first goes through WebView history; only when there is none does the key go to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After destroy the WebView must not be used again.
        this.webView.removeAllViews();
        this.webView.destroy();
    }


}
