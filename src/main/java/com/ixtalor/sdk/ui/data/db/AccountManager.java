package com.ixtalor.sdk.ui.data.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.KeyValue;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.ui.auth.AuthType;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 登录账号与小号的本地保存（SharedPreferences 中的 JSON）
 */
public class AccountManager {

    private static final String NAME = "xt_sdk_account";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_SECONDARY_ACCOUNT = "secondary_account";

    private static volatile AccountManager manager;

    private AccountManager() {
    }

    public static AccountManager with() {
        if (manager == null) {
            synchronized (AccountManager.class) {
                if (manager == null) {
                    manager = new AccountManager();
                }
            }
        }
        return manager;
    }

    private SharedPreferences preferences() {
        return ApplicationWrapper.context().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private JSONObject read(String key) {
        String value = preferences().getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            LogHelper.e("账号数据损坏：" + key);
            return null;
        }
    }

    /**
     * 当前登录账号，未登录时为 null
     */
    public synchronized Account getAccount() {
        JSONObject object = read(KEY_ACCOUNT);
        return object != null ? Account.fromJson(object) : null;
    }

    /**
     * 保存登录账号
     */
    public synchronized void save(Account account, String username, AuthType authType, Callback.Callable<Boolean> callable) {
        boolean saved;
        try {
            account.setUsername(username);
            account.setAuthType(authType.name());
            saved = preferences().edit().putString(KEY_ACCOUNT, account.toJson().toString()).commit();
        } catch (JSONException e) {
            saved = false;
        }
        if (callable != null) {
            callable.call(saved);
        }
    }

    /**
     * 修改当前账号的字段，键为保存的列名（real_name、id_card、pi 等）
     */
    public synchronized void modifyAccount(KeyValue... values) {
        JSONObject object = read(KEY_ACCOUNT);
        if (object == null) {
            return;
        }
        try {
            for (KeyValue value : values) {
                object.put(value.key, value.value);
            }
            preferences().edit().putString(KEY_ACCOUNT, object.toString()).commit();
        } catch (JSONException e) {
            LogHelper.e("修改账号失败：" + e.getMessage());
        }
    }

    public synchronized void clearAccount() {
        preferences().edit().remove(KEY_ACCOUNT).commit();
    }

    /**
     * 当前小号，未切换过小号时为 null
     */
    public synchronized SecondaryAccountLoginResult getSecondaryAccount() {
        JSONObject object = read(KEY_SECONDARY_ACCOUNT);
        return object != null ? SecondaryAccountLoginResult.fromJson(object) : null;
    }

    public void saveSecondaryAccount(SecondaryAccountLoginResult result, OnConsumer<SecondaryAccountLoginResult> consumer) {
        synchronized (this) {
            try {
                preferences().edit().putString(KEY_SECONDARY_ACCOUNT, result.toJson().toString()).commit();
            } catch (JSONException e) {
                LogHelper.e("保存小号失败：" + e.getMessage());
                return;
            }
        }
        if (consumer != null) {
            consumer.accept(result);
        }
    }

    public synchronized void clearSecondaryAccount() {
        preferences().edit().remove(KEY_SECONDARY_ACCOUNT).commit();
    }

    /**
     * 账号Token（请求接口使用）
     */
    public String getToken() {
        Account account = getAccount();
        return account != null ? nonNull(account.getToken()) : "";
    }

    /**
     * 游戏用户ID：已切换小号时为小号ID，否则为账号的默认游戏用户ID
     */
    public String getUid() {
        SecondaryAccountLoginResult secondary = getSecondaryAccount();
        if (secondary != null) {
            return nonNull(secondary.getUid());
        }
        Account account = getAccount();
        return account != null ? nonNull(account.getUid()) : "";
    }

    /**
     * 游戏用户Token：已切换小号时为小号Token，否则为账号的默认游戏用户Token
     */
    public String getUserPlayToken() {
        SecondaryAccountLoginResult secondary = getSecondaryAccount();
        if (secondary != null) {
            return nonNull(secondary.getUserPlayToken());
        }
        Account account = getAccount();
        return account != null ? nonNull(account.getUserPlayToken()) : "";
    }

    public String getNickname() {
        Account account = getAccount();
        return account != null ? nonNull(account.getNickname()) : "";
    }

    public String getRealName() {
        Account account = getAccount();
        return account != null ? nonNull(account.getRealName()) : "";
    }

    public String getIdCard() {
        Account account = getAccount();
        return account != null ? nonNull(account.getIdCard()) : "";
    }

    private static String nonNull(String value) {
        return value != null ? value : "";
    }
}
