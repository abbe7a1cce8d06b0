/*
 * Receives the outcome of one retry: the model with its IOException on failure, or the model with
 * the body string on success.
 */
package com.evdelix.net_retry.callback;

import com.evdelix.net_retry.EvdelixRetryModel;

import java.io.IOException;

/**
 * Result of one retry, on the UI thread.
 */
public interface IRetryListener {
    void onError(EvdelixRetryModel model, IOException e);

    void onSuccess(EvdelixRetryModel model, String result);
}
