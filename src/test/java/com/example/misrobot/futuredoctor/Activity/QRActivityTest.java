/*
 * Drives QRActivity under Robolectric by feeding NV21 preview frames through the ShadowCamera of
 * the QRCodeView's camera, then reading the result the screen sets as it finishes. A frame holding
 * a code must yield RESULT_OK, its text under QR_SCAN_RESULT and a 200 ms vibration. Cancelling,
 * or starting with no camera registered, must yield RESULT_CANCELED with an empty text.
 */
package com.example.misrobot.futuredoctor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.example.misrobot.futuredoctor.AppRun;
import com.example.misrobot.futuredoctor.R;
import com.example.qrcode.core.QRCodeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QRActivityTest extends AppRun {

    /**
     * The camera is private to QRCodeView, so it is read by reflection from the view with id
     * zbarview.
     */
    private static Camera cameraOf(QRActivity activity) throws Exception {
        Field camera = QRCodeView.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        return (Camera) camera.get(activity.findViewById(R.id.zbarview));
    }

    /** An NV21 preview frame of the given size showing a QR code of the text. */
    private static byte[] frameShowing(String text, int width, int height) throws Exception {
        // NV21 stores a full-size luma plane followed by chroma for a quarter of the pixels, so a
        // 640x480 frame takes 640*480*3/2 = 460800 bytes. Chroma 128 means no colour and luma 255
        // is white.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, width * height, (byte) 255);
        // The code is a centred square 40 pixels smaller than the shorter side: for 640x480, side
        // is 440, left is 100 and top is 20. Each dark module becomes a black luma byte.
        int side = Math.min(width, height) - 40;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) frame[(top + y) * width + left + x] = 0;
            }
        }
        return frame;
    }

    @Test
    public void aFrameHoldingACodeReturnsItsTextAfterAVibration() throws Exception {
        // Without registered camera info the screen finishes at once, as the second test shows.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        QRActivity activity = Robolectric.buildActivity(QRActivity.class).setup().get();
        Camera camera = cameraOf(activity);
        assertTrue(shadowOf(camera).isPreviewing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());

        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] blank = new byte[size.width * size.height * 3 / 2];
        shadowOf(camera).invokePreviewCallback(blank);
        // With an always-true condition, waitUntil only idles the main looper once. Twenty rounds
        // with sleeps give the blank frame about 200 ms to produce a result, and none may come.
        for (int i = 0; i < 20; i++) {
            waitUntil("a frame", () -> true);
            Thread.sleep(10);
        }
        assertFalse(activity.isFinishing());

        shadowOf(camera).invokePreviewCallback(frameShowing("STU-2026-001", size.width, size.height));
        waitUntil("the scan result", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("STU-2026-001", shadowOf(activity).getResultIntent().getStringExtra(QRActivity.QR_SCAN_RESULT));
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void cancelAndAMissingCameraReturnNothing() {
        QRActivity noCamera = Robolectric.buildActivity(QRActivity.class).setup().get();
        assertTrue(noCamera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noCamera).getResultCode());
        assertEquals("", shadowOf(noCamera).getResultIntent().getStringExtra(QRActivity.QR_SCAN_RESULT));

        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        QRActivity activity = Robolectric.buildActivity(QRActivity.class).setup().get();
        click(activity.findViewById(R.id.btn_cancel_scan));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra(QRActivity.QR_SCAN_RESULT));
    }
}
