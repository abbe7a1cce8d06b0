/*
 * Exercises the web menu and its JavaScript bridge under Robolectric, on a signed-in activity from
 * PayTestSupport. openMenu shows WebViewMenuFragment and keeps its web view and the MenuJavascript
 * object registered on it. Tests then call bridge methods as the page would and check the
 * system-side results: started intents, the clipboard, window flags, the stored account, server
 * orders and portraits, and the last URL loaded into the web view. The webView and js fields must
 * be set before lastUrl or the bridge is used.
 */
package com.ixtalor.sdk.ui.webmenu;

import static com.ixtalor.sdk.ui.payment.PayTestSupport.idle;
import static com.ixtalor.sdk.ui.payment.PayTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtalor.sdk.core.util.KeyValue;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.payment.PayTestSupport;
import com.ixtalor.sdk.ui.payment.WebPayFragment;
import com.ixtalor.sdk.ui.webmenu.js.MenuJavascript;
import com.ixtalor.sdk.ui.webmenu.utils.KeyboardUtils;
import com.ixtalor.sdk.ui.webmenu.utils.WebMediaCompatTools;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.XtPayServer;
import standin.server.XtServer;

@RunWith(RobolectricTestRunner.class)
public class WebMenuTest {

    /**
     * Signed-in activity that hosts the menu, the float button and the pay pages.
     */
    private Activity activity;
    private WebView webView;
    private MenuJavascript js;

    @Before
    public void setUp() {
        activity = PayTestSupport.startSignedIn();
    }

    private WebViewMenuFragment menu() {
        // Idles first so a show or dismiss posted earlier has taken effect before the lookup;
        // returns null once the menu is gone.
        idle();
        return (WebViewMenuFragment) activity.getFragmentManager().findFragmentByTag("WebViewMenuFragment");
    }

    private View floatButton() {
        // The float button is found by its tag under the content view, so this returns null while
        // it is hidden.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).findViewWithTag("xt_float_window");
    }

    private void openMenu() {
        XTSDKApi.with().showMenu(true);
        webView = ResHelper.findViewById(menu().getView(), "xt_webview_menu");
        // The bridge object that the menu registered on its web view under the name "Android".
        js = (MenuJavascript) shadowOf(webView).getJavascriptInterface("Android");
    }

    private String lastUrl() {
        idle();
        // Messages the menu sends to the page also show up here, as javascript: URLs.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private void payPageReportsPaid() {
        // The pay page is a child fragment of the menu here, not of the activity as in a game
        // recharge.
        waitFor(() -> menu().getChildFragmentManager().findFragmentByTag("WebPayFragment") != null);
        WebPayFragment page = (WebPayFragment) menu().getChildFragmentManager().findFragmentByTag("WebPayFragment");
        WebView payView = ResHelper.findViewById(page.getView(), "xt_pay_web_view");
        WebPayFragment.JavaScriptInterface bridge =
                (WebPayFragment.JavaScriptInterface) shadowOf(payView).getJavascriptInterface("android");
        // Only the page's side of a payment is played: a code-1 result, then the confirm. Whether
        // the menu counts it as paid is decided by the server's order state.
        bridge.payRes("{\"code\":1,\"msg\":\"ok\"}");
        bridge.payResConfirm();
    }

    @Test
    public void floatButtonOpensTheMenuAndTheFloatSwitchIsKept() {
        // The float window must be shown before the button exists. Clicking it opens the menu,
        // which loads webMenu with the token as the last path segment.
        XTSDKApi.with().showFloatWindow(true);
        floatButton().performClick();
        assertNotNull(menu());
        webView = ResHelper.findViewById(menu().getView(), "xt_webview_menu");
        js = (MenuJavascript) shadowOf(webView).getJavascriptInterface("Android");
        assertEquals(HostConstants.webMenu + "/" + AccountManager.with().getToken(), lastUrl());

        // Turning the switch off both hides the float button and closes the menu. Turning it on
        // brings the button back, and showFloatWindow(false) removes it again.
        js.setFloatSwitch(false);
        idle();
        assertFalse(js.getFloatSwitch());
        assertNull(floatButton());
        assertNull(menu());
        js.setFloatSwitch(true);
        idle();
        assertTrue(js.getFloatSwitch());
        assertNotNull(floatButton());
        XTSDKApi.with().showFloatWindow(false);
        assertNull(floatButton());
    }

