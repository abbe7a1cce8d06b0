/*
 * Builds the login result object for the game. Null strings become "", so every key is present
 * with a string value, except is_switch_account, which is a boolean.
 */
package com.evdelix.union.dl_common.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一构造返回给游戏的 JSON
 */
public class JsonMaker {

    /**
     * 登录结果：游戏读取 uid 与 session_id
     */
    public static JSONObject makeLoginResponse(String uid, String name, String sessionId, String channelId,
                                               boolean isSwitchAccount, String ext) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid == null ? "" : uid);
            json.put("name", name == null ? "" : name);
            json.put("session_id", sessionId == null ? "" : sessionId);
            json.put("channel_id", channelId == null ? "" : channelId);
            json.put("is_switch_account", isSwitchAccount);
            json.put("ext", ext == null ? "" : ext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
