// Stand-in for the ZBar scanner screen (com.zbar.lib.CaptureActivity): a full-screen ZBarView
// stand-in (no camera). A code delivered through getScannerView().deliverScanResult(text) ends
// the screen with RESULT_OK and the text in the result extra EXTRA_RESULT ("result"). Back ends it
// with RESULT_CANCELED. Needs a manifest entry.
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

public class CaptureActivity extends Activity implements QRCodeView.Delegate {

    public static final String EXTRA_RESULT = "result";

    private ZBarView zBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zBarView = new ZBarView(this);
        zBarView.setDelegate(this);
        setContentView(zBarView);
    }

    public ZBarView getScannerView() {
        return zBarView;
    }

    @Override
    protected void onStart() {
        super.onStart();
        zBarView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        zBarView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        zBarView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result));
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
    }
}
