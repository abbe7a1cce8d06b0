/*
 * Groups the request and single-result callback types as nested members of one marker interface.
 */
package com.ixtalor.sdk.core.callback;

/**
 * description: 回调接口集合
 */
public interface Callback {

    /**
     * 请求回调：prepare 在工作线程把原始结果转成目标类型，其余方法在主线程回调
     */
    interface PrepareCallback<P, R> extends Callback {

        R prepare(P rawData) throws Throwable;

        void onSuccess(R result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);
    }

    /**
     * 单参数回调
     */
    interface Callable<T> extends Callback {
        /**
         * Delivers one result; the interface says nothing about which thread calls it.
         */
        void call(T result);
    }

    /**
     * 请求被取消
     */
    class CancelledException extends RuntimeException {
        /**
         * Unchecked, so a cancellation can be thrown without being declared.
         */
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
