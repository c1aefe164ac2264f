/*
 * Watches Wi-Fi and connectivity broadcasts and reports them to an optional NetworkStatusCallback.
 * Wi-Fi network-state changes go to onStatusChanged with the network type and a connected flag.
 * Connectivity changes that end connected on Wi-Fi, mobile or Ethernet go to onNetworkConnected.
 * Connectivity changes that are not connected and available are appended as a timestamped line to
 * Log.txt in the log directory. Built with the no-argument constructor, the receiver only writes
 * that log.
 */
package com.example.misrobot.futuredoctor.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

import com.example.utils.DateTimeUtils;
import com.example.utils.FilePathUtil;
import com.example.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 监听网络连接状态变化的广播接收器
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    private final String TAG = NetworkConnectChangedReceiver.class.getName();
    /**
     * Null unless the second constructor is used; each callback call checks it first.
     */
    private NetworkStatusCallback mNetworkStatusCallback = null;

    public NetworkConnectChangedReceiver() {

    }

    public NetworkConnectChangedReceiver(NetworkStatusCallback networkStatusCallback) {
        mNetworkStatusCallback = networkStatusCallback;
    }

    /**
     * Both methods receive a ConnectivityManager network type such as TYPE_WIFI; onStatusChanged
     * also gets whether the state is exactly CONNECTED.
     */
    public interface NetworkStatusCallback {
        public void onNetworkConnected(int NetworkCode);

        public void onStatusChanged(int network, boolean connected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            //这个监听wifi的打开与关闭，与wifi的连接无关
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
        }
        // An intent has one action, so at most one of these independent ifs matches per broadcast.
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                // Only CONNECTED counts, so CONNECTING, DISCONNECTING and the other states are all
                // reported as false.
                boolean isConnected = state == NetworkInfo.State.CONNECTED;
                Log.e(TAG, "isConnected:" + isConnected);
                if (mNetworkStatusCallback != null) {
                    mNetworkStatusCallback.onStatusChanged(networkInfo.getType(), isConnected);
                }
            }
        }

        /**
         * 网络监听
         */
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {///监听网络，并判断他的显示类型 这边的网络就包括已经连接成功的wifi
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                NetworkInfo.State state = networkInfo.getState();// 总的网络状态
                // Both conditions are needed; a connected but unavailable network takes the else
                // path and is logged as disconnected.
                if ((NetworkInfo.State.CONNECTED == state) && networkInfo.isAvailable()) {
                    //WiFi、移动网络或以太网已连接
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE || networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        if (mNetworkStatusCallback != null) {
                            mNetworkStatusCallback.onNetworkConnected(networkInfo.getType());
                        }
                    }

                } else {
                    //网络断开了
                    printLog(getConnectionType(networkInfo.getType()) + "Disconnected!");
                }
            }
        }
    }

    /**
     * Appends one line, current time followed by content, to Log.txt. Null or empty content writes
     * nothing.
     */
    public void printLog(String content) {
        if (!StringUtils.nullOrEmpty(content)) {
            String tempLogPath = FilePathUtil.getLogDirPath();
            // "Log.txt" is joined directly onto the returned directory string, with no separator
            // added here.
            String LogFilePath = tempLogPath + "Log.txt";
            File file = new File(LogFilePath);
            // A missing file is created first, then the line is written.
            if (!file.exists()) {
                try {
                    // If creation throws, the error is only logged and the write below is still
                    // attempted.
                    file.createNewFile();
                } catch (IOException io) {
                    Log.e(TAG, io.getMessage());
                }

            }
            try {
                // The timestamp is placed right before the content with no separator; the newline
                // keeps one event per line.
                String RecordText = DateTimeUtils.DateTimeToString(DateTimeUtils.getCurrentDateTime()) + content + "\n";
                // Append mode keeps earlier lines instead of overwriting the file.
                FileOutputStream fos = new FileOutputStream(file, true);
                try {
                    fos.write(RecordText.getBytes());
                } finally {
                    // Closing in finally releases the file even when the write throws.
                    fos.close();
                }
            } catch (IOException io) {
                Log.e(TAG, io.getMessage());
            }
        }

    }

    private String getConnectionType(int type) {
        String connType = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            connType = "蜂窝数据";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            connType = "WIFI网络";
        }
        return connType;
    }

}
