package com.ixtalor.sdk.core.util;

/**
 * description: 列表刷新状态
 */
public enum ViewRefreshState {
    // 首次加载
    Default,
    // 下拉刷新
    Refresh,
    // 上拉加载更多
    LoadMore,
    // 重新加载第一页
    Append
}
