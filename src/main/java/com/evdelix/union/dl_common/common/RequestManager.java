/*
 * Talks to the game server through NetworkClient. request POSTs with the common parameters and
 * unwraps the ret/msg/content envelope into success or failure. withCommonParams builds the
 * parameter map that DataReportManager also uses. requestNormal sends a GET with neither common
 * parameters nor envelope handling.
 */
package com.evdelix.union.dl_common.common;

import com.evdelix.union.dl_common.network.NetworkClient;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 独代服务器请求。服务器返回 {"ret":1,"msg":"...","content":{...}}，ret 为 1 表示成功。
 */
public class RequestManager {

    /**
     * POST，带公共参数（游戏、渠道、版本与设备信息）；成功时回调 content（没有时为空对象），
     * 否则回调 onFail(ret, msg)
     */
    public static void request(String url, Map<String, Object> params, final HttpCallback<JSONObject> callback) {
        NetworkClient.getInstance().post(url, withCommonParams(params), new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                // Example: {"ret":1} with no content gives onSuccess({}); {"ret":0,"msg":"x"}
                // gives onFail(0, "x"); a missing ret reads as 0 and fails with an empty msg.
                if (json.optInt("ret") == 1) {
                    JSONObject content = json.optJSONObject("content");
                    callback.onSuccess(content == null ? new JSONObject() : content);
                } else {
                    callback.onFail(json.optInt("ret"), json.optString("msg"));
                }
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * 公共参数（游戏、渠道、版本与设备信息）加上 params
     */
    public static Map<String, Object> withCommonParams(Map<String, Object> params) {
        // Device fields go in first, then the game ids, then params, so a caller's key overrides a
        // common one with the same name; passing game_ver, for example, replaces the app's
        // version.
        Map<String, Object> allParams = new HashMap<>(DeviceInfo.getInstance().getDeviceParams());
        UnionSdkInfo info = UnionSdkInfo.getInstance();
        allParams.put("game_id", info.getGameId());
        allParams.put("channel_id", info.getChannelId());
        allParams.put("game_channel_id", info.getGameChannelId());
        allParams.put("game_ver", info.getVersionName());
        if (params != null) {
            allParams.putAll(params);
        }
        return allParams;
    }

    /**
     * GET，参数拼在地址后；成功时原样回调服务器返回的 JSON（ret/msg/content）
     */
    public static void requestNormal(String url, Map<String, String> params, HttpCallback<JSONObject> callback) {
        String query = NetworkClient.encodeParams(params);
        // Example: url a?x=1 with query y=2 becomes a?x=1&y=2; url a becomes a?y=2; an empty query
        // leaves the url unchanged.
        if (!query.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        NetworkClient.getInstance().get(url, callback);
    }
}
