package com.example.misrobot.futuredoctor.Common;

/**
 * 全局配置
 */
public class Config {
    // 登录时连接的WiFi
    public static String OLD_WIFI_SSID = "";
}
