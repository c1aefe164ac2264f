/*
 * Runs a full-screen QR scanner and returns its outcome to the caller. Decoded text comes back
 * with RESULT_OK under the QR_SCAN_RESULT extra. The cancel button or a camera failure returns
 * RESULT_CANCELED with an empty string under the same key. The preview and scan frame start in
 * onStart and stop in onStop, and the scanner view is destroyed in onDestroy.
 */
package com.example.misrobot.futuredoctor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.misrobot.futuredoctor.Base.BaseActivity;
import com.example.misrobot.futuredoctor.R;
import com.example.qrcode.core.QRCodeView;
import com.example.qrcode.zxing.ZXingView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_qr_code)
public class QRActivity extends BaseActivity implements QRCodeView.Delegate{
    private final String TAG = QRActivity.class.getName();

    @ViewInject(R.id.zbarview)
    private ZXingView mZBarView;
    @ViewInject(R.id.btn_cancel_scan)
    private Button mButtonCancel;
    @ViewInject(R.id.tv_title)
    private TextView mTextViewTitle;
    public static final String QR_SCAN_RESULT = "QRCodeResult";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView registers this activity as the scanner's delegate here, before onStart begins
        // recognition, so scan callbacks reach this activity.
        initData();
        initView();
    }

    @Override
    protected void exceptionExitSave() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        mZBarView.startCamera(); // 打开摄像头开始预览
        mZBarView.startSpotAndShowRect(); // 显示扫描框并开始识别
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Pairs with startCamera in onStart, so the preview runs only while the activity is
        // visible.
        mZBarView.stopCamera(); // 关闭摄像头预览

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZBarView.onDestroy(); // 销毁二维码扫描控件
        super.onDestroy();
    }

    @Override
    protected void initView() {
        mZBarView.setDelegate(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips the default handling of these keys, so Back
        // cannot finish the activity. Only a scan result, a camera error or the cancel button
        // does.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: // 调高声音
            case KeyEvent.KEYCODE_VOLUME_DOWN: // 降低声音
            case KeyEvent.KEYCODE_VOLUME_MUTE: // 静音
            case KeyEvent.KEYCODE_HOME:  //手机Home键
            case KeyEvent.KEYCODE_BACK: //手机Back 键
            case KeyEvent.KEYCODE_MENU://手机菜单键
            case KeyEvent.KEYCODE_APP_SWITCH: //手机切换应用键
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate(); // 震动
        // Recognition stops before the result is packed, and setResult comes before finish() so
        // the caller receives the decoded text.
        mZBarView.stopSpot();
        Intent intentResult = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(QR_SCAN_RESULT, result);
        intentResult.putExtras(bundle);
       this.setResult(RESULT_OK, intentResult);
        this.finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // A camera that cannot open is reported the same way as a user cancel: RESULT_CANCELED
        // with an empty result.
        cancel(null);
    }

    @Event(R.id.btn_cancel_scan)
    private void cancel(View v) {
        Intent intentResult = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(QR_SCAN_RESULT, "");
        intentResult.putExtras(bundle);
        this.setResult(RESULT_CANCELED, intentResult);
        this.finish();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // A 200 ms pulse as scan feedback; Vibrator.vibrate needs the VIBRATE permission.
        vibrator.vibrate(200);
    }
}
