/*
 * Builds a multi-line text report of manufacturer and model, Android release and API level, screen
 * size in pixels and available memory. The memory line is added only when the activity service is
 * available.
 */
package com.example.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 设备信息：型号、系统版本、屏幕和内存
 */
public class DeviceInfo {
    private final Context mContext;

    public DeviceInfo(Context context) {
        // Keeps the application context so an activity passed in is not held.
        mContext = context.getApplicationContext();
    }

    /**
     * Returns the builder itself so callers can append more lines.
     */
    public StringBuilder getDeviceInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("设备型号：").append(Build.MANUFACTURER).append(" ").append(Build.MODEL);
        sb.append("\n系统版本：Android ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")");
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        sb.append("\n屏幕分辨率：").append(dm.widthPixels).append("x").append(dm.heightPixels);
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            // availMem is in bytes; integer division gives whole megabytes, e.g. 1,610,612,736
            // bytes shows as 1536MB.
            sb.append("\n可用内存：").append(memoryInfo.availMem / (1024 * 1024)).append("MB");
        }
        return sb;
    }
}
