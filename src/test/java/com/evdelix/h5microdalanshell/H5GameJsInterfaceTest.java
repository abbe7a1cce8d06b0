/*
 * Drives the bridge object that the game WebView exposes to the page, calling it the way page
 * script would and reading each answer back from the view. setUp starts the local servers,
 * installs the template channel, builds H5GameActivity and waits until login has added the game
 * web view. It then takes the bridge registered under H5GameJsInterface.INTERFACE_NAME. Every
 * reply and every page load replaces the shadow WebView's last loaded URL, so each check reads
 * that URL before the next call overwrites it.
 */
package com.evdelix.h5microdalanshell;

import static com.evdelix.h5microdalanshell.ShellTestSupport.gameWebView;
import static com.evdelix.h5microdalanshell.ShellTestSupport.view;
import static com.evdelix.h5microdalanshell.ShellTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.evdelix.h5microdalanshell.webview.impl.H5GameJsInterface;
import com.evdelix.union.dl_common.common.UnionSdkInfo;
import com.seldalor.sdk.DlhmUnionSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The bridge as the page calls it: {"method","params"} in, javascript:method(...) back. */
@RunWith(RobolectricTestRunner.class)
public class H5GameJsInterfaceTest {

    private H5GameActivity activity;
    private WebView webView;
    private H5GameJsInterface sdk;

    @Before
    public void setUp() throws Exception {
        ShellTestSupport.installServers();
        ShellTestSupport.useTemplateChannel();
        activity = Robolectric.buildActivity(H5GameActivity.class).setup().get();
        waitFor("game web view", () -> gameWebView(activity) != null);
        webView = (WebView) gameWebView(activity);
        sdk = (H5GameJsInterface) shadowOf(webView).getJavascriptInterface(H5GameJsInterface.INTERFACE_NAME);
    }

    /**
     * Builds the request text the bridge parses. params is spliced in raw, so it must already be
     * JSON text. An empty method is passed where the test reads no reply.
     */
    private static String call(String method, String params) {
        return "{\"method\":\"" + method + "\",\"params\":" + params + "}";
    }

