/*
 * Serves domain and company settings read from two JSON files in the app's assets, caching each
 * resolved value in an in-memory map keyed by the public constants. init() stores the context and
 * loads the union file, which supplies zeus and, through it, sdk_type; it may also preload the
 * hard-coded file that the remaining named getters read. Each getter checks the cache first, then
 * parses the stored file text, caches what it found, and returns "" with an error log when parsing
 * fails. put() lets callers override any value, and a non-empty override wins over the files
 * because the cache is checked first.
 */
package com.evdelix.union.dl_common.domain_config;

import android.content.Context;
import android.text.TextUtils;

import com.evdelix.union.dl_common.common.AssetsUtil;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 域名配置工具类,设置静态资源文件到 assets文件下
 */
public class DomainConfigUtil {

    /**
     * These keys are both JSON field names in the hard-coded file and cache keys; sdk_type is
     * computed instead, and zeus is taken from the union file's url field.
     */
    public static final String AUTHORIZE = "authorize";
    public static final String COMPANY_ID = "company_id";
    public static final String COMPANY_NAME = "company_name";
    public static final String DATA = "data";
    public static final String ELOG = "elog";
    public static final String GAME = "game";
    /**
     * Asset names of the two config files, both read through AssetsUtil only when their stored
     * text is still empty.
     */
    private static final String HARD_CODE_DOMAIN_CONFIG_FILE_NAME = "dlhm_domain_config.json";
    public static final String M = "m";
    public static final String PAY = "pay";
    public static final String SDK_TYPE = "sdk_type";
    private static final String UNION_DOMAIN_CONFIG_FILE_NAME = "sdk_switch_domain.json";
    public static final String WEB_SOCKET_IP = "web_socket_ip";
    public static final String ZEUS = "zeus";
    /**
     * Set only by init(); the parse methods read assets through it, so a cache miss before init()
     * passes null to readJsonFileContent and throws.
     */
    private Context mContext;
    /**
     * Raw text of the hard-coded file, kept so later parses reuse it; it is read again only while
     * it is null or empty.
     */
    private String mHardCodeJsonFileContent;
    /**
     * Cache of resolved values; all access goes through get() and put(), which lock on this
     * instance.
     */
    private Map<String, String> mMap = new HashMap<>();
    /**
     * Raw text of the union file, filled by init() or by the first getZeus() cache miss.
     */
    private String mUnionJsonFileContent;

    /**
     * Builds a fresh JSONObject on every call from the stored text; malformed or missing content
     * is caught and yields null, but a null context throws from readJsonFileContent before the try
     * block.
     */
    private JSONObject parseHardCodeDomainConfig() {
        if (TextUtils.isEmpty(mHardCodeJsonFileContent)) {
            mHardCodeJsonFileContent = readJsonFileContent(mContext, HARD_CODE_DOMAIN_CONFIG_FILE_NAME);
        }
        try {
            return new JSONObject(mHardCodeJsonFileContent);
        } catch (Exception e) {
            LogUtil.e("Hard Code Domain Config is null,please check assets/dlhm_domain_config.json !!!");
            e.printStackTrace();
        }
        return null;
    }

    private JSONObject parseUnionDomainConfig() {
        if (TextUtils.isEmpty(mUnionJsonFileContent)) {
            mUnionJsonFileContent = readJsonFileContent(mContext, UNION_DOMAIN_CONFIG_FILE_NAME);
        }

        try {
            // Only the first element of the "domain" array is used. If the array is absent,
            // optJSONArray gives null and the chained call throws, which the catch turns into
            // null; an empty array gives null through optJSONObject(0).
            return  new JSONObject(mUnionJsonFileContent).optJSONArray("domain").optJSONObject(0);
        } catch (Exception e) {
            LogUtil.e("Union Domain Config is null,please check assets/sdk_switch_domain.json !!!");
            e.printStackTrace();
        }
        return null;
    }

    //读取硬编码的配置域名配置文件，默认读取assetsUtil
    private String readJsonFileContent(Context context, String fileName){
        // Failing here gives a getter called before init() a clear message instead of a failure
        // deeper in asset reading.
        if (context == null){
            throw new RuntimeException("Context must not null !!!");
        }
        return AssetsUtil.readAssetsFile(context, fileName);
    }

