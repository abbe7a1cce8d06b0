/*
 * Joins the channel end to end through ChannelInterface, with local union, XT and XT pay servers,
 * and checks the codes the union callback gets for init, login, logout, account switch, role
 * upload, pay and exit. Every callback goes into results as "code" or "code:data". The helpers
 * clear results before each call, and first waits for the earliest entry, so each assertion reads
 * only what the latest call produced. waitFor idles the main looper in a loop, because server
 * replies arrive on other threads. setUp resets the servers and stored accounts and gives
 * ChannelInterface a fresh BaseChannelEntrance; tearDown restores the one saved at construction.
 */
package com.evdelix.union.dl_base.channelapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.evdelix.union.dl_base.adapter.ActionListenerAdapter;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.payment.WebPayFragment;
import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.util.SDKParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.server.UnionServer;
import standin.server.XtPayServer;
import standin.server.XtServer;

/**
 * The Wanka channel joined through ChannelInterface: Instantializer -> WankaUnionChannelAPI -> the
 * HuoUnion host -> the XT plug-in (UserImpl / PayImpl / ChannelSDK) -> XTSDKApi -> the XT server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WankaUnionJoinTest {

    /**
     * Captured before setUp replaces the static entrance, so tearDown can restore it.
     */
    private final BaseChannelEntrance saved = ChannelInterface.sEntrance;
    private Activity activity;
    /** Every union callback as "code" or "code:data". */
    private final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Counts onAccountLogout on the game's listener. A logout the game asks for reports code 22
     * through the callback instead and leaves this at 0.
     */
    private final AtomicInteger logouts = new AtomicInteger();

    /**
     * For example, code 4 with null data is stored as "4", and code 0 with a JSON body as
     * "0:{...}".
     */
    private final IDispatcherCb record = (code, data) -> results.add(data == null ? "" + code : code + ":" + data);

    @Before
    public void setUp() {
        // a fresh entrance: ChannelInterface loads the channel through Instantializer
        ChannelInterface.sEntrance = new BaseChannelEntrance();
        UnionServer.install();
        XtServer.install();
        XtPayServer.install();
        XtServer.reset();
        // 不弹实名框
        XtServer.idCardStatus = 0;
        // Phone state is granted before the activity is built, so init does not stop for that
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "9774d56d682e549c");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both stored accounts are cleared, so no account from an earlier test is carried into
        // login; signIn expects the sign-in view every time.
        AccountManager.with().clearAccount();
        AccountManager.with().clearSecondaryAccount();
    }

    @After
    public void tearDown() {
        ChannelInterface.sEntrance = saved;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same 10 s deadline as elsewhere, but it yields between rounds instead of sleeping.
     */
    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            Thread.yield();
        }
    }

    /** The first union callback since results were last cleared. */
    private String first() {
        waitFor(() -> !results.isEmpty());
        // Only the earliest entry is returned; later callbacks stay in results for callers that
        // check them.
        return results.get(0);
    }

    private int init() {
        results.clear();
        ChannelInterface.init(activity, true, record);
        // init's first callback carries no data, so it is a bare code. A "code:data" entry would
        // make parseInt throw.
        return Integer.parseInt(first());
    }

    private void startLogin() {
        results.clear();
        ChannelInterface.login(activity, record, new ActionListenerAdapter() {
            @Override
            public void onAccountLogout() {
                logouts.incrementAndGet();
            }
        });
    }

    /** Fills in and sends the XT sign-in view. */
    private String signIn(String username, String password) {
        // Idling first lets the fragment transaction that shows the sign-in view commit, so the
        // tag lookup can find it.
        idle();
        DialogFragment view = (DialogFragment) activity.getFragmentManager().findFragmentByTag("SignInDialog");
        assertNotNull("XT sign-in view", view);
        ((EditText) ResHelper.findViewById(view.getView(), "xt_et_account")).setText(username);
        ((EditText) ResHelper.findViewById(view.getView(), "xt_et_password")).setText(password);
        ResHelper.findViewById(view.getView(), "xt_btn_sign_in").performClick();
        return first();
    }

    private JSONObject login(String username) throws Exception {
        assertEquals(0, init());
        startLogin();
        String result = signIn(username, "secret");
        // The full result is the failure message, so a failed login shows its code and data.
        assertTrue(result, result.startsWith("0:"));
        // Dropping the two characters "0:" leaves the login data as JSON.
        return new JSONObject(result.substring(2));
    }

    private View floatWindow() {
        // Looked up by tag under the content view; null once the float window is removed.
        return activity.findViewById(android.R.id.content).findViewWithTag("xt_float_window");
    }

    /**
     * action selects the kind of upload, and the other fields are fixed, so tests vary only action
     * and level. An empty level is passed through as given.
     */
    private static HashMap<String, Object> role(int action, String level) {
        HashMap<String, Object> role = new HashMap<>();
        role.put("action", action);
        role.put("roleID", "r7");
        role.put("roleName", "剑客");
        role.put("roleLevel", level);
        role.put("serverID", "s9");
        role.put("serverName", "九区");
        role.put("vipLevel", "3");
        return role;
    }

    private void buy(String gameOrder) {
        results.clear();
        // One item at 600; the pay test reads this back as an XT order amount of 6.00.
        ChannelInterface.buy(activity, gameOrder, "r7", "剑客", "35", "s9", "九区", "60钻石", "item60", "钻石礼包",
                1, 600, "http://127.0.0.1:18765/game/notify", "", "", record);
    }

    @Test
    public void initCreatesThePluginThatRegistersWithXt() {
        assertEquals(0, init());
        // A successful init has registered game "1001" with its access key on XtServer.
        assertEquals("wanka-local-access-key", XtServer.games.get("1001"));

        // Without game_id the next init fails with 4. The finally block puts the value back, so
        // later inits in the same host still succeed.
        SDKParams params = HuoUnionSDK.getInstance().getSDKParams();
        String gameId = params.remove("game_id");
        try {
            assertEquals(4, init());
        } finally {
            params.put("game_id", gameId);
        }
    }

    @Test
    public void loginGivesUidAndSessionAndShowsTheFloatWindow() throws Exception {
        JSONObject user = login("wanka1");
        XtServer.Account account = XtServer.accounts.get("wanka1");
        // The login data maps uid to the XT account's uid and session_id to its userPlayToken.
        assertEquals(account.uid, user.getString("uid"));
        assertEquals(account.userPlayToken, user.getString("session_id"));
        assertNotNull(floatWindow());
    }

    @Test
    public void loginBeforeInitFinishedFailsAndInitIsRetried() {
        results.clear();
        ChannelInterface.init(activity, true, record);
        // XT init has not answered yet
        startLogin();
        // XT init has not answered, so the login gets 4 at once.
        assertEquals("4", first());
        results.clear();
        // Two callbacks of 0 then arrive on record before the test tries login again.
        waitFor(() -> results.size() == 2);
        assertEquals(List.of("0", "0"), results);
        startLogin();
        // Only the code character is compared, since the data after it changes from run to run.
        assertEquals("0", signIn("wanka3", "secret").substring(0, 1));
    }

    @Test
    public void logoutGivesTwentyTwoAndAnXtLogoutReachesTheGame() throws Exception {
        login("wanka4");
        results.clear();
        ChannelInterface.logout(activity, record);
        // A logout the game asks for reports 22, clears the server-side token and removes the
        // float window, without calling onAccountLogout.
        assertEquals("22", first());
        assertNull(XtServer.accounts.get("wanka4").token);
        assertNull(floatWindow());
        assertEquals(0, logouts.get());
        // 登录失败：4
        startLogin();
        // A wrong password makes the sign-in view's first callback a bare 4.
        assertEquals("4", signIn("wanka4", "wrong"));

        // 切换账号：XT 菜单里的登出，没有游戏发起的登出时通知游戏的账号监听
        login("wanka4");
        results.clear();
        // A logout started from the XT side reaches the game only through onAccountLogout; the
        // callback list stays empty.
        XTSDKApi.with().logout();
        waitFor(() -> logouts.get() == 1);
        assertTrue(results.isEmpty());
        assertNull(floatWindow());
    }

    @Test
    public void rolesOfActionsOneToThreeReachXt() throws Exception {
        login("wanka5");
        // This is the server's own list for the account, so waitFor sees uploads as they land.
        List<Map<String, String>> roles = XtServer.accounts.get("wanka5").roles;
        ChannelInterface.uploadUserData(activity, role(2, "35"));
        // Action 4 is not forwarded, so only the uploads at levels 35 and 37 reach the server and
        // the size settles at 2.
        ChannelInterface.uploadUserData(activity, role(4, "36"));
        ChannelInterface.uploadUserData(activity, role(3, "37"));
        waitFor(() -> roles.size() == 2);
        List<String> levels = new ArrayList<>();
        for (Map<String, String> sent : roles) {
            levels.add(sent.get("role_level"));
            // Fields the role map never sets arrive with defaults: gold, diamond and combat as 0,
            // profession and reincarnation as 无.
            assertEquals("s9/九区/r7/剑客/3/0/0/无/无/0", sent.get("server_id") + "/" + sent.get("server_name") + "/"
                    + sent.get("role_id") + "/" + sent.get("role_name") + "/" + sent.get("vip_level") + "/"
                    + sent.get("gold") + "/" + sent.get("diamond") + "/" + sent.get("profession") + "/"
                    + sent.get("reincarnation") + "/" + sent.get("combat"));
        }
        // Sorted because the two uploads may reach the server in either order.
        Collections.sort(levels);
        assertEquals(List.of("35", "37"), levels);

        // 没有等级与 VIP 等级的角色按 0 上报
        HashMap<String, Object> bare = role(1, "");
        bare.remove("vipLevel");
        ChannelInterface.uploadUserData(activity, bare);
        waitFor(() -> roles.size() == 3);
        // Index 2 is the third upload: the empty level and the missing vipLevel are both sent as
        // 0.
        assertEquals("0/0", roles.get(2).get("role_level") + "/" + roles.get(2).get("vip_level"));
    }

    @Test
    public void switchWithoutNetworkFailsAndKeepsTheAccount() throws Exception {
        login("wanka7");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device appear offline to the switch.
        shadowOf(cm).setActiveNetworkInfo(null);
        results.clear();
        // The switch is started on the host's user object directly rather than through
        // ChannelInterface.
        HuoUnionSDK.getInstance().getUser().switchLogin();
        assertEquals("4", first());
        // 不再登出：XT 的账号仍在，游戏没有收到登出
        long end = System.currentTimeMillis() + 1000;
        // Keeps idling for a full second, so a logout that came late would still show up before
        // the assertions.
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(List.of("4"), results);
        assertEquals(0, logouts.get());
        assertNotNull(XtServer.accounts.get("wanka7").token);
    }

    private WebPayFragment payPage() {
        return (WebPayFragment) activity.getFragmentManager().findFragmentByTag("WebPayFragment");
    }

    private static XtPayServer.Order lastXtOrder() {
        // Treats the last value in ORDERS' iteration order as the newest order; null when there
        // are none.
        XtPayServer.Order[] orders = XtPayServer.ORDERS.values().toArray(new XtPayServer.Order[0]);
        return orders.length == 0 ? null : orders[orders.length - 1];
    }

    /**
     * Buys through the union, picks the first XT pay method once the order reached XT, and lets the
     * pay page report paid as the page does; the XT server says paid only if {@code markPaid}.
     */
    private String buyAndPay(String gameOrder, boolean markPaid) {
        // Snapshots taken before buying let the waits below tell the new dialog and order from
        // earlier ones.
        XtPayServer.Order before = lastXtOrder();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        buy(gameOrder);
        // Waits past the progress dialog to the pay-method chooser, which is the first other alert
        // dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != shown
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) shadowOf(chooser).getView();
        // Selects the first pay method, then confirms it with the positive button.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The pay page counts only once its view exists, because the WebView bridge is read from
        // that view.
        waitFor(() -> lastXtOrder() != before && payPage() != null && payPage().getView() != null);
        if (markPaid) {
            // The order must already exist on the server, so this fails if the page opened without
            // a matching XT order.
            assertTrue(XtPayServer.markPaid(lastXtOrder().orderNumber));
        }
        WebView webView = ResHelper.findViewById(payPage().getView(), "xt_pay_web_view");
        WebPayFragment.JavaScriptInterface bridge =
                (WebPayFragment.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("android");
        // The page's report is passed entity-escaped, with code 1 and msg ok, whether or not the
        // server holds the order as paid.
        bridge.payRes("{&quot;code&quot;:1,&quot;msg&quot;:&quot;ok&quot;}");
        bridge.payResConfirm();
        // The union's answer comes after confirm, so it reflects the server's paid state rather
        // than what the page reported.
        return first();
    }

    @Test
    public void payMakesAnXtRechargeThatOnlyPaysWhenPaid() throws Exception {
        login("wanka6");
        // 没有上报角色：宿主给插件的扩展参数为空，不向 XT 下单
        int xtOrders = XtPayServer.ORDERS.size();
        buy("game-0");
        // With no role uploaded, buy fails with 11 and the XT order count stays unchanged.
        assertEquals("11", first());
        assertEquals(xtOrders, XtPayServer.ORDERS.size());

        List<Map<String, String>> roles = XtServer.accounts.get("wanka6").roles;
        ChannelInterface.uploadUserData(activity, role(1, "35"));
        waitFor(() -> roles.size() == 1);
        // 没有商品描述：扩展参数缺少 productDesc，插件回调支付失败
        results.clear();
        ChannelInterface.buy(activity, "game-d", "r7", "剑客", "35", "s9", "九区", "60钻石", "item60", null,
                1, 600, "http://127.0.0.1:18765/game/notify", "", "", record);
        // A null product description fails the same way, without an XT order.
        assertEquals("11", first());
        assertEquals(xtOrders, XtPayServer.ORDERS.size());
        // The page says ok, but the server never marked the order paid, so the union still reports
        // 11.
        assertEquals("11", buyAndPay("game-1", false));
        XtPayServer.Order order = lastXtOrder();
        // An amount of 600 is shown as 6.00, that is, 600 / 100 with two decimals, next to the
        // goods and role fields from buy.
        assertEquals("60钻石/钻石礼包/6.00/s9/九区/r7/剑客", order.goodsName + "/" + order.goodsDesc + "/" + order.amount
                + "/" + order.serverId + "/" + order.serverName + "/" + order.roleId + "/" + order.roleName);
        // XT 的 cpNumber 为独代订单号
        String orderSn = null;
        for (JSONObject unionOrder : UnionServer.ORDERS.values().toArray(new JSONObject[0])) {
            // The union order whose trade_sn is the game's order number holds the order_sn that XT
            // must receive.
            if ("game-1".equals(unionOrder.optString("trade_sn"))) orderSn = unionOrder.getString("order_sn");
        }
        assertEquals(orderSn, order.cpNumber);

        // Once the server marks the order paid, the same page report yields 0.
        assertEquals("0", buyAndPay("game-2", true));
    }

    @Test
    public void backKeyShowsTheXtExitDialogAndExitGivesTwentyFive() throws Exception {
        assertEquals(0, init());
        results.clear();
        ChannelInterface.exit(activity, record);
        idle();
        // The exit view is a DialogFragment found by its tag, and its AlertDialog gives the
        // buttons.
        DialogFragment exit = (DialogFragment) activity.getFragmentManager().findFragmentByTag("MsgAlertDialog");
        AlertDialog dialog = (AlertDialog) exit.getDialog();
        // 取消：XT 的退出框不回调
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(results.isEmpty());

        ChannelInterface.exit(activity, record);
        idle();
        exit = (DialogFragment) activity.getFragmentManager().findFragmentByTag("MsgAlertDialog");
        ((AlertDialog) exit.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming exit reports 25 with JSON data.
        String exitResult = first();
        assertTrue(exitResult, exitResult.startsWith("25:"));
        // substring(3) drops the "25:" prefix, and content in the data is 32.
        assertEquals(32, new JSONObject(exitResult.substring(3)).getInt("content"));
    }
}
