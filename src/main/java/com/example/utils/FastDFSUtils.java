/*
 * Copies two FastDFS client configuration files from the app's assets into its internal files
 * directory and gives their absolute paths. The path getters and the copy use the same names, so a
 * path read after copyFilesFromAssets points at the copied file.
 */
package com.example.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FastDFS 客户端的两个配置文件：从 assets 复制到程序的 files 目录
 */
public class FastDFSUtils {
    public static final String CONF_FILE_NAME = "fdfs_client.conf";
    public static final String PROPERTY_FILE_NAME = "fastdfs-client.properties";

    public static String getConfFilePath(Context context) {
        return new File(context.getFilesDir(), CONF_FILE_NAME).getAbsolutePath();
    }

    public static String getPropertyFilePath(Context context) {
        return new File(context.getFilesDir(), PROPERTY_FILE_NAME).getAbsolutePath();
    }

    public static void copyFilesFromAssets(Context context) {
        // Each copy overwrites any existing file, so calling this again refreshes both files from
        // assets.
        copy(context, CONF_FILE_NAME, getConfFilePath(context));
        copy(context, PROPERTY_FILE_NAME, getPropertyFilePath(context));
    }

    private static void copy(Context context, String assetName, String destPath) {
        // Try-with-resources closes both streams even when reading or writing fails.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(destPath)) {
            byte[] buf = new byte[4096];
            int len;
            // Only len bytes are written each pass: a 10,000-byte asset goes out as 4096, 4096 and
            // 1808.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            // Errors are printed, not thrown: callers get no signal, a missing asset leaves no
            // file, and a failure partway leaves a partial file.
            e.printStackTrace();
        }
    }
}
