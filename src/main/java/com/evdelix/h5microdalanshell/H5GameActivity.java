/*
 * Hosts an HTML5 game in a web view behind a channel SDK, taking the app from launch through SDK
 * init, login and page load. onCreate sets a full-screen window, resolves layout and views by
 * resource name, starts crash reporting, loads the background and login button images from assets
 * and registers a local broadcast receiver. It then picks the web engine: X5 when DeviceUtil
 * forces it, either directly or from a server answer, and only then runs the channel init. A
 * successful init fetches the game URL, a successful login stores uid and session id, and
 * createWebView loads the URL with game, channel and account query parameters. A logout callback
 * or broadcast returns to the login screen, an "x5_init" broadcast retries web view creation, and
 * every exit path ends the process.
 */
package com.evdelix.h5microdalanshell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evdelix.dl_assembly.ScreenUtils;
import com.evdelix.h5microdalanshell.gamedif.GameDifCreator;
import com.evdelix.h5microdalanshell.gamedif.IGameDifCompatible;
import com.evdelix.h5microdalanshell.utils.AndroidBug5497Workaround;
import com.evdelix.h5microdalanshell.utils.DeviceUtil;
import com.evdelix.h5microdalanshell.utils.HttpHelper;
import com.evdelix.h5microdalanshell.utils.UiUtils;
import com.evdelix.h5microdalanshell.utils.X5Util;
import com.evdelix.h5microdalanshell.utils.XmlUtil;
import com.evdelix.h5microdalanshell.webview.IWebView;
import com.evdelix.h5microdalanshell.webview.impl.SystemGameWebview;
import com.evdelix.h5microdalanshell.webview.impl.X5GameWebview;
import com.evdelix.union.dl_base.adapter.ActionListenerAdapter;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.common.SwitchDomainManager;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class H5GameActivity extends Activity {

    private RelativeLayout mRootView;

    /**
     * Null until createWebView builds one after a successful login; all lifecycle callbacks check
     * for null before touching it.
     */
    private IWebView mWebView;

    private ImageView mImgBg;
    private Button mBtnLogin;

    /**
     * Set only when the game URL request succeeds, possibly rewritten by appendCutScreenParams;
     * while it is empty the login button does nothing.
     */
    private String mGameUrl;

    /**
     * Created in onCreate and used only to rewrite the game URL when the full-screen notch flag is
     * on.
     */
    public IGameDifCompatible iGameDifCompatible;

    /**
     * Decides which web view createWebView builds; every path of requestUseX5Mobile sets it before
     * calling initSdk.
     */
    private boolean isForceUseX5;

    /**
     * Filled from the login result with optString, so a missing key gives an empty string rather
     * than null.
     */
    private String mUid;

    /**
     * createWebView refuses to build a web view only when both this and mUid are empty; the value
     * is URI-encoded into the game URL and masked in logs.
     */
    private String mSessionId;

    /**
     * Kept so onDestroy can unregister the same instance.
     */
    private MyBroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Applied before setContentView and again on every focus gain.
        fullScreen();
        // The layout id is looked up by name at runtime; getIdentifier returns 0 when no resource
        // has that name.
        setContentView(findIdByName("mic_evdelix_activity_main", "layout"));
        initBuglySdk();
        AndroidBug5497Workaround.assistActivity(this);
        iGameDifCompatible = GameDifCreator.createGameDif(this);

        mImgBg = findViewByName("mir_img_bg");
        mBtnLogin = findViewByName("iv_login");
        mRootView = findViewByName("mir_rl_root_view");

        // Taps are ignored until the game URL request has succeeded.
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(mGameUrl)) {
                    login();
                }
            }
        });

        // If the asset can't be read the error is only printed and the image view keeps whatever
        // the layout gave it.
        try {
            InputStream is = getAssets().open("evdelix_chameleon/chameleon_login_bg_0.png");
            Drawable drawable = Drawable.createFromStream(is, null);
            is.close();
            mImgBg.setImageDrawable(drawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
        registerReceiver();
        requestUseX5Mobile();
        setBtLoginImage();
    }

    private void registerReceiver() {
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("x5_init");
        intentFilter.addAction("logout_action");
        intentFilter.addAction("page_finish");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * With a forced X5 decision from a null config, X5 loads and init starts with no network call.
     * Otherwise the server answer goes through the same check, and initSdk runs on success and on
     * failure, so a failed request leaves isForceUseX5 false and the system web view is used.
     */
    private void requestUseX5Mobile() {
        isForceUseX5 = DeviceUtil.isForceUseX5(null);
        LogUtil.d("isForceUseX5==>" + isForceUseX5);
        if (isForceUseX5) {
            X5Util.loadX5(H5GameActivity.this);
            initSdk();
        } else {
            HttpHelper.requestUseX5Mobile(this, new HttpCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    isForceUseX5 = DeviceUtil.isForceUseX5(jsonObject);
                    LogUtil.d("isForceUseX5==>" + isForceUseX5);
                    if (isForceUseX5) {
                        X5Util.loadX5(H5GameActivity.this);
                    }
                    initSdk();
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    initSdk();
                }
            });
        }
    }



    /**
     * Replaces the button background with an asset image and clears its text; on IOException the
     * button keeps its layout look.
     */
    private void setBtLoginImage() {
        try {
            InputStream is = this.getAssets().open("evdelix_chameleon/chameleon_login_bt_bg.png");
            Drawable bgDrawable = Drawable.createFromStream(is, null);
            is.close();
            mBtnLogin.setBackground(bgDrawable);
            mBtnLogin.setText("");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * ChannelInterface.onCreate is called before init. SwitchDomainManager is set up whatever the
     * status; status 0 moves on to fetching the game URL, any other status shows the blocking
     * init-failure dialog with an empty message.
     */
    private void initSdk() {
        ChannelInterface.onCreate(this);
        ChannelInterface.init(this, true, new IDispatcherCb() {
            @Override
            public void onFinished(int status, JSONObject data) {
                SwitchDomainManager.getInstance().init(H5GameActivity.this);
                LogUtil.d("init：" + status);
                if (status == 0) {
                    LogUtil.d("初始化成功");
                    requestGameUrl();
                } else {
                    LogUtil.d("初始化失败");
                    initFail("");
                }
            }
        });
    }

    private void fullScreen() {
        adapterCutFullScreen();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Full screen is reapplied each time the window regains focus, on KitKat and later only.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            fullScreen();
        }
    }

    @Override
    protected void onStart() {
        LogUtil.d("onStart");
        super.onStart();
        ChannelInterface.onStart(this);
    }

    @Override
    protected void onResume() {
        LogUtil.d("mH5GameWebview onResume");
        super.onResume();
        ChannelInterface.onResume(this);
        if (mWebView != null) {
            mWebView.onResume();
            // The page is told about focus through its kgFocus JavaScript function, paired with
            // kgBlur in onPause.
            mWebView.requestUrl("javascript:kgFocus()");
        }
    }

    @Override
    protected void onPause() {
        LogUtil.d("mH5GameWebview onPause");
        super.onPause();
        ChannelInterface.onPause(this);
        if (mWebView != null) {
            mWebView.onPause();
            mWebView.requestUrl("javascript:kgBlur()");
        }
    }

    @Override
    protected void onStop() {
        LogUtil.d("onStop");
        super.onStop();
        ChannelInterface.onStop(this);
    }

    @Override
    protected void onRestart() {
        LogUtil.d("onRestart");
        super.onRestart();
        ChannelInterface.onRestart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.d("onNewIntent");
        super.onNewIntent(intent);
        ChannelInterface.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        ChannelInterface.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(" onDestroy");
        // Any progress dialog left open by login is dismissed before the activity is torn down.
        UiUtils.hideProgressDialog();
        super.onDestroy();
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(H5GameActivity.this).unregisterReceiver(broadcastReceiver);
        }
        ChannelInterface.onDestroy(this);
        if (mWebView != null) {
            mWebView.onDestroy();
        }
        // After unregistering the receiver and destroying the channel SDK and web view, the whole
        // process ends here.
        System.exit(0);
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path in this class (exit dialog, init-failure dialog, channel exit) calls
        // finish, so each one ends the process right after finishing.
        System.exit(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ChannelInterface.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the activity directly; the channel SDK
        // decides. Status 25 means the channel showed its own exit UI; its result's "content"
        // defaults to 33 when absent, and only another value finishes, e.g. 34 finishes while a
        // missing key keeps playing. Status 26 shows this class's dialog; any other status is
        // ignored.
        ChannelInterface.exit(this, new IDispatcherCb() {
            @Override
            public void onFinished(int status, JSONObject result) {
                switch (status) {
                    // the channel shows its own exit UI
                    case 25:
                        LogUtil.d("channel has exit ui");
                        if (result.optInt("content", 33) != 33){
                            finish();
                        }
                        break;
                    // the channel has no exit UI, show our own dialog
                    case 26:
                        LogUtil.d("channel has not exit ui");
                        showExitDialog();
                        break;
                }
            }
        });
    }

    /**
     * Loading about:blank stops the old game page before the web view is hidden. The web view
     * object is kept, so the next successful login reaches createWebView's early branch and only
     * reloads the URL.
     */
    public void reLogin() {
        LogUtil.d("H5GameActivity reLogin");
        if (mWebView != null) {
            mWebView.requestUrl("about:blank");
            mWebView.getWebView().setVisibility(View.GONE);
        }
        mImgBg.setVisibility(View.VISIBLE);
        mBtnLogin.setVisibility(View.VISIBLE);
        login();
    }

    /**
     * The positive button only dismisses; the negative one finishes, which ends the process.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(this).setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).setMessage("确定要退出游戏吗?").create().show();
    }

    /**
     * 请求h5游戏地址，请求成功后进行登录
     */
    private void requestGameUrl() {
        // On success the URL is stored (with any notch rewrite) and login starts at once; on
        // failure the server message goes to initFail.
        HttpHelper.requestGameUrl(this, new HttpCallback<String>() {
            @Override
            public void onSuccess(String url) {
                mGameUrl = appendCutScreenParams(url);
                login();
            }

            @Override
            public void onFail(int errorCode, String msg) {
                initFail(msg);
            }
        });
    }

    /**
     * 初始化失败
     *
     * @param msg 失败信息
     */
    private void initFail(String msg) {
        // The dialog can't be cancelled, so its exit button, which finishes and ends the process,
        // is the only way out.
        Toast.makeText(this, "初始化失败：" + msg, Toast.LENGTH_SHORT).show();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("提示");
        builder.setMessage("初始化失败");
        builder.setCancelable(false);
        builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).create().show();
    }


    /**
     * Also reached from the "x5_init" broadcast, so login and X5 readiness may arrive in either
     * order. If X5 is chosen but not yet initialized, mWebView stays null and the method returns;
     * if login hasn't filled uid or session id it returns too. Whichever event comes last builds
     * the view.
     */
    private void createWebView() {
        if (mWebView != null) {
            startGameUrl();
            return;
        }
        LogUtil.e("realStartGameUrl mUid：" + mUid);
        LogUtil.e("realStartGameUrl mSessionId：" + (TextUtils.isEmpty(mSessionId) ? "" : "***"));

        if (TextUtils.isEmpty(mSessionId) && TextUtils.isEmpty(mUid)) {
            return;
        }
        if (isForceUseX5) {
            if (X5Util.isX5Init()) {
                mWebView = new X5GameWebview(H5GameActivity.this);
            }
        } else {
            mWebView = new SystemGameWebview(H5GameActivity.this);
        }
        if (mWebView == null) {
            return;
        }
        mRootView.addView(mWebView.getWebView());
        // Set after the web view is added to the root layout.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        startGameUrl();
    }

    private void login() {
        // A progress dialog is shown unless the HIDE_LOGIN_LOADING config flag is true; it is
        // hidden again on any login result.
        if (!hideLoginLoad()) {
            UiUtils.showProgressDialog(this);
        }
        ChannelInterface.login(this, new IDispatcherCb() {
            @Override
            public void onFinished(int status, JSONObject result) {
                UiUtils.hideProgressDialog();
                // A non-zero status shows the login button again so the player can retry by
                // tapping it.
                if (status != 0) {
                    LogUtil.d("登录失败");
                    mBtnLogin.setVisibility(View.VISIBLE);
                } else {
                    LogUtil.d("登录成功：uid=" + result.optString("uid"));
                    mBtnLogin.setVisibility(View.GONE);
                    mUid = result.optString("uid");
                    mSessionId = result.optString("session_id");
                    createWebView();
                }
            }
        }, new ActionListenerAdapter() {
            @Override
            public void onAccountLogout() {
                // A channel-side account logout goes through the same path as the "logout_action"
                // broadcast.
                reLogin();
            }
        });
    }

    private boolean hideLoginLoad() {
        return XmlUtil.getBooleanValue(this, "HIDE_LOGIN_LOADING");
    }

    private boolean needFullScreenNotch() {
        return XmlUtil.getBooleanValue(this, "IS_ADAPTER_FULL_SCREEN");
    }

    /**
     * Returns the URL unchanged unless the IS_ADAPTER_FULL_SCREEN flag is on, in which case the
     * game-specific compat object rewrites it.
     */
    private String appendCutScreenParams(String baseUrl) {
        if (!needFullScreenNotch()) {
            return baseUrl;
        }
        return iGameDifCompatible.transferGameUrl(this, baseUrl);
    }

    /**
     * Picks "&" when the base already has a query and "?" otherwise: "index.html?a=1" gains
     * "&game_id=…" while "index.html" gains "?game_id=…". Only the game name, session id and uid
     * are URI-encoded; the other values are appended as returned.
     */
    private String transferGameUrl(String baseUrl, String sid, String uid) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl);
        if (baseUrl.contains("?")) {
            sb.append("&");
        } else {
            sb.append("?");
        }
        sb.append("game_id=");
        sb.append(ChannelInterface.getGameId());
        sb.append("&");
        sb.append("channel_id=");
        sb.append(ChannelInterface.getChannelID());
        sb.append("&");
        sb.append("game_name=");
        sb.append(Uri.encode(ChannelInterface.getGameName()));
        sb.append("&");
        sb.append("game_ver=");// 表示游戏版本
        sb.append(ChannelInterface.getGameVersion());
        sb.append("&");
        sb.append("game_channel_id=");
        sb.append(ChannelInterface.getGameChannelId());
        sb.append("&");
        sb.append("session_id=");
        sb.append(Uri.encode(sid));
        sb.append("&");
        sb.append("uid=");
        sb.append(Uri.encode(uid));
        // The log replaces the encoded session id with *** so the token isn't written out.
        LogUtil.d("game_url:" + sb.toString().replace("session_id=" + Uri.encode(sid), "session_id=***"));
        return sb.toString();
    }

    /**
     * Needs mWebView non-null and mGameUrl set. The view fills the parent with a transparent
     * background, so the background image shows through until "page_finish" hides it.
     */
    private void startGameUrl() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mWebView.getWebView().setLayoutParams(lp);
        mWebView.getWebView().setVisibility(View.VISIBLE);
        mWebView.getWebView().setBackgroundColor(Color.TRANSPARENT);
        mWebView.requestUrl(transferGameUrl(mGameUrl, mSessionId, mUid));
    }

    private void initBuglySdk() {
        // Crash reporting starts only when the crash_report_id config string is non-empty.
        String crashReportId = XmlUtil.getStringValue(this, "crash_report_id");
        LogUtil.d("crashReportId==>" + crashReportId);
        if (!TextUtils.isEmpty(crashReportId)) {
            CrashReport.initCrashReport(getApplicationContext(), crashReportId, true);
        }
    }

    private int findIdByName(String name, String defType) {
        return this.getResources().getIdentifier(name, defType, this.getPackageName());
    }

    /**
     * The generic return is an unchecked cast, so a name that resolves to another view type fails
     * with ClassCastException at the assignment.
     */
    private <T extends View> T findViewByName(String name) {
        return super.findViewById(findIdByName(name, "id"));
    }

    private void adapterCutFullScreen() {
        // The notch flag chooses between cutout-aware full screen and plain full screen.
        if (needFullScreenNotch()) {
            ScreenUtils.adapterCutFullScreen(this);
        } else {
            ScreenUtils.fullScreen(getWindow());
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are dropped; unknown actions fall through the switch and
            // are ignored.
            if (action == null) {
                return;
            }
            LogUtil.d("onReceive==>" + action);
            switch (action) {
                case "x5_init":
                    createWebView();
                    break;
                case "logout_action":
                    reLogin();
                    break;
                case "page_finish":
                    mImgBg.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
