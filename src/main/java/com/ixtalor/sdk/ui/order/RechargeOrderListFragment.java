/*
 * Shows the signed-in user's recharge orders in a paged list with pull-to-refresh and load-more,
 * and swaps in a message view when a fetch fails or comes back empty. onResume, onRefresh and
 * onLoadMore each set viewRefreshState and then call getOrderList, which posts the token, uid and
 * page number and routes the parsed reply into OrderListAdapter. The response callbacks then
 * decide, from that captured state, whether to replace or append the rows and which of the list or
 * the no-data layout to show. A dismissable copy hint is kept hidden for the rest of the day it
 * was closed, and tapping a row hands its order number to the listener set through
 * setOnStartRechargeOrderDetailListener.
 */
package com.ixtalor.sdk.ui.order;

import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.util.DateHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PagingHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewRefreshState;
import com.ixtalor.sdk.core.widget.refresh.RefreshViewLayout;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshLayout;
import com.ixtalor.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.OrderList;
import com.ixtalor.sdk.ui.order.adapter.OrderListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeOrderListFragment extends BaseFragment implements OnRefreshLoadMoreListener {
    /**
     * Supplies the page number sent with each request, chosen from the refresh state the request
     * was made under.
     */
    private final PagingHelper paging = PagingHelper.create();
    /**
     * Holds the rows on screen; LoadMore responses are appended to it and all others replace its
     * contents.
     */
    private final OrderListAdapter adapter = new OrderListAdapter();
    /**
     * Set just before each getOrderList call. The response callbacks use the value it had when the
     * request was sent.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;

    private FrameLayout containerView;
    private RefreshViewLayout refreshViewLayout;
    /**
     * Shown in place of refreshViewLayout when a non-LoadMore fetch fails or returns no orders,
     * with tvNoData holding the reason.
     */
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;

    /**
     * Receives the order number of a tapped row; while it is null, row taps do nothing.
     */
    private OnConsumer<String> onStartRechargeOrderDetailListener;

    /**
     * Sends one page request, built from the stored account and the state set just before the
     * call, and updates the views from the result.
     */
    private void getOrderList() {
        String token = AccountManager.with().getToken();
        String uid = AccountManager.with().getUid();
        // Without both a token and a uid no request is made, but the refresh indicator is still
        // finished so it does not keep spinning, and a login prompt is shown.
        if (TextHelper.isEmpty(token) || TextHelper.isEmpty(uid)) {
            refreshViewLayout.finish(viewRefreshState);
            ToastHelper.show("请先登录");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("user_play", uid);
        // Order type is fixed at "1" for this list.
        map.put("order_type", "1");
        // Copying the field keeps the callbacks tied to this request even if another refresh or
        // load-more overwrites viewRefreshState before the reply arrives.
        final ViewRefreshState state = viewRefreshState;
        map.put("page", String.valueOf(paging.getCurrentPage(state)));
        ClientRequest.with().post(HostConstants.getSpendOrder, map, new Callback.PrepareCallback<String, ResultBody<List<OrderList>>>() {
            @Override
            public void onCancelled(Callback.CancelledException e) {
                refreshViewLayout.finish(state);
                LogHelper.e(e.getMessage());
                // A failed load-more keeps the rows already shown; only a first load or refresh
                // replaces the list with the network-error message.
                if (state != ViewRefreshState.LoadMore) {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    refreshViewLayout.setVisibility(View.GONE);
                    tvNoData.setText("网络异常");
                }
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                // Same handling as onCancelled: stop the indicator, log, and show the error view
                // unless this was a load-more.
                refreshViewLayout.finish(state);
                LogHelper.e(e.getMessage());
                if (state != ViewRefreshState.LoadMore) {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    refreshViewLayout.setVisibility(View.GONE);
                    tvNoData.setText("网络异常");
                }
            }

            @Override
            public void onSuccess(ResultBody<List<OrderList>> body) {
                // Only code 1 is treated as success; any other code shows the server's message and
                // leaves the views as they were.
                if (body.getCode() == 1) {
                    List<OrderList> data = body.getData();
                    // Refresh, Append and Default all replace the rows, so a resume reloads from
                    // scratch instead of adding duplicates; only LoadMore appends.
                    boolean setNewData = state != ViewRefreshState.LoadMore;
                    adapter.setDataChanged(data, setNewData);
                    // Also tells the refresh layout whether this page came back empty.
                    refreshViewLayout.finish(state, data.isEmpty());
                    // The list and no-data view are only swapped on a replacing load; an empty
                    // load-more page leaves the existing rows visible.
                    if (setNewData) {
                        if (!data.isEmpty()) {
                            layoutNoDataRoot.setVisibility(View.GONE);
                            refreshViewLayout.setVisibility(View.VISIBLE);
                        } else {
                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                            refreshViewLayout.setVisibility(View.GONE);
                            tvNoData.setText("暂无订单记录");
                        }
                    }
                } else {
                    ToastHelper.show(body.getMsg());
                    refreshViewLayout.finish(state);
                }
            }

            @Override
            public ResultBody<List<OrderList>> prepare(String response) throws Throwable {
                // Turns the raw String response into the typed ResultBody, as the callback's type
                // parameters require.
                return OrderList.format(response);
            }
        });
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_recharge_order_list";
    }

    @Override
    protected void initView(View view) {
        // Views are looked up by resource name rather than by generated id.
        containerView = findViewById(view, "order_container");
        layoutNoDataRoot = findViewById(view, "xt_layout_no_data_root");
        tvNoData = findViewById(view, "xt_tv_no_data");
        ImageView closeHintView = findViewById(view, "xt_iv_close_cop_hint");
        RelativeLayout copyHintLayout = findViewById(view, "xt_rl_cop_hint");
        refreshViewLayout = findViewById(view, "xt_recharge_list_refresh");
        refreshViewLayout.setOnRefreshLoadMoreListener(this);
        // The copy hint stays hidden for the rest of the day on which it was closed
        String hintClosedDate = PreferencesHelper.getDefault().getString("order_copy_hint", "");
        if (TextHelper.isEmpty(hintClosedDate)) {
            copyHintLayout.setVisibility(View.VISIBLE);
        } else {
            // The stored value is the "yyyy-MM-dd" date of the day the hint was closed, so it
            // matches only on that same day; on any later day the strings differ and the hint
            // returns.
            if (hintClosedDate.equals(DateHelper.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"))) {
                copyHintLayout.setVisibility(View.GONE);
            } else {
                copyHintLayout.setVisibility(View.VISIBLE);
            }
        }
        closeHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records today's date in the same format that initView compares against.
                PreferencesHelper.getDefault().put("order_copy_hint", DateHelper.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
                copyHintLayout.setVisibility(View.GONE);
            }
        });
        ListView listView = findViewById(view, "xt_recharge_list_view");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes straight into the adapter's list.
                String orderNumber = adapter.getItem(position).getOrderNumber();
                if (onStartRechargeOrderDetailListener != null) {
                    onStartRechargeOrderDetailListener.accept(orderNumber);
                }
            }
        });
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Marks the next request as an append so its rows are added after the current ones.
        viewRefreshState = ViewRefreshState.LoadMore;
        getOrderList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Marks the next request as a refresh so its rows replace the list.
        viewRefreshState = ViewRefreshState.Refresh;
        getOrderList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen fetches again; the Append state still replaces the rows,
        // since only LoadMore appends.
        viewRefreshState = ViewRefreshState.Append;
        getOrderList();
    }

    public void setOnStartRechargeOrderDetailListener(OnConsumer<String> onStartRechargeOrderDetailListener) {
        this.onStartRechargeOrderDetailListener = onStartRechargeOrderDetailListener;
    }
}
