/*
 * Parses the secondary account login reply and converts the same five fields to and from JSON for
 * local storage. format and fromJson read the same keys inside data, and toJson writes them back,
 * so stored JSON round-trips through fromJson. toString prints every field in a brace-wrapped
 * form.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 小号登录结果。字段名即提供给 H5 的用户信息键名，不要添加其它字段
 */
public class SecondaryAccountLoginResult {

    private String uid;  //小号ID
    private String userPlayToken;  //小号Token
    private String nickname;  //昵称
    private String idCard;  //身份证号
    private String realName;  //真实姓名

    public SecondaryAccountLoginResult() {
    }

    /**
     * 格式化JSON：data 内的 uid、user_play_token、nickname、id_card、real_name
     */
    public static ResultBody<SecondaryAccountLoginResult> format(String result) throws JSONException {
        // Throws JSONException only when the reply isn't a JSON object; absent code, msg and time
        // become 0, "" and 0.
        JSONObject object = new JSONObject(result);
        int code = object.optInt("code");
        String msg = object.optString("msg");
        long time = object.optLong("time");
        JSONObject data = object.optJSONObject("data");
        if (data == null) {
            // Without a data object the body carries code, msg and time but no result.
            return ResultBody.create(code, msg, time);
        }
        return ResultBody.create(fromJson(data), code, msg, time);
    }

    /**
     * 本地保存的数据（与 format 的 data 同样的键）
     */
    public static SecondaryAccountLoginResult fromJson(JSONObject data) {
        // Missing keys become "" through optString, never null.
        SecondaryAccountLoginResult loginResult = new SecondaryAccountLoginResult();
        loginResult.uid = data.optString("uid");
        loginResult.userPlayToken = data.optString("user_play_token");
        loginResult.nickname = data.optString("nickname");
        loginResult.idCard = data.optString("id_card");
        loginResult.realName = data.optString("real_name");
        return loginResult;
    }

    public JSONObject toJson() throws JSONException {
        // put drops null values, so a result built with the empty constructor writes an empty
        // object, and fromJson turns those absent keys into "".
        return new JSONObject()
                .put("uid", uid)
                .put("user_play_token", userPlayToken)
                .put("nickname", nickname)
                .put("id_card", idCard)
                .put("real_name", realName);
    }

    public String getUid() {
        return uid;
    }

    public String getUserPlayToken() {
        return userPlayToken;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getRealName() {
        return realName;
    }

    @Override
    public String toString() {
        return "{" +
                "uid='" + uid + '\'' +
                ", userPlayToken='" + userPlayToken + '\'' +
                ", nickname='" + nickname + '\'' +
                ", idCard='" + idCard + '\'' +
                ", realName='" + realName + '\'' +
                '}';
    }
}
