/*
 * Lets a listener end the refresh or load it was handed, optionally saying whether more data
 * remains.
 */
package com.ixtalor.sdk.core.widget.refresh.api;

import com.ixtalor.sdk.core.util.ViewRefreshState;

/**
 * A pull-to-refresh container as its listeners see it: a load it started is ended with finish.
 */
public interface RefreshLayout {

    /**
     * In RefreshViewLayout this form leaves the stored no-more-data state as it was.
     */
    void finish(ViewRefreshState state);

    void finish(ViewRefreshState state, boolean noData);
}
