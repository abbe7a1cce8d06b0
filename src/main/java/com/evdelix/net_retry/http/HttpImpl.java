/*
 * A static dispatcher that owns two shared queues and the worker threads that drain them. start
 * launches three NetworkThreads that share REQUEST_QUEUE and one RetryThread that reads
 * RETRY_MODEL_QUEUE. execute runs a request's start callback on the calling thread and then queues
 * the request, while addRetryModel queues a model for the retry thread. stop asks each started
 * thread to quit.
 */
package com.evdelix.net_retry.http;

import com.evdelix.net_retry.EvdelixRetryModel;
import com.evdelix.net_retry.http.impl.BaseThread;
import com.evdelix.net_retry.http.impl.NetworkThread;
import com.evdelix.net_retry.http.impl.RetryThread;
import com.evdelix.net_retry.http.request.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class HttpImpl {
    private static final LinkedBlockingQueue<Request<?>> REQUEST_QUEUE;
    private static final LinkedBlockingQueue<EvdelixRetryModel> RETRY_MODEL_QUEUE;
    /**
     * This many NetworkThreads take from the same queue, so up to three requests can be in flight
     * at once.
     */
    private static final int THREAD_POOL_SIZE = 3;
    private static final List<BaseThread> threadList;

    static {
        // Unbounded, so execute's offer always succeeds and every request gets its callbacks.
        REQUEST_QUEUE = new LinkedBlockingQueue<>();
        // Also unbounded, so addRetryModel never drops a model.
        RETRY_MODEL_QUEUE = new LinkedBlockingQueue<>();
        threadList = new ArrayList<>();
    }

    public static void addRetryModel(EvdelixRetryModel model) {
        RETRY_MODEL_QUEUE.offer(model);
    }


    public static void execute(Request<?> request) {
        // sendStart runs on the calling thread before the request is queued, so onStart always
        // comes before any callback posted by a worker.
        request.sendStart();
        REQUEST_QUEUE.offer(request);
    }

    /**
     * Each call starts four new threads and adds them to threadList so stop can reach them.
     */
    public static void start() {
        for (int i = 0; i < THREAD_POOL_SIZE; i++) {
            NetworkThread networkThread = new NetworkThread(REQUEST_QUEUE);
            networkThread.start();
            threadList.add(networkThread);
        }
        RetryThread retryThread = new RetryThread(RETRY_MODEL_QUEUE);
        retryThread.start();
        threadList.add(retryThread);
    }

    public static void stop() {
        for (BaseThread thread : threadList) {
            thread.quit();
        }
    }
}
