/*
 * Stand-in for the picture selector library: openGallery(...).forResult(code) starts Android's
 * image picker for the fragment; obtainMultipleResult reads the picked image and writes its
 * compressed copy (a JPEG at most 1280 pixels on its longer side) into the picker's cache
 * folder (PictureFileUtils.getCacheDir).
 */
package com.luck.picture.lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    private static final int MAX_SIDE = 1280;
    private static Context sContext;
    private final Fragment mFragment;

    private PictureSelector(Fragment fragment) {
        mFragment = fragment;
    }

    public static PictureSelector create(Fragment fragment) {
        sContext = fragment.getContext().getApplicationContext();
        return new PictureSelector(fragment);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(mFragment);
    }

    /**
     * Unlike the library, which reads the list its picker stored in the result Intent, this
     * decodes the picked URI and writes the compressed copy itself; a failed read still yields one
     * item, with no compressed path.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null || data.getData() == null) {
            return result;
        }
        Uri uri = data.getData();
        LocalMedia media = new LocalMedia();
        try {
            Bitmap bitmap;
            try (InputStream in = sContext.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap != null) {
                float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                        Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                File out = new File(PictureFileUtils.getCacheDir(sContext), System.currentTimeMillis() + ".jpg");
                try (OutputStream os = new FileOutputStream(out)) {
                    scaled.compress(Bitmap.CompressFormat.JPEG, 80, os);
                }
                media.setCompressPath(out.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.add(media);
        return result;
    }
}
