/*
 * Listens for a heartbeat action and for boot-completed broadcasts, and starts a background thread
 * that logs device details plus the latest battery summary. Battery-changed broadcasts rebuild
 * that summary. All of this state lives on the receiver instance, so a summary is included only if
 * this same instance has already handled a battery broadcast.
 */
package com.example.utils.HeartBeat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import com.example.utils.DeviceInfo;

import java.util.Map;

/**
 * 心跳广播
 */
public class HeartBeatBroadcastReceiver extends BroadcastReceiver {

    private String TAG = HeartBeatBroadcastReceiver.class.getName();
    private StringBuilder mBatteryInfo;//电池信息
    private String updateInfo;
    private String url = "";
    private String mActionName = "com.example.utils.Common.HeartBeat";//默认
    private Thread mThread = null;

    private String date;
    private Map params;

    @Override
    public void onReceive(Context context, Intent intent) {

        // A non-empty actionName extra replaces the heartbeat action for this broadcast and for
        // later ones on this instance; if it is null or empty, the current action is kept.
        String actionName = intent.getStringExtra("actionName");
        String mAction = intent.getAction();
        if (actionName != null && !"".equals(actionName)) {
            mActionName = actionName;
        }
        //心跳监听
        if (mAction.equals(mActionName)) {
            start(context);
        }
        //监听开机广播重启动程序
        else if (mAction.equals(Intent.ACTION_BOOT_COMPLETED)) {
            start(context);
        }
        //电量变化
        else if (Intent.ACTION_BATTERY_CHANGED.equals(mAction)) {
            getBatteryInfo(intent);
        }
    }

    private DeviceInfo deviceInfo;

    /**
     * 函数描述：启动
     */
    private void start(Context context) {
        deviceInfo = new DeviceInfo(context);
        // mThread is never cleared after its run ends, so on this instance only the first start
        // launches a thread; later calls only replace deviceInfo.
        if (mThread == null) {
            mThread = new Thread(updateRun);
            mThread.start();
        }
    }

    private Runnable updateRun = new Runnable() {
        @Override
        public void run() {
            // Runs off the receiving thread and reads deviceInfo and mBatteryInfo as they were set
            // there.
            StringBuilder sb = deviceInfo.getDeviceInfo();
            if (mBatteryInfo != null) {
                sb.append(mBatteryInfo);
            }
            updateInfo = sb.toString();
            Log.d(TAG, updateInfo);
        }
    };

    /**
     * 函数描述：获取电池状态
     *
     * @param intent
     */
    private void getBatteryInfo(Intent intent) {
        //获取当前电量
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        //电量的总刻度
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        //电池电压
        int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        //电池温度
        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        //电池类型
        String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        // Rebuilt on each battery broadcast, so only the latest reading is kept.
        mBatteryInfo = new StringBuilder();
        // Integer division truncates: level 45 on scale 100 gives 45%, and level 1 on scale 3
        // gives 33%.
        mBatteryInfo.append("\n电池电量：" + String.valueOf(level * 100 / scale) + "%");
        // For example, 3850 becomes 3.85v, and temperature 255 becomes 25.5°C.
        mBatteryInfo.append("\n电池电压：" + String.valueOf(voltage / 1000.0f) + "v");
        mBatteryInfo.append("\n电池类型：" + technology);
        mBatteryInfo.append("\n电池温度：" + String.valueOf(temperature / 10.0f) + "°C");
    }
}
