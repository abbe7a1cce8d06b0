/*
 * Single-method callback through which every result that arrives later reaches the caller.
 */
package com.evdelix.union.dl_base.interfaces;

import org.json.JSONObject;

/**
 * 综合渠道结果回调：retCode 为结果码（0 成功，其余见各方法），data 为附带数据，可为 null
 */
public interface IDispatcherCb {
  void onFinished(int retCode, JSONObject data);
}
