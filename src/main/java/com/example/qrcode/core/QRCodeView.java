/*
 * Camera scanning view: a FrameLayout stacking a SurfaceView preview under a ScanBoxView overlay.
 * startCamera opens camera 0, and its preview display is attached either at once or in
 * surfaceCreated, whichever comes later. startSpotAndShowRect sets mSpotAble and asks for one
 * preview frame; onPreviewFrame decodes that frame on a new thread through the subclass's
 * processData and posts the result to the main thread. A hit clears mSpotAble and calls the
 * delegate; a miss asks for the next frame, so at most one frame is decoded per request.
 * startCamera must run before startSpotAndShowRect, because no frame is requested while the camera
 * is closed.
 */
package com.example.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * 二维码扫描控件：相机预览和扫描框；识别开启时把预览帧交给 processData 解码，识别出的文字只报告一次
 */
public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * onScanQRCodeSuccess is called on the main thread through mHandler;
     * onScanQRCodeOpenCameraError is called on whichever thread ran startCamera or surfaceCreated.
     */
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    /**
     * Bound to the main looper, so results from the decode threads reach the delegate on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SurfaceView mPreview;
    private final ScanBoxView mScanBox;
    private Camera mCamera;
    private Delegate mDelegate;
    /**
     * Tells startCamera whether a surface exists to attach the preview to now.
     */
    private boolean mSurfaceReady = false;
    /**
     * Volatile so each thread that checks it sees the latest write from stopSpot or a successful
     * scan.
     */
    private volatile boolean mSpotAble = false;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The preview is added first and the box second, so the box draws on top of the camera
        // image.
        mPreview = new SurfaceView(context);
        mPreview.getHolder().addCallback(this);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScanBox = new ScanBoxView(context);
        addView(mScanBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * 打开后置摄像头开始预览；打不开时通知 onScanQRCodeOpenCameraError
     */
    public void startCamera() {
        // A second call while the camera is open does nothing.
        if (mCamera != null) return;
        try {
            // Throwing here sends the zero-camera case down the same error path as a failed open.
            if (Camera.getNumberOfCameras() == 0) {
                throw new RuntimeException("no camera");
            }
            mCamera = Camera.open(0);
            // With no surface yet, the display is attached later in surfaceCreated.
            if (mSurfaceReady) {
                mCamera.setPreviewDisplay(mPreview.getHolder());
            }
            mCamera.startPreview();
        } catch (Exception e) {
            // Reset to null so a later startCamera call tries to open the camera again.
            mCamera = null;
            if (mDelegate != null) mDelegate.onScanQRCodeOpenCameraError();
        }
    }

    /**
     * 显示扫描框并开始识别
     */
    public void startSpotAndShowRect() {
        mScanBox.setVisibility(VISIBLE);
        mSpotAble = true;
        // Registers the callback only if the camera is already open.
        requestFrame();
    }

    public void stopSpot() {
        mSpotAble = false;
        if (mCamera != null) {
            // Drops any pending one-shot request so no further frame is delivered.
            mCamera.setOneShotPreviewCallback(null);
        }
    }

    public void stopCamera() {
        // Spotting stops first so no callback stays registered on the camera being released.
        stopSpot();
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            // Null lets startCamera open the camera again.
            mCamera = null;
        }
    }

    public void onDestroy() {
        stopCamera();
        // A decode result still in flight then finds no delegate; with mSpotAble already false it
        // returns without acting.
        mDelegate = null;
    }

    private void requestFrame() {
        if (mSpotAble && mCamera != null) {
            // A one-shot callback delivers a single frame and then unregisters, so each frame must
            // be asked for again.
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Drops a frame that arrives after spotting was stopped.
        if (!mSpotAble) return;
        // The preview size is read here, on the callback thread, before the decode thread starts.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        // Each frame gets its own thread so decoding does not block the thread that receives
        // camera callbacks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = processData(data, size.width, size.height);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because stopSpot may have run while the frame was being
                        // decoded.
                        if (!mSpotAble) return;
                        if (result != null && mDelegate != null) {
                            // Cleared before the delegate runs, so the result is reported once;
                            // scanning resumes only after another startSpotAndShowRect.
                            mSpotAble = false;
                            mDelegate.onScanQRCodeSuccess(result);
                        } else {
                            // No result, or no delegate to receive it, keeps the loop going with
                            // another frame.
                            requestFrame();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 解码一帧 NV21 预览数据，识别不出时返回 null
     */
    protected abstract String processData(byte[] data, int width, int height);

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        // Covers the case where the camera was opened before the surface existed.
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (Exception e) {
                // The camera stays open after this error; stopCamera still releases it.
                if (mDelegate != null) mDelegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes; the camera keeps running until stopCamera.
        mSurfaceReady = false;
    }

    /**
     * 扫描框：屏幕中间的方框
     */
    private static class ScanBoxView extends android.view.View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ScanBoxView(Context context) {
            super(context);
            mPaint.setColor(Color.parseColor("#3DAADF"));
            mPaint.setStyle(Paint.Style.STROKE);
            // Three density-independent pixels: a density of 2.0 gives a 6-pixel stroke.
            mPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
            // Hidden until startSpotAndShowRect makes it visible.
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The box is a centred square 60% of the shorter side: on 1080 by 1920 the side is
            // 648, left 216 and top 636.
            float side = Math.min(getWidth(), getHeight()) * 0.6f;
            float left = (getWidth() - side) / 2;
            float top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, mPaint);
        }
    }
}
