/*
 * Immutable wallet record row: four strings set once through the constructor and returned
 * unchanged by the getters, with no parsing or formatting here.
 */
package com.ixtalor.sdk.ui.data.model;

/**
 * 钱包记录
 */
public class WalletRecordList {
    private final String title; //记录名称
    private final String amount; //金额
    private final String type; //收支方式
    private final String createTime; //时间

    public WalletRecordList(String title, String amount, String type, String createTime) {
        this.title = title;
        this.amount = amount;
        this.type = type;
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public String getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }

    public String getCreateTime() {
        return createTime;
    }
}
