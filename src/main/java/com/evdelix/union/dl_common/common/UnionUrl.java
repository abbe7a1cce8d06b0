/*
 * Holds server endpoint paths and the SDK type string read from DomainConfigUtil's cache. The
 * paths have no host, so callers put the configured domain in front of them.
 */
package com.evdelix.union.dl_common.common;

import com.evdelix.union.dl_common.domain_config.DomainConfigUtil;

/**
 * 独代服务器接口路径。
 * 路径相对于独代域名（assets/sdk_switch_domain.json 的 domain[0].url，即 DomainConfigUtil#getZeus），
 * 由 RequestManager / NetworkClient 在请求时拼上域名；以 http 开头的地址原样请求。
 */
public class UnionUrl {
    //激活
    public static final String ACTIVE_URL = "/sdk/active";
    //独代下单
    public static final String PAY_ORDER_URL = "/sdk/pay/order";
    //多域名列表
    public static final String MULTIPLE_DOMAIN = "/sdk/domain/list";
    //数据上报
    public static final String DATA_REPORT_URL = "/sdk/data/report";
    //版本更新
    public static final String UPDATE_URL2 = "/sdk/update2";
    //隐私协议
    public static final String PRIVATE_RULES = "/sdk/private/rules";
    /**
     * SDK 类型，取 DomainConfigUtil 已缓存的 sdk_type（DomainConfigUtil#init 之后才有值，否则为 ""）
     */
    public static final String AGENT_SDK_TYPE = agentSdkType();

    /**
     * This runs once, when UnionUrl is first loaded, because it fills a static final field. A null
     * cache entry becomes "", so the constant is never null.
     */
    private static String agentSdkType() {
        String sdkType = DomainConfigUtil.getInstance().get(DomainConfigUtil.SDK_TYPE);
        return sdkType == null ? "" : sdkType;
    }
}
