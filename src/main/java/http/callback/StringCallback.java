/*
 * Reads the whole body into a String on the worker thread and hands it to onResponse.
 */
package http.callback;

import okhttp3.Response;

/**
 * 以字符串返回响应内容
 */
public abstract class StringCallback extends Callback<String> {
    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
