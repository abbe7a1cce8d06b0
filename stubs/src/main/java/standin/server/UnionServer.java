/*
 * STAND-IN: the union server's part of the local HTTP stand-in (see StandInServer): activation,
 * pay order, domain list and data report, under the paths of com.evdelix.union.dl_common.common.UnionUrl.
 * Answers {"ret":1,"msg":"success","content":{...}} or {"ret":0,"msg":...}, made from what the
 * requests carry; everything is kept in memory.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UnionServer {
    /** Devices that activated, by game id + android id: the request's parameters. */
    public static final Map<String, JSONObject> ACTIVATIONS = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    /** Orders by order_sn: the request's parameters plus order_sn and status ("unpaid"). */
    public static final Map<String, JSONObject> ORDERS = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    /** Game action reports in arrival order: the request's parameters. */
    public static final List<JSONObject> REPORTS = Collections.synchronizedList(new ArrayList<JSONObject>());

    private static final List<String> domains = new ArrayList<>();
    private static boolean domainSwitch;
    private static int orderCount;
    private static boolean installed;

    private UnionServer() {
    }

    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        StandInServer.get()
                .route("/sdk/active", UnionServer::active)
                .route("/sdk/pay/order", UnionServer::payOrder)
                .route("/sdk/domain/list", call -> domainList())
                .route("/sdk/data/report", UnionServer::dataReport);
    }

    /** The domain list the server hands out, and its switch (a test gives these). */
    public static synchronized void setDomains(boolean on, String... urls) {
        domainSwitch = on;
        domains.clear();
        Collections.addAll(domains, urls);
    }

    private static JSONObject params(StandInServer.Call call) throws Exception {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> e : call.params.entrySet()) {
            json.put(e.getKey(), e.getValue());
        }
        return json;
    }

    private static StandInServer.Reply ok(JSONObject content) throws Exception {
        return StandInServer.Reply.json(new JSONObject().put("ret", 1).put("msg", "success").put("content", content));
    }

    private static StandInServer.Reply fail(String msg) throws Exception {
        return StandInServer.Reply.json(new JSONObject().put("ret", 0).put("msg", msg));
    }

    private static StandInServer.Reply active(StandInServer.Call call) throws Exception {
        String gameId = call.param("game_id", "");
        if (gameId.isEmpty()) {
            return fail("game_id 为空");
        }
        String device = call.param("android_id", call.param("imei", ""));
        String key = gameId + "/" + device;
        boolean first = !ACTIVATIONS.containsKey(key);
        ACTIVATIONS.put(key, params(call));
        return ok(new JSONObject().put("game_id", gameId).put("device", device).put("first_active", first));
    }

    private static StandInServer.Reply payOrder(StandInServer.Call call) throws Exception {
        String userId = call.param("user_id", "");
        String tradeSn = call.param("trade_sn", "");
        int amount;
        try {
            amount = Integer.parseInt(call.param("amount", "0"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (userId.isEmpty()) {
            return fail("user_id 为空");
        }
        if (tradeSn.isEmpty()) {
            return fail("trade_sn 为空");
        }
        if (amount <= 0) {
            return fail("amount 错误");
        }
        String orderSn;
        synchronized (UnionServer.class) {
            orderSn = String.format("U%d%06d", System.currentTimeMillis() / 1000, ++orderCount);
        }
        ORDERS.put(orderSn, params(call).put("order_sn", orderSn).put("status", "unpaid"));
        // callback_url is the game's own notify address, as the order carried it
        return ok(new JSONObject().put("order_sn", orderSn).put("callback_url", call.param("callback_url", ""))
                .put("amount", amount));
    }

    private static synchronized StandInServer.Reply domainList() throws Exception {
        JSONArray list = new JSONArray();
        for (String url : domains) {
            list.put(new JSONObject().put("url", url));
        }
        return ok(new JSONObject().put("switch", domainSwitch).put("domain", list));
    }

    private static StandInServer.Reply dataReport(StandInServer.Call call) throws Exception {
        if (call.param("action", "").isEmpty()) {
            return fail("action 为空");
        }
        REPORTS.add(params(call));
        return ok(new JSONObject().put("count", REPORTS.size()));
    }
}
