/*
 * STAND-IN for the HuoUnion SDK host (com.zenrotor.huounion.sdk), which is not in the repo and cannot
 * be had: the host that loads the channel plug-in (com.zenrotor.huounion.ixtalor) by name and joins it
 * to the game's channel code (com.seldalor.wankaunion.WankaUnionChannelAPI).
 */
package com.zenrotor.huounion.sdk.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 渠道参数：宿主从设置文件(assets/huounion_config.json 的 "params")读出，交给插件
 */
public class SDKParams extends HashMap<String, String> {

    public SDKParams(JSONObject params) {
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(key, params.optString(key));
        }
    }

    /**
     * @return 参数值，没有时为 null
     */
    public String getString(String key) {
        return get(key);
    }
}
