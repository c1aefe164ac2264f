/*
 * Supplies the frame decoder for QRCodeView using ZXing: the constructor fixes the reader's hints
 * once, and processData decodes the whole preview frame from its luminance plane and returns the
 * text or null. One reader is shared by every decode thread the base class starts, so calls are
 * serialized and the reader is reset after each frame.
 */
package com.example.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import com.example.qrcode.core.QRCodeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 用 ZXing 识别预览帧中的二维码
 */
public class ZXingView extends QRCodeView {
    /**
     * Shared by the per-frame decode threads, which is why processData is synchronized.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Only QR codes are tried, which keeps each frame's decode short.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // Spends more time per frame looking for a code.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        mReader.setHints(hints);
    }

    @Override
    protected synchronized String processData(byte[] data, int width, int height) {
        try {
            // For NV21 data the first width times height bytes are the luminance plane; the crop
            // covers the whole frame and the final false means no horizontal flip.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            // decodeWithState keeps the hints set in the constructor, where a plain decode would
            // clear them.
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            // Any failure, including no code found, means no result for this frame, and the base
            // class then asks for the next one.
            return null;
        } finally {
            // Clears reader state between frames whether or not decoding succeeded.
            mReader.reset();
        }
    }
}
