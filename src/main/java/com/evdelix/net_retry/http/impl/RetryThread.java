/*
 * Takes retry models from the queue and schedules each one on a Handler after the model's delay.
 * When a retry is due, the before-retry listener can inspect or cancel the model. A StringRequest
 * is then rebuilt from the stored url, method, data type, body and non-null headers and passed to
 * HttpImpl through execute. On success the stored row is deleted and the retry listener is told.
 * On error the listener gets the exception, and the task is neither queued again nor deleted, so a
 * saved task is reloaded at the next init.
 */
package com.evdelix.net_retry.http.impl;

import android.os.Handler;

import com.evdelix.net_retry.EvdelixRetryManager;
import com.evdelix.net_retry.EvdelixRetryModel;
import com.evdelix.net_retry.callback.IRetryBeforeListener;
import com.evdelix.net_retry.http.request.Request;
import com.evdelix.net_retry.http.request.StringRequest;
import com.evdelix.net_retry.http.response.HttpResponse;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

public class RetryThread extends BaseThread<EvdelixRetryModel> {
    private Handler handler;

    public RetryThread(BlockingQueue<EvdelixRetryModel> queue) {
        super(queue);
        // A Handler made with no arguments binds to the Looper of the thread that constructs it,
        // which is the thread calling HttpImpl.start, not this worker. Retries run on that thread,
        // and it must have a Looper.
        handler = new Handler();
    }

    @Override
    protected void beforeRun() {

    }

    @Override
    protected void execute(EvdelixRetryModel evdelixRetryModel) {
        // Returns at once after scheduling. For example, a delay of 5000 runs the retry about five
        // seconds later, and restored tasks with 0 run as soon as the handler's thread is free.
        handler.postDelayed(new RetryRunnable(evdelixRetryModel), evdelixRetryModel.getDelayMillis());
    }

    @Override
    public void onDestroy() {
        // Removes every runnable still pending on the handler, which cancels retries whose delay
        // has not yet passed.
        handler.removeCallbacksAndMessages(null);
    }

    private static class RetryRunnable implements Runnable {
        private EvdelixRetryModel mModel;

        private RetryRunnable(EvdelixRetryModel model) {
            mModel = model;
        }

        private void buildHeader(Request stringRequest) {
            if (mModel.getHeaderMap() != null) {
                Map<String, String> headerMap = mModel.getHeaderMap();
                Set<String> keySet = headerMap.keySet();
                for (String key : keySet) {
                    String value = headerMap.get(key);
                    if (value == null) {
                        continue;
                    }
                    stringRequest.head(key, value);
                }
            }
        }

        @Override
        public void run() {
            // The listener is read when the retry runs, not when it is queued, so a listener set
            // after push still applies. It runs before the destroy check and can cancel the retry
            // by calling setDestroy(true).
            IRetryBeforeListener retryBeforeListener = EvdelixRetryManager.getInstance().getRetryBeforeListener();
            if (retryBeforeListener != null) {
                retryBeforeListener.onBefore(mModel);
            }
            if (mModel.isDestroy()) {
                return;
            }
            StringRequest stringRequest = new StringRequest(mModel.getUrl(),
                    mModel.getRequestMethod(), mModel.getDataType());
            stringRequest.setData(mModel.getData());

            //build header
            buildHeader(stringRequest);

            stringRequest.response(new HttpResponse.Listener<String>() {

                @Override
                public void onError(IOException e) {
                    if (EvdelixRetryManager.getInstance().getRetryListener() != null) {
                        EvdelixRetryManager.getInstance().getRetryListener().onError(mModel, e);
                    }
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onResponse(String result) {
                    // Removes the saved row so a retry that succeeded is not reloaded by the next
                    // init.
                    EvdelixRetryManager.getInstance().deleteTask(mModel.getDbId());
                    if (EvdelixRetryManager.getInstance().getRetryListener() != null) {
                        EvdelixRetryManager.getInstance().getRetryListener().onSuccess(mModel, result);
                    }
                }

                @Override
                public void onStart() {

                }

            }).execute();
        }
    }

}