    @Test
    public void bridgeAnswersThePage() throws Exception {
        openMenu();
        // copy puts the text on the system clipboard and returns true.
        assertTrue(js.copy("ABC123"));
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(js.getDeviceInfo().isEmpty());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network maps to 1 and no active network maps to 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, js.getCurNetWork());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, js.getCurNetWork());

        // Auto login starts on. Setting it off makes getAutoLogin return false, and saving another
        // account makes it read true again.
        assertTrue(js.getAutoLogin());
        js.setAutoLogin(false);
        assertFalse(js.getAutoLogin());
        Account other = Account.fromJson(new JSONObject().put("id", 777).put("token", "t"));
        AccountManager.with().save(other, "other", com.ixtalor.sdk.ui.auth.AuthType.ACCOUNT_AUTH, null);
        assertTrue(js.getAutoLogin());

        // The game info JSON carries the game id that the SDK was registered with.
        assertEquals("g1", new JSONObject(js.getGameInfo()).getString("gameId"));

        // setScreenCapture(true) sets FLAG_SECURE on the activity window and false clears it. The
        // test idles before each check.
        js.setScreenCapture(true);
        idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        js.setScreenCapture(false);
        idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        // loadUrlToWeb opens the link outside the menu as a started activity. startApp builds a
        // URI from the target and appends the extra query text exactly as given.
        js.loadUrlToWeb("https://example.com/news");
        idle();
        assertEquals("https://example.com/news", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(js.startApp("88", "&from=menu"));
        assertEquals("xt3011://app/auth?target=88&from=menu",
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void walletPayRefusesAMissingAppAndTellsThePageOnlyWhenPaid() {
        openMenu();
        // With the wallet app not installed, pay still returns true, but it only shows a toast and
        // creates no order.
        int orders = XtPayServer.ORDERS.size();
        assertTrue(js.pay("6", "alipay"));
        idle();
        assertEquals("未检测到支付宝客户端，请安装后重试。", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, XtPayServer.ORDERS.size());

        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // The install check looks for this package name in the package manager.
        shadowOf(activity.getPackageManager()).installPackage(alipay);
        js.pay("6", "alipay");
        payPageReportsPaid();
        // The page's success report is not enough on its own. The order was never marked paid on
        // the server, so the menu shows the failure toast and sends no pay_success to the page.
        waitFor(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
        // reduce((a, b) -> b) takes the last value in ORDERS' iteration order, which the test
        // treats as the newest order.
        XtPayServer.Order order = XtPayServer.ORDERS.values().stream().reduce((a, b) -> b).get();
        // A wallet order whose amount is formatted with two decimals (6 becomes 6.00) and which
        // carries the pay code given to pay.
        assertEquals(XtPayServer.TYPE_WALLET + "/6.00/alipay", order.orderType + "/" + order.amount + "/" + order.paycode);
        assertFalse(lastUrl().contains("pay_success"));

        js.pay("6", "alipay");
        // Two orders exist since the start, one per pay call after the install, so the newest is
        // this one. markPaid makes the server report it as paid.
        waitFor(() -> XtPayServer.ORDERS.size() == orders + 2);
        XtPayServer.markPaid(XtPayServer.ORDERS.values().stream().reduce((a, b) -> b).get().orderNumber);
        payPageReportsPaid();
        waitFor(() -> lastUrl().startsWith("javascript:sendMessageToH5("));
        // Only now is the page told, with the event name and the formatted amount.
        assertEquals("javascript:sendMessageToH5(\"pay_success\",\"6.00\")", lastUrl());
    }

    @Test
    public void pickedPictureBecomesThePortrait() throws Exception {
        openMenu();
        // The picture returned in the result intent is a 64×64 PNG written to the cache directory.
        File picture = new File(activity.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // showPicture starts a picker for a result under PICTURE_SELECTOR_REQUEST_CODE. Feeding
        // the result through XTSDKApi.onActivityResult makes the menu upload the picture and
        // message the page.
        assertTrue(js.showPicture());
        assertEquals(WebMediaCompatTools.PICTURE_SELECTOR_REQUEST_CODE,
                shadowOf(activity).getNextStartedActivityForResult().requestCode);
        XTSDKApi.with().onActivityResult(activity, WebMediaCompatTools.PICTURE_SELECTOR_REQUEST_CODE,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> lastUrl().contains("update_image_success"));
        // The server keeps the portrait by the uid of the account that owns the current token.
        String portrait = XtPayServer.PORTRAITS.get(XtServer.byToken(AccountManager.with().getToken()).uid);
        assertTrue(portrait.contains("luban_"));

        // a file chooser of the page gets the picked file through the same activity result
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        WebMediaCompatTools.getInstance().startPictureForUris(activity, chosen::set, "");
        // The request code is read back from the started intent, since startPictureForUris chooses
        // its own.
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        XTSDKApi.with().onActivityResult(activity, requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(Uri.fromFile(picture), chosen.get()[0]);
        assertEquals("javascript:sendMessageToH5(\"update_image_success\"," + JSONObject.quote(portrait) + ")", lastUrl());
    }

    @Test
    public void thePageGoesBackOnTheMainThreadAndLinksOpenOnce() throws Exception {
        openMenu();
        // the web view calls its bridge on a thread of its own
        shadowOf(webView).setCanGoBack(true);
        Thread bridge = new Thread(js::back);
        bridge.start();
        bridge.join();
        // Right after join nothing has gone back: back only posts the work, and goBack runs once
        // the main looper idles.
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        idle();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // tel: and mailto: links are claimed by the client and sent to the system as activity
        // starts.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:kf@example.com"));
        assertEquals("mailto:kf@example.com", shadowOf(activity).getNextStartedActivity().getDataString());
        // an ordinary link is loaded by the client alone, with its header
        assertTrue(client.shouldOverrideUrlLoading(webView, HostConstants.webMenu + "/news"));
        assertEquals(HostConstants.webMenu + "/news", lastUrl());
    }

    @Test
    public void eachFileChooserRequestIsAnsweredOnce() {
        // WebMediaCompatTools is a single shared instance, so each chooser request must get
        // exactly one answer and unrelated results must not reach it.
        WebMediaCompatTools tools = WebMediaCompatTools.getInstance();
        List<Uri[]> answers = new ArrayList<>();
        // a page input that takes videos and images
        tools.startPictureForUris(activity, answers::add, "image/*video/*");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        // The accept string is split into its MIME types for the open-document intent, and they
        // arrive in the order video first, then image.
        assertArrayEquals(new String[]{"video/*", "image/*"}, pick.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        Uri video = Uri.parse("content://media/external/video/media/7");
        tools.onActivityResult(activity, pick.requestCode, Activity.RESULT_OK, new Intent().setData(video));
        // a later cancelled result of another screen
        tools.onActivityResult(activity, 1, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertEquals(video, answers.get(0)[0]);

        // a picked image that the media store has no row for
        tools.startPictureForUris(activity, answers::add, "image/*");
        pick = shadowOf(activity).getNextStartedActivityForResult();
        // A content URI that the media store cannot resolve is still answered, with an empty
        // array.
        tools.onActivityResult(activity, pick.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        assertEquals(2, answers.size());
        assertEquals(0, answers.get(1).length);
    }

    @Test
    public void aRebuiltMenuLoadsItsPageAndTheKeyboardIsWatchedOnce() {
        openMenu();
        String url = lastUrl();
        // as the system rebuilds it after a restart: the no-arg constructor and the saved arguments
        Fragment rebuilt = Fragment.instantiate(activity, WebViewMenuFragment.class.getName(), menu().getArguments());
        // The old menu is closed first so that menu() finds the rebuilt one under the same tag.
        XTSDKApi.with().showMenu(false);
        ((WebViewMenuFragment) rebuilt).showDialog(activity.getFragmentManager(), "WebViewMenuFragment");
        webView = ResHelper.findViewById(menu().getView(), "xt_webview_menu");
        // The rebuilt menu loads the same URL from its saved arguments alone.
        assertEquals(url, lastUrl());

        AtomicInteger calls = new AtomicInteger();
        KeyboardUtils.ViewChange counter = new KeyboardUtils.ViewChange() {
            public void keyboardShow(int height) {
                calls.incrementAndGet();
            }

            public void keyboardHide() {
                calls.incrementAndGet();
            }
        };
        // Registering the same listener twice must still give one call per layout change.
        KeyboardUtils.getInstance().setKeyboard(activity, counter);
        KeyboardUtils.getInstance().setKeyboard(activity, counter);
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1, calls.get());
    }

    @Test
    public void accountSwitches() throws Exception {
        openMenu();
        // the game signs in with the stored account's token; the account has verified its real name
        String token = AccountManager.with().getToken();
        XtServer.byToken(token).realName = "张三";
        AtomicReference<AuthResult> signedIn = new AtomicReference<>();
        XTSDKApi.with().login(new OnAuthCallbacks() {
            public void onAuthSuccess(AuthResult result) {
                signedIn.set(result);
            }

            public void onAuthFailure(String errorMessage) {
            }

            public void onDeclinePrivacyAgreement() {
            }
        });
        // getAndSet(null) clears the slot, so the switch below is judged by a fresh result.
        waitFor(() -> signedIn.getAndSet(null) != null);
        // The user info returned to the page reflects the server's real name after this login.
        assertEquals("张三", new JSONObject(js.getUserInfo()).getString("realName"));
        // the page turns auto login off: the switch signs in through userPlayLogin and tells the game
        js.setAutoLogin(false);
        // addUserPlay creates a game user under the current account and returns the uid that the
        // switch asks for.
        String uid = XtPayServer.addUserPlay(XtServer.byToken(token));
        js.switchSecondaryAccount(uid);
        waitFor(() -> signedIn.get() != null);
        assertEquals(uid, signedIn.get().getUid());
        assertEquals(uid, AccountManager.with().getSecondaryAccount().getUid());
        assertEquals(uid, new JSONObject(js.getUserInfo()).getString("uid"));
        // A successful switch closes the menu and brings the float button back.
        assertNull(menu());
        assertNotNull(floatButton());

        // a refused switch: still signed in as before, the float window comes back
        signedIn.set(null);
        // No game user was created for this uid, so the switch is refused. There is no login
        // callback and the uid stays the same; only the float button returns.
        js.switchSecondaryAccount("999");
        waitFor(() -> floatButton() != null);
        assertNull(signedIn.get());
        assertEquals(uid, AccountManager.with().getUid());

        // auto-login path: the stored account signs in again as the chosen game user
        js.setAutoLogin(true);
        String uid2 = XtPayServer.addUserPlay(XtServer.byToken(token));
        js.switchSecondaryAccount(uid2);
        waitFor(() -> signedIn.get() != null);
        assertEquals(uid2, signedIn.get().getUid());
        assertEquals(uid2, AccountManager.with().getUid());

        // 切换账号 closes the menu
        openMenu();
        AtomicInteger logout = new AtomicInteger(99);
        XTSDKApi.with().setOnLogoutCallbacks(logout::set);
        // switchAccount logs out: the logout callback gets 1, no account is stored any more, and
        // the menu closes.
        js.switchAccount();
        waitFor(() -> logout.get() != 99);
        assertEquals(1, logout.get());
        assertNull(AccountManager.with().getAccount());
        assertNull(menu());
    }

    @Test
    public void passwordIsSavedAndAnExpiredTokenAsksToSignInAgain() throws Exception {
        openMenu();
        // has_password is reset to 0 so that setPassword's change to 1 can be seen.
        AccountManager.with().modifyAccount(new KeyValue("has_password", 0));
        js.setPassword();
        assertEquals(1, AccountManager.with().getAccount().toJson().getInt("has_password"));

        // xiaxian shows a sign-in-again alert. Its positive button clears the stored account and
        // closes the menu.
        js.xiaxian();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录已失效，请重新登录", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> AccountManager.with().getAccount() == null);
        assertNull(menu());

        // After sign-out, a request intercepted by the menu's client returns null, so the web view
        // loads it itself. It also raises a new alert that is showing, instead of reusing the old
        // dialog.
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request(HostConstants.webMenu + "/expired")));
        idle();
        assertTrue(dialog != ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private static WebResourceRequest request(final String url) {
        // A minimal GET request for the main frame with no headers, which is all
        // shouldInterceptRequest is given here.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return java.util.Collections.emptyMap();
            }
        };
    }
}
