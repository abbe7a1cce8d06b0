package com.evdelix.union.dl_base.channelapi;

import com.evdelix.union.dl_common.common.RequestManager;
import com.evdelix.union.dl_common.common.UnionUrl;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 游戏行为数据上报到独代服务器，结果只记日志
 */
public class DataReportManager {

  public static void reportGameActionData(final int action, String data) {
    HashMap<String, Object> params = new HashMap<>();
    params.put("action", action);
    params.put("data", data == null ? "" : data);
    RequestManager.request(UnionUrl.DATA_REPORT_URL, params, new HttpCallback<JSONObject>() {
      @Override
      public void onSuccess(JSONObject response) {
        LogUtil.d("reportGameActionData " + action + " onSuccess " + response);
      }

      @Override
      public void onFail(int code, String msg) {
        LogUtil.d("reportGameActionData " + action + " onFail code:" + code + "," + msg);
      }
    });
  }
}
