package com.example.utils;

/**
 * 系统日志的句柄，由 BaseApplication 提供给各界面
 */
public class LogUtils {
}
