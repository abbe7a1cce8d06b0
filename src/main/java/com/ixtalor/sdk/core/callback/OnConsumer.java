/*
 * One-method consumer that receives a single value.
 */
package com.ixtalor.sdk.core.callback;

/**
 * description: 接收一个结果
 */
public interface OnConsumer<T> {
    void accept(T t);
}
