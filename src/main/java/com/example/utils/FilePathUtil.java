/*
 * Builds directory paths under a FutureDoctor folder on external storage, creating missing folders
 * on each call.
 */
package com.example.utils;

import android.os.Environment;

import java.io.File;

/**
 * 程序的存储目录：日志目录和临时目录，不存在时创建
 */
public class FilePathUtil {
    public static final String ROOT_DIR_NAME = "FutureDoctor";

    private static String makeDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), ROOT_DIR_NAME + File.separator + name);
        if (!dir.exists()) {
            // mkdirs also creates the FutureDoctor root on first use; its result is not checked.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 日志目录，以分隔符结尾
     */
    public static String getLogDirPath() {
        return makeDir("Log") + File.separator;
    }

    /**
     * 临时文件（下载的文档、签名图片）目录
     */
    public static String getTempDirPath() {
        // Unlike getLogDirPath, this path has no trailing separator, so callers add one.
        return makeDir("Temp");
    }
}
