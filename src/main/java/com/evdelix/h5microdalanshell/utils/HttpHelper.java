/*
 * Asks the server, through RequestManager, for the H5 game URL and the X5 settings, and shows the
 * shared progress dialog while each request runs. requestGameUrl sends the game, channel and
 * game-channel IDs. When that request fails, it retries the same path and query on each candidate
 * domain from SwitchDomainManager in turn, tracked by the static domainIndex. A reply is accepted
 * only when "ret" is 1 and "content" is an object. Otherwise the caller's onFail gets -1 with the
 * server's "msg" or a fixed text. The dialog is hidden before the caller hears the final result.
 */
package com.evdelix.h5microdalanshell.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_common.bean.DomainBean;
import com.evdelix.union.dl_common.common.RequestManager;
import com.evdelix.union.dl_common.common.SwitchDomainManager;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通用请求
 */

public class HttpHelper {

    /**
     * Static and shared by every request. It walks the candidate domain list and is reset to 0
     * once the list is used up or a request gets an answer.
     */
    private static int domainIndex;

    /**
     * Keeps only the path and query of requestUrl and puts them after the candidate's URL. For
     * example, candidate "D" and a request ending in "/game/url?a=1" give "D/game/url?a=1".
     */
    private static String getRetryUrl(String requestUrl) {
        ArrayList<DomainBean> domainList = SwitchDomainManager.getInstance().getDomain();
        if (domainList.isEmpty() || domainIndex >= domainList.size()) { //没有候选域名，就不重试了，防止死循环
            domainIndex = 0;
            return null;
        }
        try {
            // A URISyntaxException returns null without moving the index, which ends the retries.
            URI uri = new URI(requestUrl);
            String path = uri.getPath();
            if (uri.getQuery() != null) {
                path += "?" + uri.getQuery();
            }
            DomainBean domain = domainList.get(domainIndex);  //根据当前的Index返回候选域名
            // The index moves forward before the return, so each candidate is tried once per
            // round.
            domainIndex++;
            return domain.getUrl() + path;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void requestGameUrl(Context context, final HttpCallback<String> callBack) {
        UiUtils.showProgressDialog(context);
        LogUtil.d("请求游戏链接");
        final Map<String, String> map = new HashMap<>();
        map.put("game_id", ChannelInterface.getGameId());
        map.put("channel_id", ChannelInterface.getChannelID());
        map.put("game_channel_id", ChannelInterface.getGameChannelId());
        RequestManager.requestNormal(UrlConstants.GET_H5_GAME_URL, map, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject response) {
                LogUtil.d("请求游戏链接 onSuccess");
                // Resetting here makes the next request start again from the first candidate
                // domain.
                domainIndex = 0;
                UiUtils.hideProgressDialog();
                if (response == null) {
                    callBack.onFail(-1, "数据异常");
                } else {
                    if (response.optInt("ret") == 1) {
                        JSONObject jsonObject = response.optJSONObject("content");
                        if (jsonObject != null) {
                            callBack.onSuccess(jsonObject.optString("game_url"));
                        } else {
                            callBack.onFail(-1, "数据异常");
                        }
                    } else {
                        callBack.onFail(-1, response.optString("msg"));
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                LogUtil.d("请求游戏链接 onFail：" + msg);
                // The retry URL is always built from the constant, not from the domain that just
                // failed.
                String newUrl = getRetryUrl(UrlConstants.GET_H5_GAME_URL);
                if (!TextUtils.isEmpty(newUrl)) {
                    // Passing this makes the same callback handle the retry's result, so retries
                    // chain while the dialog stays shown until getRetryUrl returns null.
                    RequestManager.requestNormal(newUrl, map, this);
                } else {
                    UiUtils.hideProgressDialog();
                    // The caller gets -1 and the last failure's message, not that failure's own
                    // code.
                    callBack.onFail(-1, msg);
                }
            }
        });
    }

    /**
     * Sends no parameters and makes one attempt with no domain retry, and on success it hands the
     * whole "content" object to the caller.
     */
    public static void requestUseX5Mobile(Context context, final HttpCallback<JSONObject> callBack) {
        UiUtils.showProgressDialog(context);
        RequestManager.requestNormal(UrlConstants.GET_USE_X5_MOBILE, null, new HttpCallback<JSONObject>() {
            @Override
            public void onFail(int code, String msg) {
                LogUtil.d("requestUseX5Mobile：" + msg);
                UiUtils.hideProgressDialog();
                callBack.onFail(-1, msg);
            }

            @Override
            public void onSuccess(final JSONObject response) {
                LogUtil.d("requestUseX5Mobile：" + response);
                UiUtils.hideProgressDialog();
                if (response == null) {
                    callBack.onFail(-1, "数据异常");
                } else {
                    if (response.optInt("ret") == 1) {
                        JSONObject jsonObject = response.optJSONObject("content");
                        if (jsonObject != null) {
                            callBack.onSuccess(jsonObject);
                        } else {
                            callBack.onFail(-1, "数据异常");
                        }
                    } else {
                        callBack.onFail(-1, response.optString("msg"));
                    }
                }
            }
        });
    }
}
