/*
 * Static file helpers: one reports a regular file's size, the other deletes a file or empties a
 * directory tree while keeping the top directory.
 */
package com.example.utils;

import java.io.File;

public class FileUtils {
    /**
     * 文件大小（字节）；文件不存在时为 0
     */
    public static long getFileSize(String path) {
        File file = new File(path);
        // A directory or a missing path gives 0.
        return file.isFile() ? file.length() : 0;
    }

    /**
     * 删除文件；目录则清空其中的内容，目录本身保留
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        // Subdirectories are emptied first, since File.delete fails on a directory
                        // that still has content.
                        deleteFile(child.getAbsolutePath());
                    }
                    child.delete();
                }
            }
        } else {
            // The result of delete is ignored, so a failed deletion is silent.
            file.delete();
        }
    }
}
