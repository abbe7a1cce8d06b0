/*
 * Parses an order list reply into OrderList entries with read-only getters; entries are filled
 * only inside format, since there is no setter and only the implicit constructor.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值订单
 */
public class OrderList {
    private String orderNumber; //订单号
    private String createTime; //下单时间 (yyyy-MM-dd HH:mm:ss)
    private String orderGoodsName; //商品名称
    private int status; //订单状态 0待支付 1成功 2失败 4关闭
    private String orderAmount; //订单金额

    /**
     * 格式化: data.list[] of orders. A missing "data" object gives a body with just code and msg.
     */
    public static ResultBody<List<OrderList>> format(String result) throws JSONException {
        // Throws JSONException if the whole text isn't a JSON object; top-level code, msg and time
        // default to 0, "" and 0 when absent.
        JSONObject object = new JSONObject(result);
        int code = object.optInt("code");
        String msg = object.optString("msg");
        long time = object.optLong("time");
        JSONObject data = object.optJSONObject("data");
        if (data == null) {
            return ResultBody.create(code, msg);
        }
        List<OrderList> list = new ArrayList<>();
        JSONArray jsonArray = data.optJSONArray("list");
        // The null check in the loop condition turns a missing "list" into an empty, non-null list
        // rather than an error.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            // getJSONObject throws if an element is not an object, which aborts the whole parse.
            JSONObject item = jsonArray.getJSONObject(i);
            OrderList order = new OrderList();
            order.orderNumber = item.optString("order_number");
            order.createTime = item.optString("create_time");
            // The server keys differ from the field names here: goods_name and amount fill
            // orderGoodsName and orderAmount.
            order.orderGoodsName = item.optString("goods_name");
            order.status = item.optInt("status");
            order.orderAmount = item.optString("amount");
            list.add(order);
        }
        return ResultBody.create(list, code, msg, time);
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getOrderGoodsName() {
        return orderGoodsName;
    }

    public int getStatus() {
        return status;
    }

    public String getOrderAmount() {
        return orderAmount;
    }
}