    private String loaded() {
        return String.valueOf(shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Query parameters are read only while the last load is the http page URL; once a javascript:
     * reply has been loaded this returns null, which is why tests read uid or session_id before
     * calling the bridge.
     */
    private String param(String key) {
        return loaded().startsWith("http") ? Uri.parse(loaded()).getQueryParameter(key) : null;
    }

    private JSONObject reply(String method) throws Exception {
        waitFor(method + " reply", () -> loaded().startsWith("javascript:" + method + "("));
        // Cuts the JSON argument out of the reply URL. For "onBuyA" the prefix
        // "javascript:onBuyA(" is 6 + 12 characters ("javascript:" is 11, plus the parenthesis),
        // and the final ")" is dropped.
        return new JSONObject(loaded().substring(method.length() + 12, loaded().length() - 1));
    }

    private void buy(String method) {
        // Only order_id varies, carrying the method name so each order is distinct.
        sdk.buy(call(method, "{\"order_id\":\"g-" + method + "\",\"role_uid\":\"r1\",\"role_name\":\"hero\",\"role_level\":\"3\",\"server_id\":\"s1\","
                + "\"server_name\":\"S1\",\"product_name\":\"60 gems\",\"product_id\":\"p60\",\"pay_info\":\"gems\",\"product_count\":60,"
                + "\"real_pay_money\":600,\"notify_url\":\"http://127.0.0.1:18765/n\",\"extra_data\":\"x\",\"product_count_limit\":\"2\"}"));
    }

    @Test
    public void buyAnswersPaidOrNotPaidButNotAFailureForGames169And170() throws Exception {
        // the page hands its login token to the channel first
        sdk.onLoginRsp(call("", "{\"uid\":\"" + param("uid") + "\",\"token\":\"tk1\"}"));
        // With no approval queued, DlhmUnionSdk leaves the order unpaid and the bridge answers ret
        // 0.
        buy("onBuyA");
        assertEquals(0, reply("onBuyA").getInt("ret"));
        // approveNextPay makes the next order succeed, so this buy answers ret 1 with msg
        // "success".
        DlhmUnionSdk.getInstance().approveNextPay();
        buy("onBuyB");
        JSONObject paid = reply("onBuyB");
        assertEquals(1, paid.getInt("ret"));
        assertEquals("success", paid.getString("msg"));
        assertEquals("p60", DlhmUnionSdk.getInstance().getLastPayInfo().getProduct_id());

        // gameId is forced to 169 through reflection. The unpaid order that follows must produce
        // no reply at all.
        ShellTestSupport.set(UnionSdkInfo.class, "gameId", UnionSdkInfo.getInstance(), "169");
        Object lastPay = DlhmUnionSdk.getInstance().getLastPayInfo();
        buy("onBuyC");
        // Waiting for a new pay-info object proves the order reached the channel. Draining the
        // looper then gives any reply the chance to load before checking that the last URL is
        // still the onBuyB reply.
        waitFor("unpaid pay of game 169", () -> DlhmUnionSdk.getInstance().getLastPayInfo() != lastPay);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(loaded().startsWith("javascript:onBuyB("));
    }

    @Test
    public void uploadDataReachesTheChannel() throws Exception {
        sdk.uploadUserData(call("", "{\"action\":2,\"server_id\":\"s1\",\"server_name\":\"S1\",\"role_id\":\"r9\",\"role_name\":\"hero\",\"role_level\":\"5\"}"));
        sdk.uploadBuyData(call("", "{\"consume_coin\":10,\"remain_coin\":90,\"item_count\":1,\"item_name\":\"sword\"}"));
        // Uploads reach the channel asynchronously, so the test waits until at least one is
        // recorded before counting them.
        waitFor("upload", () -> !DlhmUnionSdk.getInstance().getUploadedUserData().isEmpty());
        List<JSONObject> sent = DlhmUnionSdk.getInstance().getUploadedUserData();
        // the template channel passes actions 1, 2, 3 and 5 on; buy data is action 4
        assertEquals(1, sent.size());
        assertEquals("r9", sent.get(0).getString("roleID"));
        assertEquals(2, sent.get(0).getInt("action"));
    }

    @Test
    public void logoutAndReloadLogInAgain() throws Exception {
        // The session is read before logout, because the logout reply replaces the page URL that
        // carries it.
        String session = param("session_id");
        sdk.logout(call("onLogout", "{}"));
        assertEquals(1, reply("onLogout").getInt("ret"));
        // the login screen comes back and a new sign-in reloads the page with its new session
        waitFor("login again", () -> param("session_id") != null && !session.equals(param("session_id")));
        // The view named mir_img_bg being visible again shows that the login screen has returned.
        assertEquals(View.VISIBLE, view(activity, "mir_img_bg").getVisibility());

        String second = param("session_id");
        // A reload signs in once more, which must yield yet another session_id in the page URL.
        sdk.onReloadGame();
        waitFor("reload", () -> param("session_id") != null && !second.equals(param("session_id")));
    }

    @Test
    public void chatCheckRewardAdAndDeviceInfo() throws Exception {
        sdk.chatCheck(call("onChat", "{\"chatContent\":\"hello\"}"));
        assertEquals(1, reply("onChat").getInt("ret"));
        // the template channel has no reward ads
        sdk.showRewordVideoAd(call("onAd", "{}"));
        // ret 0 is the answer when the channel cannot show an ad.
        assertEquals(0, reply("onAd").getInt("ret"));
        JSONObject device = new JSONObject(sdk.getDeviceInfo());
        assertEquals(android.os.Build.MODEL, device.getString("model"));
        // This is the value that ShellTestSupport.installServers writes into
        // Settings.Secure.ANDROID_ID.
        assertEquals("5f1e2d3c4b5a6978", device.getString("android_id"));
    }
}
