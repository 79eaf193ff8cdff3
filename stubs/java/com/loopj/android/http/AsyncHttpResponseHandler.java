/*
 * Lacks the library's onStart, onFinish and status-code callbacks.
 */
package com.loopj.android.http;

/**
 * Stand-in for android-async-http's AsyncHttpResponseHandler: receives the answer of a request
 * that AsyncHttpClient sent. Both methods do nothing unless overridden.
 */
public class AsyncHttpResponseHandler {

    public AsyncHttpResponseHandler() {
    }

    /**
     * The body of a 2xx answer.
     */
    public void onSuccess(String content) {
    }

    /**
     * The error of a failed request, with the body of the answer when there was one.
     */
    public void onFailure(Throwable error, String content) {
    }
}
