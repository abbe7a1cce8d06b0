/*
 * Drives the union SDK through the static ChannelInterface, over the template channel and
 * DlhmUnionSdk, while UnionServer records activations, reports and orders. Each test gets a new
 * BaseChannelEntrance and the template flavor, and tearDown puts back the entrance and flavor that
 * were there before. The record callback fills three parallel lists, so index i of codes, data and
 * onMain describes the same callback. initAndLogin runs onCreate, init, login and onLoginRsp in
 * the order they require, then clears the lists so each test's indexes start at 0.
 */
package com.evdelix.union.dl_base.channelapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evdelix.union.dl_base.adapter.ActionListenerAdapter;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.exception.EvdelixRuntimeException;
import com.evdelix.union.dl_common.utils.IPermissionCallback;
import com.evdelix.union.dl_common.utils.PermissionTools;
import com.evdelix.union.dl_common.utils.PreferenceUtil;
import com.seldalor.sdk.DlhmUnionSdk;
import com.seldalor.sdk.api.UnionPayInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.UnionServer;

/** The union SDK through ChannelInterface, over the template channel and the DlhmUnionSdk stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChannelInterfaceTest {
  /**
   * Captured at construction, before setUp replaces the static, so tearDown can put it back.
   */
  private final BaseChannelEntrance saved = ChannelInterface.sEntrance;
  private final List<Integer> codes = new ArrayList<>();
  private final List<JSONObject> data = new ArrayList<>();
  private final List<Boolean> onMain = new ArrayList<>();
  private final IDispatcherCb record = (code, json) -> {
    codes.add(code);
    data.add(json);
    onMain.add(Looper.myLooper() == Looper.getMainLooper());
  };
  private Activity activity;

  @Before
  public void setUp() {
    UnionServer.install();
    UnionServer.ACTIVATIONS.clear();
    UnionServer.REPORTS.clear();
    DlhmUnionSdk.reset();
    ChannelInterface.sEntrance = new BaseChannelEntrance();
    // a template build: ChannelInterface loads the channel through Instantializer
    Instantializer.sFlavorApp = "evdelix_template";
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // With the permission prompt off, init goes straight on to activation; the first test turns it
    // back on to cover the prompt.
    PreferenceUtil.putBoolean(activity, BaseChannelEntrance.PERMISSION_CAN_REQUEST, false);
  }

  @After
  public void tearDown() {
    ChannelInterface.sEntrance = saved;
    Instantializer.sFlavorApp = brivoria.BuildConfig.FLAVOR_app;
  }

  /**
   * Unlike the shell helper, this loop asserts on each pass and idles the main looper after every
   * 10 ms sleep.
   */
  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 10000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < deadline);
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private String initAndLogin() throws Exception {
    ChannelInterface.onCreate(activity);
    ChannelInterface.init(activity, true, record);
    // Idling here delivers the init callback at index 0 before login, so login's answer lands at
    // index 1.
    shadowOf(Looper.getMainLooper()).idle();
    ChannelInterface.login(activity, record, new ActionListenerAdapter());
    String uid = data.get(1).getString("uid");
    // login's JSON carries the uid and a 32-character session_id.
    assertEquals(32, data.get(1).getString("session_id").length());
    // the union server's login answer, with the uid prefixed as the server hands it out
    ChannelInterface.onLoginRsp("{\"code\":0,\"loginInfo\":{\"uid\":\"dl_" + uid + "\",\"prefix\":\"dl_\",\"token\":\"tk1\",\"x\":1}}");
    codes.clear();
    data.clear();
    return uid;
  }

  private void buy(String tradeSn, String notifyUrl) {
    // Unless given, the order amount is 600.
    buy(tradeSn, notifyUrl, 600);
  }

  private void buy(String tradeSn, String notifyUrl, int money) {
    ChannelInterface.buy(activity, tradeSn, "r1", "剑客", "10", "s1", "一区", "60钻石", "item60", "钻石", 60, money,
        notifyUrl, "{\"product_count_limit\":1}", "ext1", record);
  }

  @Test
  public void init_asksPhonePermission_activates_thenCallsBackZeroOnMain() throws Exception {
    PreferenceUtil.putBoolean(activity, BaseChannelEntrance.PERMISSION_CAN_REQUEST, true);
    ChannelInterface.onCreate(activity);
    ChannelInterface.init(activity, true, record);
    // With the prompt allowed, init asks for phone state and holds its callback. Until it
    // completes, logout, buy and getToken throw EvdelixRuntimeException.
    assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    assertTrue(codes.isEmpty());
    assertThrows(EvdelixRuntimeException.class, () -> ChannelInterface.logout(activity, record));
    assertThrows(EvdelixRuntimeException.class, () -> buy("t0", "http://game/notify"));
    assertThrows(EvdelixRuntimeException.class, () -> ChannelInterface.sEntrance.getToken());

    // Even a denied result lets init carry on, delivering code 0 on the main thread.
    ChannelInterface.onRequestPermissionsResult(activity, 5553, new String[]{Manifest.permission.READ_PHONE_STATE},
        new int[]{PackageManager.PERMISSION_DENIED});
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Integer.valueOf(0), codes.get(0));
    assertTrue(onMain.get(0));
    // the template channel turns the permission prompt off for later launches
    assertFalse(PreferenceUtil.getBoolean(activity, BaseChannelEntrance.PERMISSION_CAN_REQUEST, true));
    // Before any login the token is the empty string rather than an exception.
    assertEquals("", ChannelInterface.sEntrance.getToken());
    waitFor(() -> !UnionServer.ACTIVATIONS.isEmpty());
    JSONObject active = UnionServer.ACTIVATIONS.values().iterator().next();
    // The activation sent to the server carries game_id 101 and game_channel_id 10101, while
    // getChannelID reports "1".
    assertEquals("101", active.getString("game_id"));
    assertEquals("10101", active.getString("game_channel_id"));
    assertEquals("101", ChannelInterface.getGameId());
    assertEquals("1", ChannelInterface.getChannelID());
  }

  @Test
  public void gpsPermissionAskedFirst_resultReachesItsCallback() throws Exception {
    // a fresh start: no phone-state or storage permission has been asked yet
    Field instance = PermissionTools.class.getDeclaredField("mInstance");
    // Clearing the PermissionTools singleton makes this a first start, in which no permission has
    // been asked for yet.
    instance.setAccessible(true);
    instance.set(null, null);
    ChannelInterface.onCreate(activity);
    List<String> got = new ArrayList<>();
    PermissionTools.getInstance().requestGpsPermission(activity, new IPermissionCallback() {
      @Override
      public void onPermissionSuccess() {
        got.add("success");
      }

      @Override
      public void onPermissionFail() {
        got.add("fail");
      }
    });
    String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    // Granting every asked permission must reach the GPS callback exactly once as success.
    ChannelInterface.onRequestPermissionsResult(activity, 5551, asked,
        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("[success]", got.toString());
  }

  @Test
  public void initFails_eightAndCallsStayBlocked_loginReportsFour() throws Exception {
    // Initialising with a finished activity is expected to fail with code 8.
    activity.finish();
    ChannelInterface.init(activity, true, record);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Integer.valueOf(8), codes.get(0));
    // After a failed init, onLoginRsp and an action-1 upload still throw. An action-6 upload goes
    // through, and login answers code 4.
    assertThrows(EvdelixRuntimeException.class, () -> ChannelInterface.onLoginRsp("{}"));
    assertThrows(EvdelixRuntimeException.class, () -> ChannelInterface.uploadUserData(activity, role(1)));
    // actions from 6 on are passed on before init
    ChannelInterface.uploadUserData(activity, role(6));
    ChannelInterface.login(activity, record, new ActionListenerAdapter());
    assertEquals(Integer.valueOf(4), codes.get(1));
  }

  @Test
  public void login_givesUidAndSession_loginRspBindsTheToken_buyGetsAnOrderAndPays() throws Exception {
    String uid = initAndLogin();
    assertTrue(ChannelInterface.sEntrance.isLogined());
    // the zone of the role reported last goes into the order
    ChannelInterface.uploadUserData(activity, role(3));
    DlhmUnionSdk.getInstance().approveNextPay();
    String tradeSn = "g" + System.nanoTime();
    buy(tradeSn, "http://game/notify");
    // The pay result comes back asynchronously, so the test waits for the first code.
    waitFor(() -> !codes.isEmpty());
    assertEquals(Integer.valueOf(0), codes.get(0));
    // A successful purchase answers code 0 with null data.
    assertNull(data.get(0));
    UnionPayInfo pay = DlhmUnionSdk.getInstance().getLastPayInfo();
    JSONObject order = UnionServer.ORDERS.get(pay.getOut_trade_no());
    assertEquals(tradeSn, order.getString("trade_sn"));
    assertEquals(uid, order.getString("user_id"));
    assertEquals("600", order.getString("amount"));
    assertEquals("ext1", order.getString("extra_data"));
    // zone_id z3 comes from role(3), the last role uploaded before buying.
    assertEquals("z3", order.getString("zone_id"));
    assertEquals("http://game/notify", pay.getAsync_callback_url());
    assertEquals("tk1", pay.getAccess_token());
    // The order stores the amount as the string "600", and the pay info carries rate 10.
    assertEquals(10, pay.getRate());
    // game action 13 reported before the login
    waitFor(() -> !UnionServer.REPORTS.isEmpty());
    assertEquals("13", UnionServer.REPORTS.get(0).getString("action"));
  }

  @Test
  public void buy_elevenWhenUnpaidRefusedOrCallbackUrlEmpty() throws Exception {
    initAndLogin();
    String tradeSn = "g" + System.nanoTime();
    buy(tradeSn, "http://game/notify");
    // Without approveNextPay the first order stays unpaid and answers 11.
    waitFor(() -> codes.size() == 1);
    UnionPayInfo unpaid = DlhmUnionSdk.getInstance().getLastPayInfo();
    // An amount of 0 is refused by the server; its message sits under the key "msg: " and is
    // checked up to the first comma.
    buy("g" + System.nanoTime(), "http://game/notify", 0);
    waitFor(() -> codes.size() == 2);
    // An empty notify URL also answers 11, with its own message under "msg".
    buy("g" + System.nanoTime(), "");
    waitFor(() -> codes.size() == 3);
    assertEquals("[11, 11, 11]", codes.toString());
    assertEquals("amount 错误", data.get(1).getString("msg: ").split(",")[0]);
    assertEquals("order_sn 或者 callback_url 为空", data.get(2).getString("msg"));
    // neither the refused nor the incomplete order reached the channel's pay
    assertTrue(unpaid == DlhmUnionSdk.getInstance().getLastPayInfo());
  }

  @Test
  public void logout_22MarksLoggedOut() throws Exception {
    initAndLogin();
    ChannelInterface.logout(activity, record);
    // Logout answers 22 and leaves the entrance logged out.
    assertEquals(Integer.valueOf(22), codes.get(0));
    assertFalse(ChannelInterface.sEntrance.isLogined());
  }

  private static HashMap<String, Object> role(int action) {
    HashMap<String, Object> map = new HashMap<>();
    map.put("action", action);
    map.put("roleID", "r1");
    // zoneId is "z" plus the action, so the order test can tell which upload supplied the zone.
    map.put("zoneId", "z" + action);
    return map;
  }

  @Test
  public void uploadUserData_forwardsActions1235() throws Exception {
    initAndLogin();
    // All six actions are uploaded after login, but DlhmUnionSdk receives only 1, 2, 3 and 5.
    for (int action = 1; action <= 6; action++) {
      ChannelInterface.uploadUserData(activity, role(action));
    }
    List<JSONObject> got = DlhmUnionSdk.getInstance().getUploadedUserData();
    StringBuilder actions = new StringBuilder();
    for (JSONObject json : got) {
      actions.append(json.getInt("action"));
    }
    assertEquals("1235", actions.toString());
  }

  @Test
  public void realName_miniGame() throws Exception {
    initAndLogin();
    BaseChannelEntrance entrance = ChannelInterface.sEntrance;
    // Without an identity number realName answers 4. Once one is set it answers 0, with AGE and
    // getUserAge equal to the current year minus 2000.
    entrance.realName(activity, record);
    DlhmUnionSdk.getInstance().setIdentityNumber("110101200001011234");
    entrance.realName(activity, record);
    assertEquals("[4, 0]", codes.toString());
    int age = Calendar.getInstance().get(Calendar.YEAR) - 2000;
    assertEquals(age, data.get(1).getInt("AGE"));
    assertEquals(age, entrance.getUserAge());

    // With null params the channel's mini-game call receives "-1" as its first value, and the
    // callback, third in the list, is code 0.
    entrance.openMiniGame(null, record);
    assertEquals("-1", DlhmUnionSdk.getInstance().getLastMiniGameParams()[0]);
    assertEquals(Integer.valueOf(0), codes.get(2));
  }
}
