/*
 * Immutable title/description row for an order detail list, with a flag marking the description as
 * copyable; the two create overloads differ only in whether that flag can be set.
 */
package com.ixtalor.sdk.ui.data.model;

/**
 * 订单详情的一行：标题、内容，以及是否可复制内容
 */
public class OrderDetailItemText {
    private final String title;
    private final String description;
    private final boolean showCopy;

    private OrderDetailItemText(String title, String description, boolean showCopy) {
        this.title = title;
        this.description = description;
        this.showCopy = showCopy;
    }

    /**
     * Rows made here are never copyable; use the three-argument form to enable copying.
     */
    public static OrderDetailItemText create(String title, String description) {
        return new OrderDetailItemText(title, description, false);
    }

    public static OrderDetailItemText create(String title, String description, boolean showCopy) {
        return new OrderDetailItemText(title, description, showCopy);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isShowCopy() {
        return showCopy;
    }
}
