/*
 * Plain mutable holder for one recharge order. The game fills it in and passes it to
 * XTSDKApi.recharge, which hands it unchanged to RechargeProvider. Every String field starts as
 * null and the price starts at 0.0, and no setter checks its input, so an empty or negative value
 * is kept as given.
 */
package com.ixtalor.sdk.open.data;

/**
 * description: 充值订单信息
 */
public class OrderBody {

    private String productName;  //商品名称
    private String productDesc;  //商品描述
    /**
     * Stored as a double in yuan. Binary floating point cannot hold most cent amounts exactly; 0.1
     * yuan, for example, is only approximated.
     */
    private double productPrice;  //商品价格（元）
    private String cpNumber;  //游戏订单号
    private String gameServerId;  //区服ID
    private String gameServerName;  //区服名称
    private String roleId;  //角色ID
    private String roleName;  //角色名称

    public OrderBody() {
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public String getCpNumber() {
        return cpNumber;
    }

    public void setCpNumber(String cpNumber) {
        this.cpNumber = cpNumber;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getGameServerName() {
        return gameServerName;
    }

    public void setGameServerName(String gameServerName) {
        this.gameServerName = gameServerName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    @Override
    public String toString() {
        // Prints every field, with unset ones shown as the text null. The single-quoted values
        // make the output a log summary, not valid JSON.
        return "{" +
                "productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", productPrice=" + productPrice +
                ", cpNumber='" + cpNumber + '\'' +
                ", gameServerId='" + gameServerId + '\'' +
                ", gameServerName='" + gameServerName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                '}';
    }
}
