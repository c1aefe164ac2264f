/*
 * Plain holder for session-wide values: a user id, a Wi-Fi SSID and a clock offset, each set and
 * read through accessors with no checks.
 */
package com.example.misrobot.futuredoctor.Bean;

/**
 * 全局信息：当前用户、指定的WiFi、与服务器的时间差
 */
public class GlobalInfoBean {
    private String userID;
    private String identifyWiFiSSID;
    // 服务器时间减去本机时间（毫秒）
    private long systemTimeDiff;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getIdentifyWiFiSSID() {
        return identifyWiFiSSID;
    }

    public void setIdentifyWiFiSSID(String identifyWiFiSSID) {
        this.identifyWiFiSSID = identifyWiFiSSID;
    }

    /**
     * Add this to local time to get server time: local 1,000,000 ms with a difference of 2,500
     * gives 1,002,500. It is 0 until set.
     */
    public long getSystemTimeDiff() {
        return systemTimeDiff;
    }

    public void setSystemTimeDiff(long systemTimeDiff) {
        this.systemTimeDiff = systemTimeDiff;
    }
}
