/*
 * Builds a notification whose expanded view shows one large picture, using the set Bitmap or else
 * decoding a drawable resource. The base setup runs first.
 */
package com.example.utils.Notify.Builder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.example.utils.Notify.NotifyUtil;

/**
 * 函数描述：通知栏构造器
 */
public class BigPicBuilder extends BaseBuilder {
    //大图(二选一)
    private int bigPic;
    private Bitmap bitmap;

    /**
     * 函数描述：设置图片(二选一)
     *
     * @param bitmap
     * @return
     */
    public BigPicBuilder setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public BigPicBuilder setPicRes(int id) {
        this.bigPic = id;
        return this;
    }

    /**
     * 函数描述：最后执行
     */
    @Override
    public void build() {
        super.build();
        NotificationCompat.BigPictureStyle bigPictrueStyle = new NotificationCompat.BigPictureStyle();
        // The resource is decoded only when no usable bitmap is set and the id is positive; a
        // recycled bitmap counts as unset.
        if ((bitmap == null || bitmap.isRecycled()) && bigPic > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = true;
            // Halves each side: a 1080x720 image decodes at 540x360.
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeResource(NotifyUtil.context.getResources(), bigPic, options);
        }
        bigPictrueStyle.bigPicture(bitmap);
        bigPictrueStyle.setBigContentTitle(contentTitle);
        bigPictrueStyle.setSummaryText(summaryText);
        cBuilder.setStyle(bigPictrueStyle);
    }
}
