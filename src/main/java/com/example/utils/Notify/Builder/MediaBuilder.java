/*
 * Media notification builder whose button and build methods pass straight to the base builder and
 * add nothing of their own.
 */
package com.example.utils.Notify.Builder;

import android.app.PendingIntent;

/**
 * 函数描述：多媒体(包括音乐，录像)
 */
public class MediaBuilder extends BaseBuilder {

    /**
     * 函数描述：添加按钮
     * @param index
     * @param iconTitle
     * @param pendingIntent
     * @return
     */
    @Override
    public BaseBuilder addBtn(int index, CharSequence iconTitle, PendingIntent pendingIntent) {
        return super.addBtn(index, iconTitle, pendingIntent);
    }

    @Override
    public void build() {
        super.build();
    }

}
