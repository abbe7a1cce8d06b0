/*
 * A worker loop: beforeRun runs once, then items are taken from the shared queue one at a time and
 * passed to execute, until quit is called while the thread is waiting in take.
 */
package com.evdelix.net_retry.http.impl;

import java.util.concurrent.BlockingQueue;

public abstract class BaseThread<T> extends Thread {
    public BlockingQueue<T> mQueue;
    private boolean mQuit;

    public BaseThread(BlockingQueue<T> queue) {
        mQueue = queue;
    }


    protected abstract void beforeRun();

    protected abstract void execute(T t);

    public abstract void onDestroy();

    /**
     * The flag is set before interrupt so the catch in run sees it and returns. onDestroy runs on
     * the thread that called quit, not on this worker.
     */
    public final void quit() {
        this.mQuit = true;
        interrupt();
        onDestroy();
    }

    @Override
    public void run() {
        beforeRun();
        while (true) {
            T t;
            try {
                // take blocks until an item arrives. If quit interrupts while execute is still
                // running, the interrupt status stays set and the next take throws at once, so the
                // loop still ends.
                t = mQueue.take();
            } catch (InterruptedException e) {
                //如果抛出InterruptedException异常，判断是否强制退出线程
                if (mQuit) {
                    return;
                }
                // An interrupt that did not come from quit just goes back to waiting.
                continue;
            }
            this.execute(t);
        }
    }
}
