package com.evdelix.h5microdalanshell.utils;

/**
 * H5 壳的独代服务器接口路径。
 * 与 UnionUrl 一样相对于独代域名（assets/sdk_switch_domain.json 的 domain[0].url），由 RequestManager 请求时拼上域名；
 * 请求失败时 HttpHelper 把路径拼到 SwitchDomainManager 的备用域名上重试。
 */
public class UrlConstants {
    //获取 h5 游戏地址
    public static String GET_H5_GAME_URL = "/h5/game_url";
    //获取需要使用 X5 内核的机型
    public static String GET_USE_X5_MOBILE = "/h5/use_x5_mobile";
}
