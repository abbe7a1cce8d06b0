/*
 * Gates the splash behind a user-agreement step: when the splash times out, a stored flag decides
 * whether to fetch agreement text from the server and show a dialog, or to continue at once
 * through onTimeout. The successful response is kept in contentObject, and the dialog builders
 * read it, so they must only run after the request succeeds. Accepting stores flags so later
 * launches skip the step, then continues. Refusing opens a confirmation that either rebuilds the
 * agreement dialog or ends the process. Subclasses open the links through jumpToBrowser.
 */
package com.evdelix.dl_assembly.splash;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdelix.dl_assembly.AgentResUtils;
import com.evdelix.dl_assembly.BaseSplashActivity;
import com.evdelix.union.dl_base.utils.XmlUtils;
import com.evdelix.union.dl_common.common.UnionUrl;
import com.evdelix.union.dl_common.network.NetworkClient;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.DimensionUtil;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.evdelix.union.dl_common.utils.PreferenceUtil;

import org.json.JSONObject;

public abstract class BaseAgreeSplashActivity extends BaseSplashActivity {

    /**
     * Preference key read with a default of true, so a first launch counts as not yet agreed;
     * agreeAndFinish sets it false. Stored values depend on this exact string.
     */
    private static final String IS_SHOW_AGREEMENT = "is_show_argeement";
    /**
     * Public preference keys under which showAgreementDialog saves the URLs it settled on, so
     * other code can read them through PreferenceUtil.
     */
    public static final String USERAGREEMENT_URL = "sdk_dlhm_user_agreement_url";
    public static final String PRIVATE_URL = "sdk_dlhm_private_url";
    /**
     * Preference key set true on acceptance; this class only writes it.
     */
    private String CHECKED_EVDELIX_AGREEMENT = "checked_evdelix_agreement";
    /**
     * The "content" object of the last response with ret 1; it stays null until then.
     */
    private JSONObject contentObject;
    private String mPrivateUrl;
    private String mUserAgreementUrl;
    /**
     * The current agreement dialog. It is replaced each time showAgreementDialog runs, and
     * agreeAndFinish dismisses it.
     */
    protected Dialog mRootDialog;
    protected CheckBox mCheckAgree;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so retries posted here
     * run on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Left empty so back presses are ignored and the splash cannot be left without choosing.
     */
    @Override
    public void onBackPressed() {


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * splash超时，请求协议弹框数据
     */
    @Override
    protected void onSplashTimeOut() {
        LogUtil.d("onSplashTimeOut start");
        // True, or no stored value, means fetch and show the agreement; false goes straight on.
        if (PreferenceUtil.getBoolean(this, IS_SHOW_AGREEMENT, true)) {
            requestAgreement();
        } else {
            onTimeout();
        }

    }

    /**
     * 获取隐私政策内容
     */
    private void requestAgreement() {
        try {
            // The game id comes from the manifest meta-data DL_APPID. For an id of 1234 the path
            // becomes PRIVATE_RULES?game[game_id]=1234&verify[sdk_type]=AGENT_SDK_TYPE; an empty
            // id leaves out the game part.
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Object appId = applicationInfo.metaData.get("DL_APPID");
            String game_id = appId == null ? "" : String.valueOf(appId);
            String path = UnionUrl.PRIVATE_RULES + "?";
            if (!TextUtils.isEmpty(game_id)) {
                path += "game[game_id]=" + applicationInfo.metaData.get("DL_APPID") + "&";
            }
            path += "verify[sdk_type]=" + UnionUrl.AGENT_SDK_TYPE;
            LogUtil.d("requestAgreement path==>" + path);
            NetworkClient.getInstance().get(path, new HttpCallback() {

                @Override
                public void onFail(int code, String msg) {
                    LogUtil.d("requestAgreement onFail==>" + code + " error：" + msg);
                    // Any failure retries after 1000 ms, with no cap on attempts, so the splash
                    // waits here until a response arrives or the activity is destroyed.
                    if (isDestroyed()) {
                        return;
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestAgreement();
                        }
                    }, 1000);
                }

                @Override
                public void onSuccess(Object response) {
                    LogUtil.d("requestAgreement onSuccess==>" + response);
                    JSONObject jsonObject = (JSONObject) response;
                    int ret = jsonObject.optInt("ret");
                    // Only ret 1 shows the dialog; any other value continues without storing
                    // flags, so the next launch asks the server again.
                    if (ret == 1) {
                        contentObject = jsonObject.optJSONObject("content");
                        showAgreementDialog();
                    } else {
                        onTimeout();
                    }
                }
            });

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹出协议弹框
     */
    private void showAgreementDialog() {
        boolean showPermission = XmlUtils.getBooleanValue(this, "SHOW_PERMISSION_HINT", false);
        boolean useLocalUrl = XmlUtils.getBooleanValue(this, "USRE_LOCAL_URL");
        String localPrivateUrl = XmlUtils.getStringValue(this, "PRIVATE_URL");
        String localUserUrl = XmlUtils.getStringValue(this, "USER_AGREEMENT_URL");
        mPrivateUrl = contentObject.optString("url");
        mUserAgreementUrl = contentObject.optString("user_agreement_url");
        // Local URLs replace the server's only when the flag is on and both local values are
        // non-empty; a single local URL is ignored.
        if (useLocalUrl && !TextUtils.isEmpty(localUserUrl) && !TextUtils.isEmpty(localPrivateUrl)) {
            LogUtil.d("用本地的地址");
            mPrivateUrl = localPrivateUrl;
            mUserAgreementUrl = localUserUrl;
        }
        // An empty or "0" value for either URL skips the dialog and continues without storing
        // flags, so the request repeats on the next launch.
        if (TextUtils.isEmpty(mPrivateUrl) || mPrivateUrl.equals("0") || TextUtils.isEmpty(mUserAgreementUrl) || mUserAgreementUrl.equals("0")) {
            onTimeout();
            return;
        }

        String title = contentObject.optString("title");
        String comment = contentObject.optString("comment");
        String permissionHint = contentObject.optString("permission_hint");
        String permissionContent = contentObject.optString("permission_content");
        mRootDialog = createDialog("dl_activity_user_agreement");
        TextView tvTitle = mRootDialog.findViewById(AgentResUtils.getViewId(this, "darkhorse_tv_title"));
        tvTitle.setText(title);
        TextView tvTips = mRootDialog.findViewById(AgentResUtils.getViewId(this, "darkhorse_tv_tips"));
        PreferenceUtil.putString(this, PRIVATE_URL, mPrivateUrl);
        PreferenceUtil.putString(this, USERAGREEMENT_URL, mUserAgreementUrl);

        // Builds the tip line, for example "点击查看" followed by the agreement label, with links on
        // the labels.
        setAgreementTips("点击查看", tvTips, mPrivateUrl, mUserAgreementUrl);
        TextView tvContent = mRootDialog.findViewById(AgentResUtils.getViewId(this, "darkhorse_tv_content"));
        tvContent.setText(comment);
        // The permission section stays hidden unless the config flag is on and both permission
        // texts are non-empty.
        if (showPermission && !TextUtils.isEmpty(permissionContent) && !TextUtils.isEmpty(permissionHint)) {
            mRootDialog.findViewById(AgentResUtils.getViewId(this, "dk_ll_splash_permission")).setVisibility(View.VISIBLE);
            TextView tvPermissionTitle = mRootDialog.findViewById(AgentResUtils.getViewId(this, "dk_tv_splash_permission_title"));
            tvPermissionTitle.setText(permissionHint);
            TextView tvPermissionContent = mRootDialog.findViewById(AgentResUtils.getViewId(this, "dk_tv_splash_permission_content"));
            tvPermissionContent.setText(permissionContent);
            // Only in the three landscape orientations is the content area fixed at 260dp high,
            // leaving room for the permission section.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                View contentLayout = mRootDialog.findViewById(AgentResUtils.getViewId(this, "ll_splash_content"));
                ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutParams);
                params.height = DimensionUtil.dp2px(this, 260);
                contentLayout.setLayoutParams(params);
            }

        }

