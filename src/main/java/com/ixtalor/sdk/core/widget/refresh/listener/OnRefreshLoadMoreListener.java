/*
 * Callbacks a pull-to-refresh container fires once a pull is released past its trigger; each hands
 * over the container so the listener can call finish when its load ends.
 */
package com.ixtalor.sdk.core.widget.refresh.listener;

import com.ixtalor.sdk.core.widget.refresh.api.RefreshLayout;

/**
 * Told when the user pulls the content down past the top (refresh) or up past the end (load more).
 */
public interface OnRefreshLoadMoreListener {

    void onRefresh(RefreshLayout refreshLayout);

    void onLoadMore(RefreshLayout refreshLayout);
}
