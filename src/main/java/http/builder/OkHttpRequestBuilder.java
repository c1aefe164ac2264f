/*
 * Holds the shared fluent state for the request builders. Each setter returns the subclass type T
 * so calls chain, and subclasses turn url, headers, params and id into a RequestCall in build.
 */
package http.builder;

import java.util.LinkedHashMap;
import java.util.Map;

import http.RequestCall;
import okhttp3.Headers;

/**
 * 请求构造器的公共部分：地址、请求头和参数
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    /**
     * Starts at 0 and is passed to every callback method of the call.
     */
    protected int id;
    /**
     * LinkedHashMap keeps insertion order; putting an existing key replaces its value but keeps
     * its first position.
     */
    protected Map<String, String> headers = new LinkedHashMap<>();
    protected Map<String, String> params = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addHeader(String key, String value) {
        headers.put(key, value);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T headers(Map<String, String> headers) {
        this.headers.putAll(headers);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T params(Map<String, String> params) {
        this.params.putAll(params);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addParams(String key, String value) {
        params.put(key, value);
        return (T) this;
    }

    protected Headers buildHeaders() {
        // Headers.of throws on a null key or value.
        return Headers.of(headers);
    }

    public abstract RequestCall build();
}
