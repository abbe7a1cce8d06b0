/*
 * Runs a game top-up as a chain of asynchronous steps: a dialog picks WeChat or Alipay,
 * createOrder posts the order, showWebPay opens the payment page, and queryOrderStatus asks the
 * server for the final state. Each step starts the next only on success, and every failure or
 * finish branch here ends in a single setResult call with PAY_SUCCESS, PAY_UNPAID or PAY_ERROR.
 * The class keeps no fields; the activity, callbacks and order number are passed along as
 * arguments.
 */
package com.ixtalor.sdk.ui.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.open.api.OnRechargeResultCallbacks;
import com.ixtalor.sdk.open.data.OrderBody;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.OrderPayUrl;
import com.ixtalor.sdk.ui.data.model.PayMethod;
import com.ixtalor.sdk.ui.payment.adapter.PayMethodListAdapter;
import com.ixtalor.sdk.ui.payment.callback.OnPayResultCallback;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏充值：选择支付方式 -> 服务器下单 -> 网页支付 -> 查询订单支付状态 -> 回调结果。
 * 回调结果：1 支付成功，0 未支付（放弃或订单未支付），-1 下单或查询失败
 */
public class RechargeProvider {

    public static final int PAY_SUCCESS = 1;
    public static final int PAY_UNPAID = 0;
    public static final int PAY_ERROR = -1;

