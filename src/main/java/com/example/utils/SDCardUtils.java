package com.example.utils;

/**
 * 设备存储管理的句柄，由 BaseApplication 提供给各界面
 */
public class SDCardUtils {
}
