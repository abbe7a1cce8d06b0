/*
 * Holds a logged-in account and converts it to and from JSON with snake_case keys. The same keys
 * serve server replies and local storage, so toJson output can be fed straight back to fromJson.
 * Only username, hasPassword and authType can change after construction.
 */
package com.ixtalor.sdk.ui.data.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 登录账号。JSON 的键即本地保存的列名
 */
public class Account {

    private int id;  //账号ID
    private String uid;  //游戏用户ID（默认小号）
    private String username;  //账号
    private String token;  //账号Token
    private String userPlayToken;  //游戏用户Token
    private String nickname;  //昵称
    private String realName;  //真实姓名
    private String idCard;  //身份证号
    private String pi;  //实名认证编码
    private int hasPassword;  //是否设置密码
    private String authType;  //登录方式

    public Account() {
    }

    /**
     * 从服务器返回数据或本地保存数据构建
     */
    public static Account fromJson(JSONObject object) {
        // Every field is read with an opt getter, so a missing or mistyped key leaves 0 for id and
        // has_password and "" for the strings instead of throwing; for example {"id":7} gives id 7
        // and username "".
        Account account = new Account();
        account.id = object.optInt("id");
        account.uid = object.optString("uid");
        account.username = object.optString("username");
        account.token = object.optString("token");
        account.userPlayToken = object.optString("user_play_token");
        account.nickname = object.optString("nickname");
        account.realName = object.optString("real_name");
        account.idCard = object.optString("id_card");
        account.pi = object.optString("pi");
        account.hasPassword = object.optInt("has_password");
        account.authType = object.optString("auth_type");
        return account;
    }

    /**
     * put drops any key whose value is null, so an Account built with the empty constructor writes
     * only id and has_password, and reading that back yields "" for each string field. Keys must
     * stay in step with fromJson.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("id", id)
                .put("uid", uid)
                .put("username", username)
                .put("token", token)
                .put("user_play_token", userPlayToken)
                .put("nickname", nickname)
                .put("real_name", realName)
                .put("id_card", idCard)
                .put("pi", pi)
                .put("has_password", hasPassword)
                .put("auth_type", authType);
    }

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public String getUserPlayToken() {
        return userPlayToken;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setHasPassword(int hasPassword) {
        this.hasPassword = hasPassword;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }
}
