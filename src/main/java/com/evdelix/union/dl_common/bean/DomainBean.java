/*
 * Holds one candidate domain, set through setters; only url can be read back, through getUrl.
 */
package com.evdelix.union.dl_common.bean;

/**
 * 候选域名：url 为请求地址前缀，host 为可选的 Host 头（默认空，即按 url 的主机名请求）
 */
public class DomainBean {
    private String url;
    private String host = "";

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
