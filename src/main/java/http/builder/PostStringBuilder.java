/*
 * Sends content as the raw POST body with mediaType as its Content-Type, defaulting to UTF-8 plain
 * text.
 */
package http.builder;

import http.RequestCall;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST 一段字符串（如 JSON）
 */
public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private String content;
    /**
     * Stays plain text unless mediaType() replaces it, for example with a JSON type.
     */
    private MediaType mediaType = MediaType.parse("text/plain;charset=utf-8");

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        // An unset content posts an empty body instead of failing.
        RequestBody body = RequestBody.create(mediaType, content == null ? "" : content);
        Request request = new Request.Builder().url(url).headers(buildHeaders()).post(body).build();
        return new RequestCall(request, id);
    }
}
