/*
 * Runs a web-menu recharge in two requests. pay() posts the token, pay code and amount to
 * rechargeParking; its prepare step turns data into an OrderPayUrl from paycode and from, paired
 * with the order number. On code 1 a WebPayFragment dialog is shown under the given fragment. If
 * that dialog reports result 1 and the order number is not empty, getOrderPaymentResult posts to
 * getRechargeOrderStatus. When the status is 1, it sends "pay_success" with the money to the page
 * through SendMessageToH5. Every other outcome ends in a toast. The singleton holds no state, and
 * each request's values are captured in its own callbacks.
 */
package com.ixtalor.sdk.ui.webmenu.utils;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Pair;
import android.webkit.WebView;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.ex.HttpException;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.OrderPayUrl;
import com.ixtalor.sdk.ui.payment.WebPayFragment;
import com.ixtalor.sdk.ui.payment.callback.OnPayResultCallback;
import com.ixtalor.sdk.ui.webmenu.js.SendMessageToH5;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton. Each payment's result callback queries the order of its own pay() response.
 */
public class PayTools {

    private static PayTools payTools;

    public static PayTools getInstance() {
        synchronized (PayTools.class) {
            if (payTools == null) {
                payTools = new PayTools();
            }
            return payTools;
        }
    }

    /**
     * 请求查询订单支付结果
     */
    private void getOrderPaymentResult(final String orderNumber, final WebView webView) {
        // The token is read when the status query is sent, not when pay() was called.
        Map<String, String> parameter = new HashMap<>();
        parameter.put("token", AccountManager.with().getToken());
        parameter.put("ordernumber", orderNumber);
        ClientRequest.with().post(HostConstants.getRechargeOrderStatus, parameter, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, String>>>() {
            @Override
            public void onCancelled(Callback.CancelledException e) {
                ToastHelper.show("充值失败");
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // An HttpException's own message is shown to the user; any other error gets the
                // generic failure toast.
                if (throwable instanceof HttpException) {
                    ToastHelper.show(throwable.getMessage());
                } else {
                    ToastHelper.show("充值失败");
                }
            }

            @Override
            public void onSuccess(ResultBody<Pair<Integer, String>> result) {
                // There are two checks: code 1 means the query succeeded, and status 1 means the
                // order is paid. For example, code 1 with status 0 shows "充值失败".
                if (result.getCode() == 1) {
                    if (result.getData().first == 1) {
                        //充值成功
                        SendMessageToH5.sendMessage(webView, "pay_success",result.getData().second);
                        ToastHelper.show("充值成功");
                    } else {
                        ToastHelper.show("充值失败");
                    }
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public ResultBody<Pair<Integer, String>> prepare(String response) throws Throwable {
                JSONObject baseResponse = new JSONObject(response);
                // optInt gives 0 for a missing code, so a response with no code never counts as
                // success.
                int code = baseResponse.optInt("code");
                String msg = baseResponse.optString("msg");
                //判断是否有data对象
                if (baseResponse.has("data") && baseResponse.optJSONObject("data") != null) {
                    JSONObject data = baseResponse.optJSONObject("data");
                    // optInt and optString give 0 and "" for missing fields, so a missing status
                    // reads as unpaid.
                    int status = data != null ? data.optInt("status") : 0;
                    String money = data != null ? data.optString("money") : "";
                    return ResultBody.create(Pair.create(status, money), code, msg);
                }
                return ResultBody.create(code, msg);
            }
        });
    }


    /**
     * 充值完成，查询订单支付结果
     */
    private void paySuccess(final String orderNumber, final WebView webView) {
        //查询支付结果
        getOrderPaymentResult(orderNumber, webView);
    }

    /**
     * tradeno is sent as "paycode". The fragment hosts the payment dialog, and the webView later
     * receives the success message.
     */
    public void pay(String tradeno, String amount, final Fragment fragment, final WebView webView) {
        Map<String, String> parameter = new HashMap<>();
        parameter.put("token", AccountManager.with().getToken());
        parameter.put("paycode", tradeno);
        parameter.put("amount", amount);
        ClientRequest.with().post(HostConstants.rechargeParking, parameter, new Callback.PrepareCallback<String, ResultBody<Pair<OrderPayUrl, String>>>() {

            @Override
            public void onCancelled(Callback.CancelledException e) {
                // Cancellation and errors both show the same network toast and log the message.
                ToastHelper.show("网络异常");
                LogHelper.e(e.getMessage());
            }

            @Override
            public void onError(Throwable e, boolean b) {
                ToastHelper.show("网络异常");
                LogHelper.e(e.getMessage());
            }

            @Override
            public void onSuccess(ResultBody<Pair<OrderPayUrl, String>> result) {
                // Any code other than 1 shows the server's msg instead of opening the dialog.
                if (result.getCode() == 1) {
                    // The result callback below queries this response's order, so a later pay()
                    // that succeeds first does not change which order gets queried.
                    final String orderNumber = result.getData().second;
                    OrderPayUrl orderPayUrl = result.getData().first;
                    final String tag = WebPayFragment.class.getSimpleName();
                    WebPayFragment webPayFragment = new WebPayFragment();
                    // The dialog receives a one-item list holding this response's OrderPayUrl.
                    Bundle bundle = WebPayFragment.toBundle(Collections.singletonList(orderPayUrl));
                    webPayFragment.setOnPayResultCallbacks(new OnPayResultCallback() {
                        @Override
                        public void onPayResult(int payResult) {
                            // Only a result of exactly 1 counts as paid. A paid result with an
                            // empty order number still shows "支付失败" and skips the query.
                            boolean isPay = payResult == 1;
                            LogHelper.d("钱包充值支付结果：" + (isPay ? "支付完成" : "支付失败"));
                            if (isPay && !TextHelper.isEmpty(orderNumber)) {
                                paySuccess(orderNumber, webView);
                            } else {
                                ToastHelper.show("支付失败");
                            }
                        }
                    });
                    // The menu may have closed before the response arrived; a detached fragment
                    // cannot show the payment dialog (older Android versions throw here).
                    if (!fragment.isAdded()) {
                        return;
                    }
                    // The child fragment manager ties the dialog to the given fragment.
                    webPayFragment.showDialog(fragment.getChildFragmentManager(), tag, bundle);
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public ResultBody<Pair<OrderPayUrl, String>> prepare(String response) throws Throwable {
                JSONObject baseResponse = new JSONObject(response);
                int code = baseResponse.optInt("code");
                String msg = baseResponse.optString("msg");
                //判断是否有data对象
                if (baseResponse.has("data") && baseResponse.optJSONObject("data") != null) {
                    JSONObject data = baseResponse.optJSONObject("data");
                    // Missing fields become "", so OrderPayUrl can be built from empty strings.
                    String paycode = data.optString("paycode");
                    String from = data.optString("from");
                    String ordernumber = data.optString("ordernumber");
                    OrderPayUrl orderPayUrl = OrderPayUrl.create(paycode, from);
                    return ResultBody.create(Pair.create(orderPayUrl, ordernumber), code, msg);
                }
                return ResultBody.create(code, msg);
            }
        });
    }
}
