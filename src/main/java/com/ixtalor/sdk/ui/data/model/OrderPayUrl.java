/*
 * Parcelable pair of payment code and form content returned when an order is placed, so it can
 * travel in a Bundle to the payment page. Outside parceling, only create builds an instance.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 下单后服务器返回的支付参数：paycode 为支付方式，from 为支付页面的表单内容
 */
public class OrderPayUrl implements Parcelable {

    private String paycode;
    private String from;

    public static OrderPayUrl create(String paycode, String from) {
        OrderPayUrl orderPayUrl = new OrderPayUrl();
        orderPayUrl.paycode = paycode;
        orderPayUrl.from = from;
        return orderPayUrl;
    }

    private OrderPayUrl() {
    }

    /**
     * Reads in the same order writeToParcel writes, paycode first and then from; changing one side
     * without the other swaps the two values.
     */
    protected OrderPayUrl(Parcel in) {
        paycode = in.readString();
        from = in.readString();
    }

    /**
     * 支付页面显示的内容
     */
    public String getResult() {
        // Returns from; paycode has no getter and only travels through the parcel.
        return from;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paycode);
        dest.writeString(from);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderPayUrl> CREATOR = new Creator<OrderPayUrl>() {
        @Override
        public OrderPayUrl createFromParcel(Parcel in) {
            return new OrderPayUrl(in);
        }

        @Override
        public OrderPayUrl[] newArray(int size) {
            return new OrderPayUrl[size];
        }
    };
}
