/*
 * A single shared instance that links the retry store to the HTTP worker threads. init must run
 * before push: its first call creates the database helper, starts the workers and queues every
 * stored task. Later calls to init only replace the before-retry listener. push queues a model for
 * retry and can save it first. RetryThread reads both listeners through getInstance when each
 * retry runs, and calls deleteTask after a success.
 */
package com.evdelix.net_retry;

import android.content.Context;

import com.evdelix.net_retry.callback.IRetryBeforeListener;
import com.evdelix.net_retry.callback.IRetryListener;
import com.evdelix.net_retry.http.HttpImpl;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class EvdelixRetryManager {
    private EvdelixRetryDb mEvdelixRetryDb;
    private static EvdelixRetryManager INSTANCE = null;
    /**
     * The lock is static because it guards the lazy creation of INSTANCE in getInstance, before
     * any instance exists.
     */
    private static final ReentrantLock mLock = new ReentrantLock();
    private IRetryListener mRetryListener;
    private IRetryBeforeListener mRetryBeforeListener;


    private EvdelixRetryManager() {
    }

    /**
     * Only push calls this check; the other methods use the helper without it.
     */
    private void checkNull() {
        if (mEvdelixRetryDb == null) {
            throw new NullPointerException("未调用init");
        }
    }

    /**
     * The lock makes sure two threads calling at the same time cannot each create their own
     * instance.
     */
    public static EvdelixRetryManager getInstance() {
        try {
            mLock.lock();
            if (INSTANCE == null) {
                INSTANCE = new EvdelixRetryManager();
            }
            return INSTANCE;
        } finally {
            mLock.unlock();
        }
    }


    /**
     * The database helper is created only when it is null, so this runs once per process. It
     * starts the workers and queues each saved model as it was read back.
     */
    private void start(){
        HttpImpl.start();
        List<EvdelixRetryModel> modelList = mEvdelixRetryDb.getAll();
        for (EvdelixRetryModel model : modelList) {
            HttpImpl.addRetryModel(model);
        }
    }

    public void deleteTask(long dbId){
        mEvdelixRetryDb.delete(dbId);
    }

    public IRetryBeforeListener getRetryBeforeListener() {
        return mRetryBeforeListener;
    }

    public IRetryListener getRetryListener() {
        return mRetryListener;
    }

    public void init(Context context){
        init(context, null);
    }

    /**
     * The listener is replaced on every call. The context is used only on the first call, which
     * creates the helper.
     */
    public void init(Context context, IRetryBeforeListener retryBeforeListener) {
        mRetryBeforeListener = retryBeforeListener;
        if (mEvdelixRetryDb == null) {
            mEvdelixRetryDb = new EvdelixRetryDb(context);
            start();
        }
    }

    public void push(EvdelixRetryModel model){
        push(model,false);
    }

    /**
     * With isSave true, add sets the model's dbId, so a later deleteTask removes that row. With
     * false, dbId stays at its default of 0; AUTOINCREMENT ids start at 1, so deleteTask(0) after
     * a success matches no row.
     */
    public void push(EvdelixRetryModel model,boolean isSave) {
        checkNull();
        // A model already marked destroyed is neither saved nor queued.
        if (model.isDestroy()) {
            return;
        }
        if (isSave) {
            //入db
            mEvdelixRetryDb.add(model);
        }
        HttpImpl.addRetryModel(model);
    }

    public void setRetryBeforeListener(IRetryBeforeListener retryBeforeListener) {
        mRetryBeforeListener = retryBeforeListener;
    }

    public void setRetryListener(IRetryListener retryListener) {
        mRetryListener = retryListener;
    }
}