    /**
     * The holder class is initialised on the first call, so the instance is created lazily and
     * once, under the JVM's class-initialisation locking.
     */
    public static DomainConfigUtil getInstance() {
        return DomainConfigUtilHolder.INSTANCE;
    }

    public String get(String key) {
        synchronized (this) {
            return mMap.get(key);
        }
    }

    public String getAuthorize() {
        String authorize = get(AUTHORIZE);
        // Empty counts as a miss: a key absent from the file is cached as "" by optString, so
        // every later call parses the file again and still returns "".
        if (!TextUtils.isEmpty(authorize)) {
            return authorize;
        }
        // A null result means the file was unreadable or malformed; nothing is cached, so the next
        // call tries again.
        JSONObject jsonObject = parseHardCodeDomainConfig();
        if (jsonObject != null) {
            authorize = jsonObject.optString(AUTHORIZE);
            put(AUTHORIZE, authorize);
            return authorize;
        }
        LogUtil.e("Hard Code Domain Config getAuthorize is null,please check assets/dlhm_domain_config.json !!!");
        return "";
    }

    public String getCompanyId() {
        String companyId = get(COMPANY_ID);
        if (!TextUtils.isEmpty(companyId)) {
            return companyId;
        }
        JSONObject jsonObject = parseHardCodeDomainConfig();
        if (jsonObject != null) {
            companyId = jsonObject.optString(COMPANY_ID);
            put(COMPANY_ID, companyId);
            return companyId;
        }
        LogUtil.e("Hard Code Domain Config getCompanyId is null,please check assets/dlhm_domain_config.json !!!");
        return "";
    }

    public String getCompanyName() {
        String companyName = get(COMPANY_NAME);
        if (!TextUtils.isEmpty(companyName)) {
            return companyName;
        }
        JSONObject jsonObject = parseHardCodeDomainConfig();
        if (jsonObject != null) {
            companyName = jsonObject.optString(COMPANY_NAME);
            put(COMPANY_NAME, companyName);
            return companyName;
        }
        LogUtil.e("Hard Code Domain Config getCompanyName is null,please check assets/dlhm_domain_config.json !!!");
        return "";
    }

    public String getData() {
        String data = get(DATA);
        if (!TextUtils.isEmpty(data)) {
            return data;
        }
        JSONObject jsonObject = parseHardCodeDomainConfig();
        if (jsonObject != null) {
            data = jsonObject.optString(DATA);
            put(DATA, data);
            return data;
        }
        LogUtil.e("Hard Code Domain Config data is null,please check assets/dlhm_domain_config.json !!!");
        return "";
    }

    public String getElog() {
        String elog = get(ELOG);
        if (!TextUtils.isEmpty(elog)) {
            return elog;
        }
        JSONObject jsonObject = parseHardCodeDomainConfig();
        if (jsonObject != null) {
            elog = jsonObject.optString(ELOG);
            // Unlike the other getters, an empty elog falls back to a fixed default, so the cached
            // value is non-empty and later calls are served from the cache.
            if (TextUtils.isEmpty(elog)) {
                LogUtil.d("use default elog");
                elog = "https://elog.example";
            }
            put(ELOG, elog);
            return elog;
        }
        LogUtil.e("Hard Code Domain Config elog is null,please check assets/dlhm_domain_config.json !!!");
        return "";
    }

    public String getGame() {
        String game = get(GAME);
        if (!TextUtils.isEmpty(game)) {
            return game;
        }
        JSONObject jsonObject = parseHardCodeDomainConfig();
        if (jsonObject != null) {
            game = jsonObject.optString(GAME);
            put(GAME, game);
            return game;
        }
        LogUtil.e("Hard Code Domain Config getGame is null,please check assets/dlhm_domain_config.json !!!");
        return "";
    }

    public String getM() {
        String m = get(M);
        if (!TextUtils.isEmpty(m)) {
            return m;
        }
        JSONObject jsonObject = parseHardCodeDomainConfig();
        if (jsonObject != null) {
            m = jsonObject.optString(M);
            put(M, m);
            return m;
        }
        LogUtil.e("Hard Code Domain Config getM is null,please check assets/dlhm_domain_config.json !!!");
        return "";
    }

