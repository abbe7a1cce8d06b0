/*
 * Serves one game's web requests from replacement resources listed in an asset JSON config, and
 * returns a full ResourceResponse rather than an asset path. The constructor parses the config
 * into a static field. getLocalResResponse looks each request up by its path without the query and
 * hands the entry to ReplaceResourceUtil.
 */
package com.evdelix.h5microdalanshell.gamedif.imp;

import android.content.Context;
import android.text.TextUtils;

import com.evdelix.h5microdalanshell.gamedif.AbsBaseGame;
import com.evdelix.h5microdalanshell.utils.AssetsUtil;
import com.evdelix.h5microdalanshell.utils.ReplaceResourceUtil;
import com.evdelix.h5microdalanshell.webview.impl.GameWebViewClient;
import com.evdelix.union.dl_common.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JzxjzGame extends AbsBaseGame {

    /**
     * Static, so each construction overwrites it for all instances; if parsing fails it keeps its
     * previous value, which is null at first.
     */
    private static JSONObject gameJsonConfig;

    public JzxjzGame(Context context) {
        super(context);
        String config = AssetsUtil.readFile(context, "jzxxz/config.json");
        try {
            gameJsonConfig = new JSONObject(config);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean canLoadLocal() {
        return true;
    }

    @Override
    public GameWebViewClient.ResourceResponse getLocalResResponse(String url, String path) {

        if (url.contains("canLoadLocal=0")) { // 如果url中含有参数 canLoadLocal=0，则不加载本地资源
            LogUtil.d("webview入口url ---> " + url + " 关闭加载本地资源");
            return null;
        }

        if (gameJsonConfig == null) {
            return null;
        }
        // For example "/js/a.js?v=3" gives the key "/js/a.js", which must equal a config key
        // exactly.
        String key = path.split("\\?")[0];
        String value = gameJsonConfig.optString(key);
        JSONObject jsonValue = gameJsonConfig.optJSONObject(key);
        // optString gives "" for a missing key, so only missing or empty entries stop here.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        if (jsonValue != null) {
            return ReplaceResourceUtil.getWebResourceResponse(mContext, path, jsonValue);
        } else {
            return ReplaceResourceUtil.getWebResourceResponse(mContext, path, value);
        }
    }

    @Override
    public String getLocalResourceResponse(String url, String path) {
        return null;
    }
}
