/*
 * Defines the steps RequestCall drives: parseNetworkResponse runs on a worker thread, then
 * onResponse with its result or onError runs on the main thread, each with the request id.
 */
package http.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 请求回调：parseNetworkResponse 在后台线程把响应转为结果，其余方法在主线程调用
 */
public abstract class Callback<T> {
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /**
     * 下载进度：progress 为 0 到 1 的比例，total 为总字节数
     */
    public void inProgress(float progress, long total, int id) {
    }
}