    public String getPay() {
        String pay = get(PAY);
        if (!TextUtils.isEmpty(pay)) {
            return pay;
        }
        JSONObject jsonObject = parseHardCodeDomainConfig();
        if (jsonObject != null) {
            pay = jsonObject.optString(PAY);
            put(PAY, pay);
            return pay;
        }
        LogUtil.e("Hard Code Domain Config getPay is null,please check assets/dlhm_domain_config.json !!!");
        return "";
    }

    /**
     * Derived from zeus, which comes from the union file, not the hard-coded one. If zeus is
     * empty, the result is "xiyou", and it is cached. Changing zeus later with put() does not
     * change the cached type. For example, a zeus URL containing "aidalan" gives "evdelix".
     */
    public String getSdkType() {
        String sdkType = get(SDK_TYPE);
        if (!TextUtils.isEmpty(sdkType)) {
            return sdkType;
        }
        // getZeus() may read the union file, so on an empty cache this throws if init() has not
        // yet set the context.
        if (getZeus().contains("aidalan")) {
            sdkType = "evdelix";
        } else {
            sdkType = "xiyou";
        }
        put(SDK_TYPE, sdkType);
        return sdkType;
    }

    public String getWebSocketIp() {
        String webSocketIp = get(WEB_SOCKET_IP);
        if (!TextUtils.isEmpty(webSocketIp)) {
            return webSocketIp;
        }
        JSONObject jsonObject = parseHardCodeDomainConfig();
        if (jsonObject != null) {
            webSocketIp = jsonObject.optString(WEB_SOCKET_IP);
            put(WEB_SOCKET_IP, webSocketIp);
            return webSocketIp;
        }
        LogUtil.e("Hard Code Domain Config getWebSocketIp is null,please check assets/dlhm_domain_config.json !!!");
        return "";
    }

    public String getZeus() {
        String zeus = get(ZEUS);
        if (!TextUtils.isEmpty(zeus)) {
            return zeus;
        }
        JSONObject jsonObject = parseUnionDomainConfig();
        if (jsonObject != null) {
            // The cache key is zeus, but the JSON field read from the first domain entry is url.
            zeus = jsonObject.optString("url");
            put(ZEUS, zeus);
            return zeus;
        }
        LogUtil.e("Union Domain Config getZeus is null,please check assets/sdk_switch_domain.json !!!");
        return "";
    }

    /**
     * The order matters. The union file is read first because getSdkType() needs zeus from it. The
     * call also caches sdk_type. The hard-coded file is preloaded only when the type is not
     * "evdelix"; otherwise it is read lazily by the first getter. The context is kept in the
     * singleton.
     */
    public void init(Context applicationContext) {
        LogUtil.w("Domain Config init");
        mContext = applicationContext;
        // Skipped when the text is already loaded, so repeated init() calls don't re-read the
        // asset; mContext is still replaced each time.
        if (TextUtils.isEmpty(mUnionJsonFileContent)){
            mUnionJsonFileContent = readJsonFileContent(applicationContext, UNION_DOMAIN_CONFIG_FILE_NAME);
        }
        // mContext is already set here, so getSdkType()'s getZeus() call parses the text just
        // loaded and caches both zeus and sdk_type.
        if (!"evdelix".equals(getSdkType())) {
            if (TextUtils.isEmpty(mHardCodeJsonFileContent)){
                mHardCodeJsonFileContent = readJsonFileContent(applicationContext, HARD_CODE_DOMAIN_CONFIG_FILE_NAME);
            }
        }
    }

    /**
     * Putting an empty string makes the next getter reload from the file, since empty is treated
     * as a miss.
     */
    public void put(String key, String value) {
        synchronized (this) {
            mMap.put(key, value);
        }
    }

    /**
     * Holds the single instance, created when getInstance() first touches this class.
     */
    private static class DomainConfigUtilHolder {
        private static final DomainConfigUtil INSTANCE = new DomainConfigUtil();
    }
}
