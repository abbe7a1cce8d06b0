/*
 * Fans one rebate-apply result out to every registered list. The form calls onRebateApplyResult on
 * the single instance, and that method calls each registered callback in turn. Registration and
 * notification share one set, so a list must unregister when its view goes, or it stays referenced
 * and keeps being called.
 */
package com.ixtalor.sdk.ui.rebate;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * description: 返利申请结果分发类。Every rebate order list registers while its view exists; a
 * submitted apply tells them all.
 */
public class RebateApplyDispatcher implements OnRebateApplyResultCallbacks {

    // 单例模式
    private static volatile RebateApplyDispatcher dispatcher;
    /**
     * CopyOnWriteArraySet lets a callback unregister during the loop in onRebateApplyResult
     * without a ConcurrentModificationException. Registering the same object twice keeps only one
     * entry.
     */
    private final CopyOnWriteArraySet<OnRebateApplyResultCallbacks> callbacks = new CopyOnWriteArraySet<>();

    private RebateApplyDispatcher() {
    }

    public static RebateApplyDispatcher with() {
        if (dispatcher == null) {
            synchronized (RebateApplyDispatcher.class) {
                if (dispatcher == null) {
                    dispatcher = new RebateApplyDispatcher();
                }
            }
        }
        return dispatcher;
    }

    public void register(OnRebateApplyResultCallbacks callback) {
        callbacks.add(callback);
    }

    public void unregister(OnRebateApplyResultCallbacks callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onRebateApplyResult() {
        for (OnRebateApplyResultCallbacks callback : callbacks) {
            callback.onRebateApplyResult();
        }
    }
}
