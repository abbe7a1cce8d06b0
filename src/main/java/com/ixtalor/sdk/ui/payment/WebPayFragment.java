/*
 * Shows server-supplied payment HTML in a full-screen dialog and reports a pay result code to the
 * host. toBundle packs the OrderPayUrl list into the arguments, and initData reads it back and
 * loads it into the WebView that initView sets up, so initView has to run first. PaymentWebClient
 * sends page start, page finish and app-scheme redirect events back to this fragment through
 * OnWebPayCallbacks. Page script writes payResultCode through the "android" bridge, and back
 * navigation or payResConfirm later reads it to deliver 1 or 0 and close the dialog.
 */
package com.ixtalor.sdk.ui.payment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.StatusBarHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.model.OrderPayUrl;
import com.ixtalor.sdk.ui.payment.callback.OnPayResultCallback;
import com.ixtalor.sdk.ui.payment.callback.OnWebPayCallbacks;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebPayFragment extends BaseDialogFragment implements OnWebPayCallbacks {

    private static final String UTF_8 = "UTF-8";
    private static final String MIME_TYPE = "text/html;charset=utf-8";
    private WebView webView;
    private LoadingDialogWrapper loadingDialog;
    private OnPayResultCallback onPayResultCallbacks;
    /**
     * Stays -1 until the page reports a result. It is volatile because the bridge writes it on a
     * WebView background thread and the main thread reads it.
     */
    private volatile int payResultCode = -1;

    /**
     * 将支付URL列表包装成Bundle
     */
    public static Bundle toBundle(List<OrderPayUrl> list) {

        Bundle bundle = new Bundle();
        // The key must match the one initData reads. The list is copied into an ArrayList because
        // the Bundle stores only that type.
        bundle.putParcelableArrayList("order_pay_params",
                new ArrayList<>(list));
        return bundle;
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.FullScreen.AlertDialog";
    }

    @Override
    protected String getLayoutResName() {
        return "xt_activity_web_pay";
    }

    @Override
    protected void initData() {
        setDialogWindowSize();
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        // Missing arguments fall back to an empty Bundle, so this returns null and the method
        // exits without loading anything.
        List<OrderPayUrl> list = bundle.getParcelableArrayList("order_pay_params");
        if(list == null) {
            return;
        }
        for (int i = 0, l = list.size(); i < l; i++) {
            // Each entry's result text is wrapped in html tags and loaded as inline data, not as a
            // URL, in list order.
            String result = "<html>" + list.get(i).getResult() + "</html>";
            LogHelper.d("支付url：" + result);
            webView.loadData(result, MIME_TYPE, UTF_8);
        }
    }

    @Override
    protected void initView(View parent) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        MaterialToolBar toolBar = findViewById(parent, "xt_pay_toolbar");
        toolBar.setTitle("支付订单");
        toolBar.setTitleSize(16);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnBackCallback();
            }
        });
        webView = findViewById(parent, "xt_pay_web_view");
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Page script reaches JavaScriptInterface under this name, for example android.payRes(...)
        // and android.payResConfirm().
        webView.addJavascriptInterface(new JavaScriptInterface(), "android");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        WebView.setWebContentsDebuggingEnabled(false);
        PaymentWebClient client = new PaymentWebClient();
        client.setOnWebPayCallbacks(this);
        webView.setWebViewClient(client);

        // Sends the hardware back key through the same confirm-or-finish path as the toolbar
        // arrow. Returning true consumes the key, so the dialog is not cancelled directly.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    setOnBackCallback();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the full-screen white window, because a configuration change can reset the
        // window layout.
        setDialogWindowSize();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            // Clears the cache and destroys the WebView once the view is torn down. Nulling the
            // field makes a repeat call skip this block.
            webView.clearCache(true);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onFinished(WebView view, String url) {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize();
    }

    @Override
    public void onStart(WebView view, String url, Bitmap bitmap) {
        if (loadingDialog != null) loadingDialog.show();
    }

    @Override
    public boolean onStartThirdPayApplication(String url, String errMsg) {
        try {
            LogHelper.d("启动第三方支付应用");
            Intent intent;
            // From API 22 the URL is parsed with intent-URI syntax, so an "intent:" link becomes a
            // full Intent. Older versions get a plain VIEW intent on the URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            // Requiring BROWSABLE and clearing any component or selector taken from the URL means
            // only browsable activities matching the data can be started.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            LogHelper.d("启动第三方支付应用异常：" + errMsg);
            ToastHelper.show(errMsg);
        }
        // Always true, so the WebView never tries to load the app-scheme URL itself, even after a
        // failure.
        return true;
    }

    /**
     * 设置支付结果回调接口
     */
    public void setOnPayResultCallbacks(OnPayResultCallback mCallback) {
        onPayResultCallbacks = mCallback;
    }

    /**
     * 设置点击返回键的回调
     */
    private void setOnBackCallback() {
        // With no result yet, the user must confirm leaving, and confirming reports 0. Otherwise
        // code 1 reports 1 and any other code reports 0, for example 2 gives 0.
        if (payResultCode == -1) {
            new MsgAlertDialog.Builder().setTitle("提示")
                    .setMessage("确认放弃支付？")
                    .setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setPayResult(0);
                        }
                    }).show(getFragmentManager());
        } else {
            setPayResult((payResultCode == 1) ? 1 : 0);
        }
    }

    private void setPayResult(int code) {
        if (onPayResultCallbacks != null) {
            // The callback runs before dismiss, and the dialog is still dismissed when no callback
            // is set.
            onPayResultCallbacks.onPayResult(code);
        }
        dismiss();
    }

    /**
     * 设置 弹窗样式
     */
    private void setDialogWindowSize() {
        // Needs an existing dialog, so it is only called once the dialog has been created.
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            StatusBarHelper.translucent(dialogWindow, Color.WHITE);
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    public class JavaScriptInterface {
        /**
         * 接收支付结果
         */
        @JavascriptInterface
        public void payRes(String result) {
            try {
                // Turns an HTML-escaped payload back into plain text before parsing, for example
                // &quot;code&quot; becomes "code".
                String rawResult = Html.fromHtml(result).toString();
                JSONObject js = new JSONObject(rawResult);
                // A missing "code" gives 0, so only an explicit 1 counts as paid later.
                payResultCode = js.optInt("code", 0);
                String msg = js.optString("msg");
                LogHelper.d("支付结果回调payRes2： " + rawResult
                        + "   code:" + payResultCode
                        + "   msg:" + msg);
            } catch (Exception e) {
                // A parse failure is treated as not paid. Because the code is no longer -1, back
                // navigation closes the dialog without asking.
                payResultCode = 0;
                LogHelper.d("支付结果回调：转码失败 ");
            }
        }

        /**
         * 支付完成，回调确认关闭支付窗口（网页在后台线程调用，回调与关闭窗口放到主线程）
         */
        @JavascriptInterface
        public void payResConfirm() {
            // Bridge calls arrive off the main thread, so the callback and dismiss are posted to
            // the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    setPayResult((payResultCode == 1) ? 1 : 0);
                }
            });
        }
    }


    /**
     * Static, so it holds no implicit fragment reference. Every event goes through the callbacks
     * field set by setOnWebPayCallbacks.
     */
    private static class PaymentWebClient extends WebViewClient {

        private OnWebPayCallbacks callbacks;

        public void setOnWebPayCallbacks(OnWebPayCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After every finished page, this calls the page's JSMethod function with a single
            // space, then hides the loading dialog.
            view.loadUrl("javascript:JSMethod(' ')");
            if (callbacks != null) {
                callbacks.onFinished(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (callbacks != null) {
                callbacks.onStart(view, url, favicon);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("支付重定向", url);
            if (callbacks == null) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            // Matches by prefix only, and each scheme family gets its own error message for the
            // external-app handler. Any URL not matched falls back to the default, which lets the
            // WebView load it.
            if (url.startsWith("alipays://") || url.startsWith("alipay")) {
                return callbacks.onStartThirdPayApplication(url, "未检测到支付宝客户端，请安装后重试。");
            } else if (url.startsWith("weixin://") || url.startsWith("weixin")) {
                return callbacks.onStartThirdPayApplication(url, "未检测到微信客户端，请安装后重试。");
            } else if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                return callbacks.onStartThirdPayApplication(url, "设备未安装该支付方式应用");
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

}