    /**
     * 显示支付方式选择弹框
     */
    public static void recharge(final Activity activity, final OrderBody orderBody, final OnRechargeResultCallbacks callbacks) {
        final PayMethodListAdapter adapter = new PayMethodListAdapter();
        adapter.setDataChanged(
                new PayMethod(Constant.PAYMENT_METHOD_WECHAT, "微信支付", ResHelper.getDrawable(activity, "xt_icon_pay_wechat")),
                new PayMethod(Constant.PAYMENT_METHOD_ALIPAY, "支付宝支付", ResHelper.getDrawable(activity, "xt_icon_pay_alipay")));
        // Checks the first method before the dialog opens; confirm later uses whatever getSelected
        // returns, and a tap on a row moves the check to that row.
        adapter.setItemCheck(0);
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setItemCheck(position);
            }
        });
        // Title example: a product named "Gem" priced 6.0 reads "Gem  ¥6.00", the same
        // formatAmount string later sent as amount.
        new AlertDialog.Builder(activity)
                .setTitle(orderBody.getProductName() + "  ¥" + formatAmount(orderBody.getProductPrice()))
                .setView(listView)
                .setPositiveButton("确认支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping a dialog button dismisses rather than cancels it, so the cancel
                        // listener below does not also report after 确认支付 or 取消; it fires only for
                        // a back press or other cancellation.
                        createOrder(activity, orderBody, adapter.getSelected().getCode(), callbacks);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(callbacks, PAY_UNPAID);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        setResult(callbacks, PAY_UNPAID);
                    }
                })
                .show();
    }

    /**
     * 服务器下单，成功后打开支付页面
     */
    private static void createOrder(final Activity activity, OrderBody orderBody, String paycode, final OnRechargeResultCallbacks callbacks) {
        // The order carries the saved account's token and uid plus the game's product, server and
        // role fields; amount is the two-decimal string from formatAmount.
        Map<String, String> parameter = new HashMap<>();
        parameter.put("token", AccountManager.with().getToken());
        parameter.put("user_play", AccountManager.with().getUid());
        parameter.put("paycode", paycode);
        parameter.put("product_name", orderBody.getProductName());
        parameter.put("product_desc", orderBody.getProductDesc());
        parameter.put("amount", formatAmount(orderBody.getProductPrice()));
        parameter.put("cp_number", orderBody.getCpNumber());
        parameter.put("server_id", orderBody.getGameServerId());
        parameter.put("server_name", orderBody.getGameServerName());
        parameter.put("role_id", orderBody.getRoleId());
        parameter.put("role_name", orderBody.getRoleName());
        // The loading dialog is dismissed first in every callback branch below, before any toast
        // or result.
        final LoadingDialogWrapper loadingDialog = LoadingDialogWrapper.create(activity);
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.recharge, parameter, new Callback.PrepareCallback<String, ResultBody<Pair<OrderPayUrl, String>>>() {
            @Override
            public ResultBody<Pair<OrderPayUrl, String>> prepare(String response) throws Throwable {
                JSONObject baseResponse = new JSONObject(response);
                int code = baseResponse.optInt("code");
                String msg = baseResponse.optString("msg");
                JSONObject data = baseResponse.optJSONObject("data");
                if (data != null) {
                    OrderPayUrl orderPayUrl = OrderPayUrl.create(data.optString("paycode"), data.optString("from"));
                    // The order number comes from "ordernumber" inside data and travels as the
                    // pair's second value to showWebPay, which needs it for the status query.
                    return ResultBody.create(Pair.create(orderPayUrl, data.optString("ordernumber")), code, msg);
                }
                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<Pair<OrderPayUrl, String>> result) {
                loadingDialog.dismiss();
                // Code 1 without a data object counts as a failure, since there is no pay form to
                // open.
                if (result.getCode() == 1 && result.getData() != null) {
                    showWebPay(activity, result.getData().first, result.getData().second, callbacks);
                } else {
                    ToastHelper.show(result.getMsg());
                    setResult(callbacks, PAY_ERROR);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
                LogHelper.e("下单失败：" + ex.getMessage());
                ToastHelper.show("网络异常");
                setResult(callbacks, PAY_ERROR);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog.dismiss();
                // A cancelled order request is reported as PAY_ERROR, not PAY_UNPAID.
                setResult(callbacks, PAY_ERROR);
            }
        });
    }

    /**
     * Opens the payment page as a dialog, with a single-entry list holding the pay form; the
     * page's result decides whether to ask the server.
     */
    private static void showWebPay(Activity activity, OrderPayUrl orderPayUrl, final String orderNumber, final OnRechargeResultCallbacks callbacks) {
        WebPayFragment webPayFragment = new WebPayFragment();
        webPayFragment.setOnPayResultCallbacks(new OnPayResultCallback() {
            @Override
            public void onPayResult(int payResult) {
                LogHelper.d("充值支付结果：" + payResult + "  订单：" + orderNumber);
                // 页面报告支付完成后，以服务器的订单状态为准
                if (payResult == 1) {
                    queryOrderStatus(orderNumber, callbacks);
                } else {
                    // Any page result other than 1 reports PAY_UNPAID without contacting the
                    // server.
                    setResult(callbacks, PAY_UNPAID);
                }
            }
        });
        // Shown through the activity's framework fragment manager, tagged with the class's simple
        // name.
        webPayFragment.showDialog(activity.getFragmentManager(), WebPayFragment.class.getSimpleName(),
                WebPayFragment.toBundle(Collections.singletonList(orderPayUrl)));
    }

    /**
     * 查询订单支付状态：status 为 1 时支付成功
     */
    private static void queryOrderStatus(String orderNumber, final OnRechargeResultCallbacks callbacks) {
        // Only token and ordernumber are sent; unlike the order request, no uid.
        Map<String, String> parameter = new HashMap<>();
        parameter.put("token", AccountManager.with().getToken());
        parameter.put("ordernumber", orderNumber);
        ClientRequest.with().post(HostConstants.getRechargeOrderStatus, parameter, new Callback.PrepareCallback<String, ResultBody<Integer>>() {
            @Override
            public ResultBody<Integer> prepare(String response) throws Throwable {
                JSONObject baseResponse = new JSONObject(response);
                JSONObject data = baseResponse.optJSONObject("data");
                // Without data the status defaults to 0, so getData is never null in onSuccess and
                // a code-1 reply lacking data ends as PAY_UNPAID.
                return ResultBody.create(data != null ? data.optInt("status") : 0,
                        baseResponse.optInt("code"), baseResponse.optString("msg"));
            }

            @Override
            public void onSuccess(ResultBody<Integer> result) {
                // A non-1 code reports PAY_ERROR even though the page reported payment; for code
                // 1, status 1 gives PAY_SUCCESS and any other status, such as 0, gives PAY_UNPAID.
                if (result.getCode() != 1) {
                    ToastHelper.show(result.getMsg());
                    setResult(callbacks, PAY_ERROR);
                } else {
                    setResult(callbacks, result.getData() == 1 ? PAY_SUCCESS : PAY_UNPAID);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e("查询订单失败：" + ex.getMessage());
                setResult(callbacks, PAY_ERROR);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                setResult(callbacks, PAY_ERROR);
            }
        });
    }

    /**
     * Null callbacks are allowed; the result is then dropped.
     */
    private static void setResult(OnRechargeResultCallbacks callbacks, int code) {
        if (callbacks != null) {
            callbacks.onResult(code);
        }
    }

    /**
     * Going through String.valueOf keeps the double's short decimal form, so 0.1 stays 0.1 instead
     * of its binary expansion; rounding is half up to two places, so 6.0 gives "6.00" and 0.125
     * gives "0.13". A NaN or infinite price makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    private static String formatAmount(double amount) {
        return new BigDecimal(String.valueOf(amount)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
