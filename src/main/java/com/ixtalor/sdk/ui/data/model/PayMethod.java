/*
 * One selectable payment option in a list: code, title and icon are fixed at construction, while
 * checked is the only mutable state and starts false.
 */
package com.ixtalor.sdk.ui.data.model;

/**
 * 支付方式：code 为下单时传给服务器的支付方式，icon 为图标资源
 */
public class PayMethod {

    private final String code;
    private final String title;
    private final int icon;
    private boolean checked;

    public PayMethod(String code, String title, int icon) {
        this.code = code;
        this.title = title;
        this.icon = icon;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
