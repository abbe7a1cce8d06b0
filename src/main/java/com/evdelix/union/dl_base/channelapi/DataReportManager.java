/*
 * Queues one game action report. The action code and data are merged with the common request
 * parameters and form-encoded, then pushed as a POST to the retry manager, aimed at the domain
 * from DomainConfigUtil's getZeus().
 */
package com.evdelix.union.dl_base.channelapi;

import com.evdelix.net_retry.EvdelixRetryManager;
import com.evdelix.net_retry.EvdelixRetryModel;
import com.evdelix.net_retry.http.request.Request;
import com.evdelix.union.dl_common.common.RequestManager;
import com.evdelix.union.dl_common.common.UnionUrl;
import com.evdelix.union.dl_common.domain_config.DomainConfigUtil;
import com.evdelix.union.dl_common.network.NetworkClient;

import java.util.HashMap;

/**
 * 游戏行为数据上报到独代服务器：存库后交给重试队列，发送失败的留在库里，下次初始化时再发
 */
public class DataReportManager {

  public static void reportGameActionData(final int action, String data) {
    HashMap<String, Object> params = new HashMap<>();
    params.put("action", action);
    // Null data is sent as an empty string, so the data parameter is always present.
    params.put("data", data == null ? "" : data);
    EvdelixRetryModel model = new EvdelixRetryModel(DomainConfigUtil.getInstance().getZeus() + UnionUrl.DATA_REPORT_URL,
        Request.RequestMethod.POST, null, 0L, System.currentTimeMillis());
    model.setData(NetworkClient.encodeParams(RequestManager.withCommonParams(params)), Request.DataType.HTTP);
    EvdelixRetryManager.getInstance().push(model, true);
  }
}
