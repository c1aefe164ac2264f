/*
 * Holds the shared OkHttpClient and a main-thread Handler. The three factory methods hand out
 * fresh builders, whose RequestCall reads the client at execute time and posts results through
 * runOnMainThread.
 */
package http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import http.builder.GetBuilder;
import http.builder.PostFormBuilder;
import http.builder.PostStringBuilder;
import okhttp3.OkHttpClient;

/**
 * 网络请求入口：postString() 提交字符串，post() 提交表单和文件，get() 带参数的 GET。
 * 请求异步执行，回调在主线程。
 */
public class OkHttpUtils {
    /**
     * Allows 10 s to connect and 30 s for each read or write; setOkHttpClient replaces the whole
     * client.
     */
    private static OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static OkHttpClient getOkHttpClient() {
        return sClient;
    }

    /**
     * 替换所有请求使用的 OkHttpClient
     */
    public static void setOkHttpClient(OkHttpClient client) {
        // Only calls executed after this use the new client, since RequestCall fetches it per
        // call.
        sClient = client;
    }

    public static void runOnMainThread(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }
}
