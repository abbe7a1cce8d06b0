/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.evdelix.union.dl_common.exception;

/**
 * 综合 SDK 调用时机错误（如未初始化）时抛出
 */
public class EvdelixRuntimeException extends RuntimeException {
    public EvdelixRuntimeException(String message) {
        super(message);
    }
}
