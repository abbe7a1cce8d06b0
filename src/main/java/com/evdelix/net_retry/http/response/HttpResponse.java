/*
 * Immutable pair of a status code and a typed result. The nested Listener gives one request's
 * callbacks, with failures delivered as IOException.
 */
package com.evdelix.net_retry.http.response;

import java.io.IOException;

/**
 * A parsed answer: the status code and the result that the request made of the body.
 */
public class HttpResponse<T> {
    private final int mStatusCode;
    private final T mResult;

    public HttpResponse(int statusCode, T result) {
        mStatusCode = statusCode;
        mResult = result;
    }

    public T getResult() {
        return mResult;
    }

    public interface Listener<T> {
        void onStart();

        void onResponse(T result);

        void onError(IOException e);

        void onFinish();
    }
}
