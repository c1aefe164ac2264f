/*
 * Streams the response body into destFileDir/destFileName in 8 KB chunks, creating the directory
 * if needed. After each chunk it posts inProgress to the main thread, and the returned File
 * becomes the onResponse result.
 */
package http.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import http.OkHttpUtils;
import okhttp3.Response;

/**
 * 把响应内容写入 destFileDir 下的 destFileName，并报告下载进度
 */
public abstract class FileCallBack extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        // contentLength is -1 when the size is unknown, and progress then stays 0.
        final long total = response.body().contentLength();
        long sum = 0;
        byte[] buf = new byte[8192];
        // An existing file of that name is overwritten.
        try (InputStream is = response.body().byteStream(); OutputStream fos = new FileOutputStream(file)) {
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // For example, with a total of 20000 bytes, progress after the first 8192 bytes is
                // about 0.41.
                final float progress = total > 0 ? sum * 1.0f / total : 0f;
                OkHttpUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(progress, total, id);
                    }
                });
            }
        }
        return file;
    }
}
