/*
 * STAND-IN: the XT channel server's pay and menu part (orders, pay page, wallet recharge, order status,
 * file upload, portrait, secondary-account sign-in and the web menu page), which cannot be had here.
 * Orders are kept in memory in ORDERS (read by XtScreensServer's getSpendOrder). Billing answers
 * UNPAID: an order becomes paid only through a test's own call to markPaid(orderNumber).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class XtPayServer {

    private static final String API = XtServer.API;

    /** 订单类型：1 游戏充值（recharge），2 钱包充值（rechargeParking）。 */
    public static final String TYPE_GAME = "1";
    public static final String TYPE_WALLET = "2";

    /** One order as it was made from the request; status 0 unpaid, 1 paid. */
    public static final class Order {
        public final String orderNumber;
        public final String uid;
        public final String orderType;
        public final String goodsName;
        public final String goodsDesc;
        public final String amount;
        public final String paycode;
        public final String cpNumber;
        public final String serverId;
        public final String serverName;
        public final String roleId;
        public final String roleName;
        public final long createTime;
        public volatile int status;

        Order(String orderNumber, String uid, String orderType, StandInServer.Call call, String goodsName, String amount) {
            this.orderNumber = orderNumber;
            this.uid = uid;
            this.orderType = orderType;
            this.goodsName = goodsName;
            this.goodsDesc = call.param("product_desc", "");
            this.amount = amount;
            this.paycode = call.param("paycode", "");
            this.cpNumber = call.param("cp_number", "");
            this.serverId = call.param("server_id", "");
            this.serverName = call.param("server_name", "");
            this.roleId = call.param("role_id", "");
            this.roleName = call.param("role_name", "");
            this.createTime = System.currentTimeMillis();
        }
    }

    /** All orders by order number, in the order they were made. */
    public static final Map<String, Order> ORDERS = Collections.synchronizedMap(new LinkedHashMap<String, Order>());
    /** Uploaded files by name. */
    public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    /** Nicknames of the game users that addUserPlay made, by uid. */
    public static final Map<String, String> USER_PLAY_NAMES = new ConcurrentHashMap<>();
    /** Portrait URL per account uid (uploadPortrait). */
    public static final Map<String, String> PORTRAITS = new ConcurrentHashMap<>();

    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static boolean installed;

    private XtPayServer() {
    }

    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        StandInServer.get()
                .route(API + "recharge", XtPayServer::recharge)
                .route(API + "rechargeParking", XtPayServer::rechargeParking)
                .route(API + "payPage", XtPayServer::payPage)
                .route(API + "getRechargeOrderStatus", XtPayServer::orderStatus)
                .route(API + "upload", XtPayServer::upload)
                .route(API + "files/", XtPayServer::file)
                .route(API + "uploadPortrait", XtPayServer::uploadPortrait)
                .route(API + "userPlayLogin", XtPayServer::userPlayLogin)
                .route(API + "menu/", XtPayServer::menuPage);
    }

    /** The test's own call: marks the order paid. Returns false when there is no such order. */
    public static boolean markPaid(String orderNumber) {
        Order order = ORDERS.get(orderNumber);
        if (order == null) {
            return false;
        }
        order.status = 1;
        return true;
    }

    /** The orders of one game user or account uid (and type, null for all), oldest first. */
    public static List<Order> ordersOf(String uid, String orderType) {
        List<Order> list = new ArrayList<>();
        synchronized (ORDERS) {
            for (Order order : ORDERS.values()) {
                if (order.uid.equals(uid) && (orderType == null || orderType.equals(order.orderType))) {
                    list.add(order);
                }
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ routes

    /**
     * Game recharge order of the game user user_play: token, user_play, paycode, product_name,
     * product_desc, amount, cp_number, server_*, role_*.
     */
    private static StandInServer.Reply recharge(StandInServer.Call call) throws Exception {
        XtServer.Account account = XtServer.byToken(call.param("token", ""));
        if (account == null) {
            return fail("登录已失效");
        }
        String uid = call.param("user_play", "");
        if (!account.uid.equals(uid) && !account.userPlays.containsKey(uid)) {
            return fail("小号不存在");
        }
        if (call.param("product_name", "").isEmpty() || call.param("cp_number", "").isEmpty()) {
            return fail("订单参数错误");
        }
        return makeOrder(call, uid, TYPE_GAME, call.param("product_name"));
    }

    /** Wallet recharge order: token, paycode, amount. */
    private static StandInServer.Reply rechargeParking(StandInServer.Call call) throws Exception {
        String uid = uidOf(call);
        if (uid == null) {
            return fail("登录已失效");
        }
        return makeOrder(call, uid, TYPE_WALLET, "钱包充值");
    }

    private static StandInServer.Reply makeOrder(StandInServer.Call call, String uid, String type, String goodsName) throws Exception {
        String paycode = call.param("paycode", "");
        if (paycode.isEmpty()) {
            return fail("支付方式错误");
        }
        String amount = amountOf(call.param("amount", ""));
        if (amount == null) {
            return fail("金额错误");
        }
        String orderNumber = "XT" + System.currentTimeMillis() + SEQUENCE.incrementAndGet();
        ORDERS.put(orderNumber, new Order(orderNumber, uid, type, call, goodsName, amount));
        // 支付表单：提交到本服务器的支付页面
        String form = "<body><form id=\"pay\" method=\"get\" action=\"" + StandInServer.BASE_URL + API + "payPage\">"
                + "<input type=\"hidden\" name=\"ordernumber\" value=\"" + orderNumber + "\"/></form>"
                + "<script>document.getElementById('pay').submit();</script></body>";
        JSONObject data = new JSONObject();
        data.put("paycode", paycode);
        data.put("from", form);
        data.put("ordernumber", orderNumber);
        return ok(data);
    }

    /**
     * The pay page of one order. It links to the pay app of the order's method; "完成" reloads it with
     * confirm=1, and then the page reports the order's state through android.payRes / payResConfirm.
     */
    private static StandInServer.Reply payPage(StandInServer.Call call) throws Exception {
        Order order = ORDERS.get(call.param("ordernumber", ""));
        if (order == null) {
            return StandInServer.Reply.html("<html><body><p>订单不存在</p></body></html>");
        }
        boolean paid = order.status == 1;
        String appUrl = "alipay".equals(order.paycode)
                ? "alipays://platformapi/startapp?appId=20000067&orderNumber=" + order.orderNumber
                : "weixin://wap/pay?orderNumber=" + order.orderNumber;
        String result = new JSONObject().put("code", paid ? 1 : 0).put("msg", paid ? "支付成功" : "未支付").toString();
        String page = "<html><head><meta charset=\"utf-8\"/><title>支付订单</title></head><body>"
                + "<p>" + escape(order.goodsName) + "</p><p>¥" + order.amount + "</p>"
                + "<p>" + (paid ? "已支付" : "待支付") + "</p>"
                + "<p><a href=\"" + appUrl + "\">去支付</a></p>"
                + "<p><a href=\"?ordernumber=" + order.orderNumber + "&confirm=1\">完成</a></p>"
                + "<script>function JSMethod(s){"
                + ("1".equals(call.param("confirm")) ? "android.payRes('" + result + "');android.payResConfirm();" : "")
                + "}</script></body></html>";
        return StandInServer.Reply.html(page);
    }

    /** token, ordernumber: the order's state and money. */
    private static StandInServer.Reply orderStatus(StandInServer.Call call) throws Exception {
        XtServer.Account account = XtServer.byToken(call.param("token", ""));
        if (account == null) {
            return fail("登录已失效");
        }
        // the account's own orders and those of its game users
        Order order = ORDERS.get(call.param("ordernumber", ""));
        if (order == null || (!order.uid.equals(account.uid) && !account.userPlays.containsKey(order.uid))) {
            return fail("订单不存在");
        }
        return ok(new JSONObject().put("status", order.status).put("money", order.amount));
    }

    /** multipart/form-data with token and one file: data is the list of the stored files' URLs. */
    private static StandInServer.Reply upload(StandInServer.Call call) throws Exception {
        String type = call.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return fail("上传格式错误");
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "");
        // ISO-8859-1 keeps every byte as one char
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        String token = null;
        JSONArray urls = new JSONArray();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (filename != null) {
                if (content.isEmpty()) {
                    continue;
                }
                String stored = SEQUENCE.incrementAndGet() + "_" + filename.replaceAll("[^A-Za-z0-9._-]", "_");
                FILES.put(stored, content.getBytes(StandardCharsets.ISO_8859_1));
                urls.put(StandInServer.BASE_URL + API + "files/" + stored);
            } else if ("token".equals(name)) {
                token = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        if (token == null || uidOfToken(token) == null) {
            return fail("登录已失效");
        }
        if (urls.length() == 0) {
            return fail("未收到文件");
        }
        return ok(urls);
    }

    private static StandInServer.Reply file(StandInServer.Call call) throws Exception {
        byte[] bytes = FILES.get(call.path.substring((API + "files/").length()));
        return bytes == null ? StandInServer.Reply.status(404, "no file")
                : new StandInServer.Reply(200, "application/octet-stream", bytes);
    }

    /** token, portrait: stores the portrait URL on the account. */
    private static StandInServer.Reply uploadPortrait(StandInServer.Call call) throws Exception {
        String uid = uidOf(call);
        if (uid == null) {
            return fail("登录已失效");
        }
        String portrait = call.param("portrait", "");
        if (!FILES.containsKey(portrait.substring(portrait.lastIndexOf('/') + 1))) {
            return fail("头像不存在");
        }
        PORTRAITS.put(uid, portrait);
        return ok(null);
    }

    /**
     * uid, token: signs in one of the signed-in account's game users (secondary accounts) with a
     * fresh game-user token; a uid the account does not have is refused.
     */
    private static StandInServer.Reply userPlayLogin(StandInServer.Call call) throws Exception {
        XtServer.Account account = XtServer.byToken(call.param("token", ""));
        if (account == null) {
            return fail("登录已失效");
        }
        String uid = call.param("uid", "");
        if (!account.uid.equals(uid) && !account.userPlays.containsKey(uid)) {
            return fail("小号不存在");
        }
        String userPlayToken = java.util.UUID.randomUUID().toString().replace("-", "");
        account.userPlays.put(uid, userPlayToken);
        return ok(new JSONObject().put("uid", uid).put("user_play_token", userPlayToken)
                .put("nickname", USER_PLAY_NAMES.containsKey(uid) ? USER_PLAY_NAMES.get(uid) : account.nickname)
                .put("id_card", account.idCard).put("real_name", account.realName));
    }

    /** Adds a game user (secondary account) to the account, as the menu page's "添加小号" does. */
    public static String addUserPlay(XtServer.Account account) {
        String uid = account.uid + "0" + SEQUENCE.incrementAndGet();
        account.userPlays.put(uid, java.util.UUID.randomUUID().toString().replace("-", ""));
        USER_PLAY_NAMES.put(uid, "小号" + uid.substring(account.uid.length() + 1));
        return uid;
    }

    /** The web menu of the account whose token is the last path part; unknown tokens go to /expired. */
    private static StandInServer.Reply menuPage(StandInServer.Call call) throws Exception {
        String token = call.path.substring((API + "menu/").length());
        if ("expired".equals(token)) {
            return StandInServer.Reply.html("<html><body><p>登录已失效</p></body></html>");
        }
        XtServer.Account account = XtServer.byToken(token);
        if (account == null) {
            return new StandInServer.Reply(302, "text/plain", new byte[0]).header("Location", API + "menu/expired");
        }
        if ("1".equals(call.param("add"))) {
            addUserPlay(account);
        }
        StringBuilder userPlays = new StringBuilder(link(account.uid, account.nickname));
        for (String userPlay : account.userPlays.keySet()) {
            if (!userPlay.equals(account.uid)) {
                userPlays.append(link(userPlay, USER_PLAY_NAMES.get(userPlay)));
            }
        }
        String page = "<html><head><meta charset=\"utf-8\"/><title>菜单</title></head><body>"
                + "<p>账号 " + escape(account.username) + "</p>"
                + "<p>小号：" + userPlays + "<a href=\"?add=1\">添加小号</a></p>"
                + "<p><a href=\"javascript:Android.pay('6','alipay')\">支付宝充值6元</a> "
                + "<a href=\"javascript:Android.pay('6','wechat')\">微信充值6元</a></p>"
                + "<p><a href=\"javascript:Android.showPicture()\">修改头像</a></p>"
                + "<p><a href=\"javascript:Android.switchAccount()\">切换账号</a></p>"
                + "<p><a href=\"javascript:Android.setFloatSwitch(!Android.getFloatSwitch())\">悬浮球开关</a></p>"
                + "<p><a href=\"javascript:Android.back()\">返回</a></p><p id=\"msg\"></p>"
                + "<script>function sendMessageToH5(type,data){document.getElementById('msg').innerText=type+' '+data;}</script>"
                + "</body></html>";
        return StandInServer.Reply.html(page);
    }

    // ------------------------------------------------------------------ helpers

    private static String uidOf(StandInServer.Call call) {
        return uidOfToken(call.param("token", ""));
    }

    /** The uid of the signed-in account of a token, or null. */
    private static String uidOfToken(String token) {
        XtServer.Account account = XtServer.byToken(token);
        return account == null ? null : account.uid;
    }

    /** A positive amount with at most two decimals, as "6.00"; null otherwise. */
    private static String amountOf(String text) {
        try {
            java.math.BigDecimal amount = new java.math.BigDecimal(text.trim());
            if (amount.signum() <= 0 || amount.scale() > 2) {
                return null;
            }
            return amount.setScale(2).toPlainString();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static String link(String uid, String nickname) {
        return "<a href=\"javascript:Android.switchSecondaryAccount('" + uid + "')\">" + escape(nickname) + "</a> ";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static StandInServer.Reply ok(Object data) throws Exception {
        JSONObject json = new JSONObject().put("code", 1).put("msg", "成功");
        if (data != null) {
            json.put("data", data);
        }
        return StandInServer.Reply.json(json);
    }

    private static StandInServer.Reply fail(String msg) throws Exception {
        return StandInServer.Reply.json(new JSONObject().put("code", 0).put("msg", msg));
    }
}
