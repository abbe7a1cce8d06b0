/*
 * Shows one paged list of rebate applications for a single status, fetched from the server and
 * reloaded by pull to refresh, load more or an apply-result notice. The status comes from the
 * arguments set by with(). Each trigger sets viewRefreshState and then calls getOrderList, which
 * posts the token, status and page and feeds the parsed response into the adapter and the refresh
 * layout. The fragment registers with RebateApplyDispatcher in initData and unregisters in
 * onDestroyView, so notices reach it between those two calls. Row taps go to a host-set listener.
 */
package com.ixtalor.sdk.ui.order;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.util.PagingHelper;
import com.ixtalor.sdk.core.util.ViewRefreshState;
import com.ixtalor.sdk.core.widget.refresh.RefreshViewLayout;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshLayout;
import com.ixtalor.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.RebateApplyList;
import com.ixtalor.sdk.ui.order.adapter.RebateOrderAdapter;
import com.ixtalor.sdk.ui.rebate.OnRebateApplyResultCallbacks;
import com.ixtalor.sdk.ui.rebate.RebateApplyDispatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RebateOrderListFragment extends BaseFragment
        implements OnRefreshLoadMoreListener, OnRebateApplyResultCallbacks {
    private static final String EXTRA_ORDER_TYPE = "order_type";

    private final RebateOrderAdapter adapter = new RebateOrderAdapter();
    /**
     * Works out the page number for each request from the refresh state; see getOrderList.
     */
    private final PagingHelper paging = PagingHelper.create();

    private RefreshViewLayout refreshViewLayout;
    /**
     * Starts as Default, so the first request from initData uses Default's page; each later
     * trigger overwrites it before fetching.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    private OnConsumer<RebateApplyList> onItemClickListener;
    /**
     * Sent as the status parameter; it is 0 when the arguments carry no type.
     */
    private int orderType;

    private void getOrderList() {
        final String token = AccountManager.with().getToken();
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("status", String.valueOf(orderType));
        // The page number depends on viewRefreshState. The last trigger sets it, and it keeps that
        // value until the next one; the response is handled with the state it was sent with.
        final ViewRefreshState state = viewRefreshState;
        params.put("page", String.valueOf(paging.getCurrentPage(state)));
        // Every outcome calls finish with the captured state, so the indicator started for that
        // request is closed even on cancel, error or a code other than 1.
        ClientRequest.with()
                .post(HostConstants.getRebateApplyList, params, new Callback.PrepareCallback<String, ResultBody<List<RebateApplyList>>>() {

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        refreshViewLayout.finish(state);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        refreshViewLayout.finish(state);
                    }

                    @Override
                    public void onSuccess(ResultBody<List<RebateApplyList>> result) {
                        // Code 1 is the only result treated as success here.
                        if (result.getCode() == 1) {
                            // The second argument tells the layout whether this page came back
                            // empty. The adapter's flag is true for Default, Refresh and Append,
                            // and false only for LoadMore.
                            refreshViewLayout.finish(state, result.getData().isEmpty());
                            adapter.setDataChanged(result.getData(), state != ViewRefreshState.LoadMore);
                        } else {
                            refreshViewLayout.finish(state);
                        }
                    }

                    @Override
                    public ResultBody<List<RebateApplyList>> prepare(String rawResult) throws Throwable {
                        return RebateApplyList.format(rawResult);
                    }
                });
    }

    public static RebateOrderListFragment with(int type) {
        final Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ORDER_TYPE, type);
        final RebateOrderListFragment fragment = new RebateOrderListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected String getLayoutResName() {
        return "xt_fragment_rebate_order_list";
    }

    @Override
    protected void initData() {
        // Registered before the first fetch; the matching unregister is in onDestroyView.
        RebateApplyDispatcher.with().register(this);
        final Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        orderType = bundle.getInt(EXTRA_ORDER_TYPE, 0);
        getOrderList();
    }

    @Override
    protected void initView(View view) {
        refreshViewLayout = findViewById(view, "rebate_order_refresh");
        refreshViewLayout.setOnRefreshLoadMoreListener(this);
        final ListView listView = findViewById(view, "rebate_order_list");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (onItemClickListener != null) {
                    // This list gets no header views here, so the position maps straight to the
                    // adapter item.
                    onItemClickListener.accept(adapter.getItem(position));
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        RebateApplyDispatcher.with().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.LoadMore;
        getOrderList();
    }

    /**
     * Called through RebateApplyDispatcher after an apply result, and refetches with the Append
     * state.
     */
    @Override
    public void onRebateApplyResult() {
        viewRefreshState = ViewRefreshState.Append;
        getOrderList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.Refresh;
        getOrderList();
    }

    /**
     * Returns this so that the listener can be set in a chain right after with().
     */
    public RebateOrderListFragment setOnItemClickListener(OnConsumer<RebateApplyList> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }


}
