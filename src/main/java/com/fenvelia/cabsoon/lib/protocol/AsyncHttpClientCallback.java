package com.fenvelia.cabsoon.lib.protocol;

/**
 * Receives the result of an asynchronous request; the data is null when the request failed.
 */
public interface AsyncHttpClientCallback<T> {

    /**
     * Runs on a pool thread; post to the UI thread before touching views.
     */
    public void onData(T data);

}
