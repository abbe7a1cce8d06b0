/*
 * A single callback that receives the EvdelixRetryModel about to be sent.
 */
package com.evdelix.net_retry.callback;

import com.evdelix.net_retry.EvdelixRetryModel;

/**
 * Called on the retry Handler's thread before a model is sent; setDestroy(true) drops it.
 */
public interface IRetryBeforeListener {
    void onBefore(EvdelixRetryModel model);
}
