/*
 * Sends one OkHttp Request on the shared client and routes the outcome to a Callback. The body is
 * parsed on OkHttp's worker thread, then onResponse or onError is posted to the main thread with
 * the request's id.
 */
package http;

import java.io.IOException;

import http.callback.Callback;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 一个已构建的请求：execute 异步执行，结果和错误都回到主线程。
 */
public class RequestCall {
    private final Request mRequest;
    private final int mId;

    public RequestCall(Request request, int id) {
        mRequest = request;
        mId = id;
    }

    public <T> void execute(final Callback<T> callback) {
        final Call call = OkHttpUtils.getOkHttpClient().newCall(mRequest);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                sendError(call, e, callback);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    // A non-2xx status such as 404 becomes an IOException carrying the code, so it
                    // reaches onError the same way a network failure does.
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response code is: " + response.code());
                    }
                    // Parsing runs before the finally closes the response, so parseNetworkResponse
                    // must read everything it needs from the body before returning.
                    final T result = callback.parseNetworkResponse(response, mId);
                    OkHttpUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, mId);
                        }
                    });
                } catch (Exception e) {
                    // A parse exception is reported as an error instead of a result.
                    sendError(call, e, callback);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void sendError(final Call call, final Exception e, final Callback<?> callback) {
        OkHttpUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, mId);
            }
        });
    }
}