        mCheckAgree = mRootDialog.findViewById(AgentResUtils.getViewId(this, "drakhorse_cb_agree"));
        // Refuse closes this dialog and asks for confirmation instead of exiting at once.
        mRootDialog.findViewById(AgentResUtils.getViewId(this, "darkhorse_tv_refuse")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {  //点击另一种选择
                mRootDialog.dismiss();
                showSureDialog();
            }
        });
        mRootDialog.findViewById(AgentResUtils.getViewId(this, "darkhorse_tv_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { //点击接受
                // An unticked box opens a reminder dialog, whose agree button accepts without the
                // box being ticked.
                if (mCheckAgree.isChecked()) { //已勾选协议
                    agreeAndFinish();
                } else {//没有打钩协议 弹协议弹框
                    showCheckAgreeDialog();
                }
            }
        });
        // Together with the empty onBackPressed, this prevents leaving the dialog without a
        // choice.
        mRootDialog.setCancelable(false);
        LogUtil.e("dialogdialog show");
        // Skipped while the activity is finishing, where showing a dialog would have no window to
        // attach to.
        if (!isFinishing() && !mRootDialog.isShowing()) {
            mRootDialog.show();
        }
    }

    /**
     * 协议弹窗，没有勾选直接点确定，弹出未同意协议提示
     */
    private void showCheckAgreeDialog() {
        // Reminder dialog. Unlike the others it is cancelable, and cancelling or dismissing it
        // leaves the agreement dialog shown.
        final Dialog dialog = createDialog("dl_check_dialog_agreement");
        TextView tv = dialog.findViewById(AgentResUtils.getViewId(this, "dl_agent_check_hint_content"));
        setAgreementTips("请先阅读并同意", tv, mPrivateUrl, mUserAgreementUrl);
        dialog.findViewById(AgentResUtils.getViewId(this, "dl_agent_agree_tv_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击另一种选择
                dialog.dismiss();
            }
        });
        dialog.findViewById(AgentResUtils.getViewId(this, "dl_agent_agree_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                agreeAndFinish();
            }
        });
        dialog.show();
    }

    /**
     * 点击　另一种选择　弹出确认退出
     */
    private void showSureDialog() {
        // Non-cancelable confirmation reached from refuse; it offers going back or ending the
        // process.
        final Dialog dialog = createDialog("dl_sure_user_agreement");
        dialog.findViewById(AgentResUtils.getViewId(this, "dl_agent_agree_tv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击回退到协议弹窗
                dialog.dismiss();
                // Rebuilds the agreement dialog from the stored contentObject without a new
                // request. The views are fresh, so an earlier tick is not carried over.
                showAgreementDialog();
            }
        });
        dialog.findViewById(AgentResUtils.getViewId(this, "dl_agent_agree_refuse")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                killSelf();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 同意接受协议
     */
    private void agreeAndFinish() {
        // Flags are saved before continuing, so the next onSplashTimeOut skips the request
        // entirely.
        PreferenceUtil.putBoolean(BaseAgreeSplashActivity.this, IS_SHOW_AGREEMENT, false);
        PreferenceUtil.putBoolean(BaseAgreeSplashActivity.this, CHECKED_EVDELIX_AGREEMENT, true);
        // When called from the reminder dialog, the agreement dialog is still open, so it is
        // closed here.
        mRootDialog.dismiss();
        onTimeout();
    }

    /**
     * 形成＂带链接＂文字
     */
    private void setAgreementTips(String prefixStr, TextView tips, final String privateUrl, final String userAgreementUrl) {
        // Span offsets come from label lengths. With a 4-char prefix and two 3-char labels, the
        // tip is 11 chars, the agreement span covers [4,7) and the privacy span covers [8,11); the
        // +1 skips the one-char "和" between them.
        String click_agreement = contentObject.optString("click_agreement");
        String click_private = contentObject.optString("click_private");
        String tip = prefixStr + click_agreement;
        if (!TextUtils.isEmpty(click_private)) {
            tip += "和" + click_private;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(tip);
        // The first span opens userAgreementUrl and the second opens privateUrl, the privacy link,
        // so keep the argument order.
        ssb.setSpan(new ClickableSpanImpl(this, userAgreementUrl, new ClickCallback() {
                    @Override
                    public void onClick() {
                        jumpToBrowser(BaseAgreeSplashActivity.this, userAgreementUrl);
                    }
                }), prefixStr.length(),
                prefixStr.length() + click_agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!TextUtils.isEmpty(click_private)) {
            ssb.setSpan(new ClickableSpanImpl(this, privateUrl, new ClickCallback() {
                        @Override
                        public void onClick() {
                            jumpToBrowser(BaseAgreeSplashActivity.this, privateUrl);

                        }
                    }), prefixStr.length() + click_agreement.length() + 1,
                    prefixStr.length() + click_agreement.length() + click_private.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        tips.setText(ssb);
        // LinkMovementMethod makes the spans clickable, and the transparent highlight hides the
        // press colour.
        tips.setMovementMethod(LinkMovementMethod.getInstance());
        tips.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }


    /**
     * 创建弹框
     */
    private Dialog createDialog(String dialogLayoutName) {
        // Every dialog here shares this style and differs only by layout name.
        Dialog dialog = new Dialog(this, AgentResUtils.getStyleId(this, "dl_agent_sure_dialog"));
        dialog.setContentView(AgentResUtils.getLayoutId(this, dialogLayoutName));

        return dialog;
    }

    /**
     * 退出当前进程
     */
    private void killSelf() {
        // Finishes, then kills the process; nothing after these calls runs.
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * A span that forwards clicks to its callback and draws in the dl_agent_common_theme colour
     * resource.
     */
    private static class ClickableSpanImpl extends ClickableSpan {
        private ClickCallback mCallback;
        private String mUrl;
        private Context mContext;

        public ClickableSpanImpl(Context context, String url, ClickCallback callback) {
            mContext = context;

            mUrl = url;
            mCallback = callback;
        }

        @Override
        public void onClick(View widget) {
            if (mCallback != null) {
                mCallback.onClick();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The colour id is looked up by name in the app's own package on every draw.
            int linkColorId = mContext.getResources().getIdentifier("dl_agent_common_theme", "color", mContext.getPackageName());
            ds.setColor(mContext.getResources().getColor(linkColorId));

        }

    }

    /**
     * Click hook called by ClickableSpanImpl; setAgreementTips passes callbacks that call
     * jumpToBrowser with the matching URL.
     */
    private interface ClickCallback {
        void onClick();
    }

    /**
     * 由子类实现打开协议链接
     */
    protected abstract void jumpToBrowser(Context context, String url);
}
