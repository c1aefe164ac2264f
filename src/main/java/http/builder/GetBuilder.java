/*
 * Turns the common builder state into a GET request, appending params to the URL as encoded query
 * parameters after any query already in it.
 */
package http.builder;

import java.util.Map;

import http.RequestCall;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GET 请求：参数加在地址后
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    @Override
    public RequestCall build() {
        // HttpUrl.get throws IllegalArgumentException for a malformed or non-http URL.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder().url(urlBuilder.build()).headers(buildHeaders()).get().build();
        return new RequestCall(request, id);
    }
}
