/*
 * Maintains a switchable list of alternative request domains. init loads the list saved from the
 * last response, or a bundled assets file when nothing is saved, then requests a fresh list from
 * the server. A successful response replaces the list and is persisted, except that a response
 * with the switch off leaves an existing list untouched. Both paths read a JSON object with a
 * boolean "switch" and a "domain" array of objects carrying "url" and an optional "host".
 */
package com.evdelix.union.dl_common.common;

import android.content.Context;
import android.text.TextUtils;

import com.evdelix.union.dl_common.bean.DomainBean;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.evdelix.union.dl_common.utils.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多域名控制
 */
public class SwitchDomainManager {

    /**
     * SharedPreferences key holding the last accepted server response as raw JSON text.
     */
    private static String EVDELIX_AGENT_DOMAIN_KEY = "evdelix_agent_domain_key";
    private static SwitchDomainManager sInstance;
    //域名是池是否开启，true开启，false关闭
    private boolean domainSwitch;
    private Context mContext;
    private ArrayList<DomainBean> domainList = new ArrayList<>();

    private SwitchDomainManager() {

    }

    /**
     * Created on first call and kept for the process lifetime. It also retains the Context passed
     * to init.
     */
    public static SwitchDomainManager getInstance() {
        if (sInstance == null) {
            sInstance = new SwitchDomainManager();
        }
        return sInstance;
    }

    /**
     * Returns the live list that init and its callback clear and refill, not a snapshot.
     */
    public ArrayList getDomain() {
        return domainList;
    }

    public void init(final Context context) {
        mContext = context;
        HashMap<String, Object> map = new HashMap<>();
        // The cache is parsed before the request, so the list is usable while the request is still
        // pending.
        initCacheDomain(context);
        RequestManager.request(UnionUrl.MULTIPLE_DOMAIN, map, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                if (data != null) {
                    try {
                        JSONArray domains = data.optJSONArray("domain");
                        domainSwitch = data.optBoolean("switch");
                        // With the switch off and a list already loaded, the response is ignored
                        // entirely: the list is kept and nothing is saved. The switch flag itself
                        // has already been updated to false.
                        if (domainList.size() > 0 && !domainSwitch) {
                            return;
                        }
                        domainList.clear();
                        for (int i = 0; i < domains.length(); i++) {
                            DomainBean bean = new DomainBean();
                            JSONObject domain = domains.getJSONObject(i);
                            bean.setUrl(domain.optString("url"));
                            // Host is set only when the entry has a "host" key. Otherwise the
                            // bean keeps its default host.
                            if (domain.has("host")) {
                                bean.setHost(domain.optString("host"));
                            }
                            domainList.add(bean);
                        }
                        LogUtil.d("保存的域名:" + data.toString());
                        // The whole response is saved, so the next initCacheDomain parses it with
                        // the same field names.
                        SPUtil.putString(context, EVDELIX_AGENT_DOMAIN_KEY, data.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                LogUtil.d("reportRoleData " + msg);
            }
        });
    }

    /**
     * The saved response takes priority, and the assets file is only a fallback. Parse errors are
     * printed, and the switch and list keep whatever was set before the failure.
     */
    public void initCacheDomain(final Context context) {
        String domains = SPUtil.getString(context, EVDELIX_AGENT_DOMAIN_KEY);
        if (TextUtils.isEmpty(domains)) {
            //如果缓存没有域名 从assets初始化
            domains = AssetsUtil.readAssetsFile(context, "sdk_switch_domain.json");
            LogUtil.d("initCacheDomain with assets");
        }
        try {
            JSONObject data = new JSONObject(domains);
            JSONArray domainArr = data.optJSONArray("domain");
            domainSwitch = data.optBoolean("switch");
            // Cleared before refilling, so repeated calls replace the list rather than append to
            // it.
            domainList.clear();
            for (int i = 0; i < domainArr.length(); i++) {
                DomainBean bean = new DomainBean();
                JSONObject domain = domainArr.getJSONObject(i);
                bean.setUrl(domain.optString("url"));
                if (domain.has("host")) {
                    bean.setHost(domain.optString("host"));
                }
                domainList.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("读取备用域名： " + domains);
    }

    public boolean isEvdelixDomainSwitch() {
        return domainSwitch;
    }
}
