/*
 * STAND-IN: the XT channel server's order centre, rebate and welfare calls (getSpendOrder,
 * getRebateApplyList, rebateApply, getWelfare), which cannot be had here. Recharge orders are the
 * ones XtPayServer keeps; rebate applies are made by the rebateApply call and kept in memory here;
 * their review (the operator's part) happens only through a test's own call to review(..), and the
 * welfare list holds what a test published through publishWelfare(..).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class XtScreensServer {

    private static final String API = XtServer.API;
    private static final int PAGE_SIZE = 10;

    /** Rebate applies in the order they were made, each as the JSON the list answers with. */
    public static final List<JSONObject> REBATES = new CopyOnWriteArrayList<>();
    /** Published welfare items: image, title. */
    public static final List<JSONObject> WELFARE = new CopyOnWriteArrayList<>();

    private static boolean installed;

    private XtScreensServer() {
    }

    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        StandInServer.get()
                .route(API + "getSpendOrder", XtScreensServer::getSpendOrder)
                .route(API + "getRebateApplyList", XtScreensServer::getRebateApplyList)
                .route(API + "rebateApply", XtScreensServer::rebateApply)
                .route(API + "getWelfare", XtScreensServer::getWelfare);
    }

    public static synchronized void reset() {
        REBATES.clear();
        WELFARE.clear();
    }

    /** The test's own call, as the operator: publishes one welfare item. */
    public static void publishWelfare(String title, String image) throws Exception {
        WELFARE.add(new JSONObject().put("title", title).put("image", image));
    }

    /** The test's own call, as the operator: reviews an apply (1 approved, 2 rejected, 3 granted). */
    public static synchronized boolean review(int id, int status, String adminRemarks) throws Exception {
        JSONObject rebate = rebate(id);
        if (rebate == null) {
            return false;
        }
        String now = now();
        rebate.put("status", status).put("admin_remarks", adminRemarks).put("updatetime", now).put("finish_time", now);
        return true;
    }

    // ------------------------------------------------------------------ routes

    /** token, user_play, order_type, page and optionally order_number: the game user's orders, newest first. */
    private static StandInServer.Reply getSpendOrder(StandInServer.Call call) throws Exception {
        XtServer.Account account = XtServer.byToken(call.param("token"));
        if (account == null) {
            return XtServer.answer(0, "登录已失效", null);
        }
        String userPlay = call.param("user_play", "");
        if (!account.uid.equals(userPlay) && !account.userPlays.containsKey(userPlay)) {
            return XtServer.answer(0, "小号不存在", null);
        }
        List<XtPayServer.Order> orders = XtPayServer.ordersOf(userPlay, call.param("order_type", XtPayServer.TYPE_GAME));
        Collections.reverse(orders);
        String orderNumber = call.param("order_number", "");
        List<JSONObject> list = new ArrayList<>();
        for (XtPayServer.Order order : orders) {
            if (orderNumber.isEmpty() || orderNumber.equals(order.orderNumber)) {
                list.add(new JSONObject()
                        .put("order_number", order.orderNumber)
                        .put("create_time", format(order.createTime))
                        .put("goods_name", order.goodsName)
                        .put("status", order.status)
                        .put("amount", order.amount));
            }
        }
        return XtServer.answer(1, "获取成功", page(list, call));
    }

    /** token, status, page: the user's applies in that status, newest first. */
    private static StandInServer.Reply getRebateApplyList(StandInServer.Call call) throws Exception {
        XtServer.Account account = XtServer.byToken(call.param("token"));
        if (account == null) {
            return XtServer.answer(0, "登录已失效", null);
        }
        String status = call.param("status", "0");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject rebate : REBATES) {
            if (rebate.optString("user_id").equals(String.valueOf(account.id)) && rebate.optString("status").equals(status)) {
                list.add(0, new JSONObject(rebate.toString()));
            }
        }
        return XtServer.answer(1, "获取成功", page(list, call));
    }

    /**
     * token and the form (game_id, type_id, game_server, role_id, role_name, recharge_money,
     * apply_prop, remarks; optionally title, game_name, btordernumber): a new apply waiting for
     * review. With id, a rejected apply of the same user is changed and waits for review again.
     */
    private static synchronized StandInServer.Reply rebateApply(StandInServer.Call call) throws Exception {
        XtServer.Account account = XtServer.byToken(call.param("token"));
        if (account == null) {
            return XtServer.answer(0, "登录已失效", null);
        }
        for (String required : new String[]{"game_server", "role_id", "role_name", "recharge_money", "apply_prop"}) {
            if (call.param(required, "").isEmpty()) {
                return XtServer.answer(0, "请填写完整的申请信息", null);
            }
        }
        JSONObject rebate;
        String id = call.param("id", "");
        if (!id.isEmpty()) {
            rebate = rebate(Integer.parseInt(id));
            if (rebate == null || !rebate.optString("user_id").equals(String.valueOf(account.id))) {
                return XtServer.answer(0, "申请不存在", null);
            }
            if (rebate.optInt("status") != 2) {
                return XtServer.answer(0, "该申请不能重新提交", null);
            }
        } else {
            rebate = new JSONObject()
                    .put("id", REBATES.size() + 1)
                    .put("uid", account.uid)
                    .put("user_id", String.valueOf(account.id))
                    .put("nickname", account.nickname)
                    .put("game_id", call.param("game_id", "0"))
                    .put("type_id", call.param("type_id", "0"))
                    .put("title", call.param("title", ""))
                    .put("game_name", call.param("game_name", ""))
                    .put("btordernumber", call.param("btordernumber", ""))
                    .put("createtime", now());
            REBATES.add(rebate);
        }
        rebate.put("game_server", call.param("game_server"))
                .put("role_id", call.param("role_id"))
                .put("role_name", call.param("role_name"))
                .put("recharge_money", call.param("recharge_money"))
                .put("apply_prop", call.param("apply_prop"))
                .put("remarks", call.param("remarks", ""))
                .put("status", 0)
                .put("admin_remarks", "")
                .put("updatetime", now());
        return XtServer.answer(1, "提交成功", new JSONObject().put("id", rebate.getInt("id")));
    }

    private static StandInServer.Reply getWelfare(StandInServer.Call call) throws Exception {
        return XtServer.answer(1, "获取成功", new JSONObject().put("list", new JSONArray(WELFARE)));
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject rebate(int id) {
        for (JSONObject rebate : REBATES) {
            if (rebate.optInt("id") == id) {
                return rebate;
            }
        }
        return null;
    }

    /** data.list: page "page" (from 1) of PAGE_SIZE items. */
    private static JSONObject page(List<JSONObject> items, StandInServer.Call call) throws Exception {
        int page = Math.max(1, Integer.parseInt(call.param("page", "1")));
        int from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(items.size(), from + PAGE_SIZE);
        return new JSONObject().put("list", new JSONArray(items.subList(from, to)));
    }

    private static String now() {
        return format(System.currentTimeMillis());
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
