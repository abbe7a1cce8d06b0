/*
 * Shows one recharge order as a list of label/value rows. initData posts a lookup with the order
 * number from the arguments, parses the reply with OrderList.format and gives the first order's
 * rows to the adapter; failures only toast. Tapping a row marked copyable copies its description,
 * and the toolbar's back arrow only runs the callback set by the host.
 */
package com.ixtalor.sdk.ui.order;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.OrderDetailItemText;
import com.ixtalor.sdk.ui.data.model.OrderList;
import com.ixtalor.sdk.ui.order.adapter.RebateOrderDetailAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One recharge order, looked up by its order number in the user's recharge orders
 * (getSpendOrder with "order_number"). The order number row can be copied by tapping it.
 */
public class RechargeOrderDetailFragment extends BaseFragment {

    private static final String EXTRA_ORDER_NUMBER = "order_number";

    /**
     * Created with the fragment so initView can bind it to the list and the request callback can
     * fill it later.
     */
    private final RebateOrderDetailAdapter adapter = new RebateOrderDetailAdapter();
    private Runnable onBackCallback;

    /**
     * Builds the arguments that initData reads back under EXTRA_ORDER_NUMBER.
     */
    public static Bundle toBundle(String orderNumber) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ORDER_NUMBER, orderNumber);
        return bundle;
    }

    /**
     * Maps the order status to its label; codes without a case, such as 3, give an empty string,
     * so the status row shows blank.
     */
    private static String getStatusText(int status) {
        switch (status) {
            case 0:
                return "待支付";
            case 1:
                return "交易成功";
            case 2:
                return "交易失败";
            case 4:
                return "交易关闭";
            default:
                return "";
        }
    }

    /**
     * Builds the five rows in display order, and only the order number row is copyable. The amount
     * is the server string with the currency symbol prepended, for example "6.00" becomes the
     * symbol followed by "6.00", with no reformatting.
     */
    private List<OrderDetailItemText> getOrderDetailTextList(OrderList order) {
        List<OrderDetailItemText> list = new ArrayList<>();
        list.add(OrderDetailItemText.create("订单号", order.getOrderNumber(), true));
        list.add(OrderDetailItemText.create("商品名称", order.getOrderGoodsName()));
        list.add(OrderDetailItemText.create("订单金额", BigDecimalHelper.getCurrencySymbol() + order.getOrderAmount()));
        list.add(OrderDetailItemText.create("订单状态", getStatusText(order.getStatus())));
        list.add(OrderDetailItemText.create("创建时间", order.getCreateTime()));
        return list;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_recharge_order_detail";
    }

    @Override
    protected void initView(View view) {
        MaterialToolBar toolBar = findViewById(view, "recharge_order_detail_toolbar");
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        ListView listView = findViewById(view, "recharge_order_detail_list");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                OrderDetailItemText item = adapter.getItem(position);
                // Rows created without the copy flag ignore taps.
                if (item.isShowCopy()) {
                    TextHelper.plainText(item.getDescription(), new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.show("复制成功");
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Missing arguments fall back to an empty bundle, so order_number is sent as "" rather
        // than failing on a null bundle.
        final Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        Map<String, String> map = new HashMap<>();
        // The request carries the saved account's token and uid, so it expects a logged-in
        // account.
        map.put("token", AccountManager.with().getToken());
        map.put("user_play", AccountManager.with().getUid());
        map.put("order_type", "1");
        map.put("order_number", bundle.getString(EXTRA_ORDER_NUMBER, ""));
        ClientRequest.with().post(HostConstants.getSpendOrder, map, new Callback.PrepareCallback<String, ResultBody<List<OrderList>>>() {
            @Override
            public ResultBody<List<OrderList>> prepare(String response) throws Throwable {
                return OrderList.format(response);
            }

            @Override
            public void onSuccess(ResultBody<List<OrderList>> body) {
                // A code of 1 with an empty or absent list means the number matched nothing and is
                // shown as 订单不存在; any other code shows the server's msg. Only the first matched
                // order is displayed.
                if (body.getCode() == 1 && body.getData() != null && !body.getData().isEmpty()) {
                    adapter.setDataChanged(getOrderDetailTextList(body.getData().get(0)));
                } else {
                    ToastHelper.show(body.getCode() == 1 ? "订单不存在" : body.getMsg());
                }
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                // Request failures only log and toast; the list stays empty.
                LogHelper.e(e.getMessage());
                ToastHelper.show("网络异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                // Cancellation is logged only, with no toast.
                LogHelper.e(e.getMessage());
            }
        });
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }
}
