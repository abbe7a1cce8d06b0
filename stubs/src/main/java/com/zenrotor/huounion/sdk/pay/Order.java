/*
 * STAND-IN for the HuoUnion SDK host (com.zenrotor.huounion.sdk), which is not in the repo and cannot
 * be had: the host that loads the channel plug-in (com.zenrotor.huounion.ixtalor) by name and joins it
 * to the game's channel code (com.seldalor.wankaunion.WankaUnionChannelAPI).
 */
package com.zenrotor.huounion.sdk.pay;

/**
 * 游戏交给宿主的订单
 */
public class Order {
    private String cpOrderId;
    private String currency;
    private String productDesc;
    private String productName;
    private float productPrice;
    private int productCnt;
    private String productId;
    private String ext;
    private int isStandard;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public float getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(float productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductCnt(int productCnt) {
        this.productCnt = productCnt;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setIsStandard(int isStandard) {
        this.isStandard = isStandard;
    }

    @Override
    public String toString() {
        return "Order{cpOrderId=" + cpOrderId + ", currency=" + currency + ", productName=" + productName
                + ", productId=" + productId + ", productDesc=" + productDesc + ", productPrice=" + productPrice
                + ", productCnt=" + productCnt + ", ext=" + ext + ", isStandard=" + isStandard + "}";
    }
}
