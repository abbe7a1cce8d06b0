/*
 * STAND-IN for the DlhmUnionSdk channel SDK (com.seldalor.sdk.DlhmUnionSdk), which is not to be
 * had here: a plain sign-in and billing stand-in for the template channel.
 * - sign-in: one local account per install (kept in SharedPreferences), a fresh authorize code per
 *   sign-in; the union server's answer (onLoginResponse) binds the access token to that account.
 * - billing answers UNPAID; only a test's own call (approveNextPay) lets the next valid order pass.
 * - real name: the age is worked out from the identity number that was entered (setIdentityNumber).
 * - exit shows the SDK's own confirm dialog; "退出游戏" reports onExitGame.
 */
package com.seldalor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.seldalor.sdk.api.UnionLoginResponse;
import com.seldalor.sdk.api.UnionPayInfo;
import com.seldalor.sdk.api.UnionSdkCallback;
import com.seldalor.sdk.api.UnionUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class DlhmUnionSdk {
    private static DlhmUnionSdk sInstance;

    private Activity activity;
    private UnionSdkCallback callback;
    private boolean inited;
    private String userId;
    private String accessToken;
    private boolean approveNextPay;
    private String identityNumber;
    private UnionPayInfo lastPayInfo;
    private String[] lastMiniGameParams;
    private final List<JSONObject> uploadedUserData = new ArrayList<>();

    public static synchronized DlhmUnionSdk getInstance() {
        if (sInstance == null) {
            sInstance = new DlhmUnionSdk();
        }
        return sInstance;
    }

    /** A fresh SDK state (tests: the singleton outlives a test). */
    public static synchronized void reset() {
        sInstance = null;
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    public void init(UnionSdkCallback callback) {
        this.callback = callback;
        if (activity == null || activity.isFinishing()) {
            inited = false;
            callback.onInitResult(false, "no running activity");
            return;
        }
        inited = true;
        callback.onInitResult(true, "");
    }

    public void login() {
        if (!inited) {
            if (callback != null) {
                callback.onLoginResult(false, "sdk not init", null);
            }
            return;
        }
        SharedPreferences sp = activity.getSharedPreferences("dlhm_standin_account", Context.MODE_PRIVATE);
        String account = sp.getString("user_id", "");
        if (TextUtils.isEmpty(account)) {
            account = "dlhm" + Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000000L);
            sp.edit().putString("user_id", account).commit();
        }
        userId = account;
        accessToken = null;
        callback.onLoginResult(true, "", new UnionLoginResponse(UUID.randomUUID().toString().replace("-", ""), userId));
    }

    /** The union server's login answer: the token counts only for the signed-in account. */
    public void onLoginResponse(UnionUserInfo info) {
        if (userId != null && userId.equals(info.getUnion_user_id())) {
            accessToken = info.getAccess_token();
        }
    }

    public void logout() {
        if (userId == null) {
            return;
        }
        userId = null;
        accessToken = null;
        callback.onLogoutResult();
    }

    /** A test's own call: the next valid order is paid. */
    public void approveNextPay() {
        approveNextPay = true;
    }

    public void pay(UnionPayInfo info) {
        lastPayInfo = info;
        String error = null;
        if (!inited || userId == null) {
            error = "not signed in";
        } else if (TextUtils.isEmpty(accessToken) || !accessToken.equals(info.getAccess_token())) {
            error = "bad access_token";
        } else if (TextUtils.isEmpty(info.getOut_trade_no()) || info.getTotal_charge() <= 0) {
            error = "bad order";
        } else if (!approveNextPay) {
            error = "unpaid";
        }
        approveNextPay = false;
        callback.onPayResult(error == null, error == null ? "" : error);
    }

    public UnionPayInfo getLastPayInfo() {
        return lastPayInfo;
    }

    public void uploadUserData(JSONObject data) {
        uploadedUserData.add(data);
    }

    public List<JSONObject> getUploadedUserData() {
        return uploadedUserData;
    }

    /** The identity number the player entered for real-name checks (18 digits, birth date at 6..13). */
    public void setIdentityNumber(String identityNumber) {
        this.identityNumber = identityNumber;
    }

    public void openRealName() {
        JSONObject ext = new JSONObject();
        boolean ok = identityNumber != null && identityNumber.matches("\\d{17}[\\dXx]");
        if (ok) {
            int year = Integer.parseInt(identityNumber.substring(6, 10));
            int monthDay = Integer.parseInt(identityNumber.substring(10, 14));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - year;
            if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < monthDay) {
                age--;
            }
            try {
                ext.put("age", age);
            } catch (JSONException e) {
                ok = false;
            }
        }
        callback.onRealNameResult(ok, ext.toString());
    }

    public void handleExtraEvent(Activity activity, String eventType, String[] eventParams) {
        if ("openMiniGame".equals(eventType)) {
            lastMiniGameParams = eventParams;
            boolean ok = inited && eventParams != null && eventParams.length > 0 && eventParams[0] != null;
            callback.onOpenMiniGameResult(ok ? 0 : -1);
        }
    }

    public String[] getLastMiniGameParams() {
        return lastMiniGameParams;
    }

    public void exit() {
        new AlertDialog.Builder(activity)
                .setMessage("确定要退出游戏吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitGame();
                    }
                })
                .show();
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
        activity = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
