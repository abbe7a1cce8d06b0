/*
 * Tracks the page number for a paged list load, one counter per instance.
 */
package com.ixtalor.sdk.core.util;

/**
 * description: 分页页码
 */
public final class PagingHelper {

    private static final int FIRST_PAGE = 1;

    private int page = FIRST_PAGE;

    private PagingHelper() {
    }

    public static PagingHelper create() {
        return new PagingHelper();
    }

    /**
     * 加载更多时取下一页，其余状态回到第一页
     */
    public synchronized int getCurrentPage(ViewRefreshState state) {
        // Each LoadMore call advances by one and any other state resets to 1: Refresh → 1,
        // LoadMore → 2, LoadMore → 3, Append → 1. Call it once per request, since the call itself
        // moves the counter.
        if (state == ViewRefreshState.LoadMore) {
            page++;
        } else {
            page = FIRST_PAGE;
        }
        return page;
    }
}
