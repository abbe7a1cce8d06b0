/*
 * STAND-IN: the union server's calls of the H5 game shell (the real server cannot be had here):
 * the game URL (and the plain game page it points at), the X5 switch and the agreement texts with
 * their pages. Routes are registered on the one local StandInServer; the answers are made from the
 * request and from the state below, which tests may change.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves the shell's routes on the shared local StandInServer: install registers them once and
 * calls reset. The routes then answer only from the static fields here, which tests may change
 * between calls. gameUrl returns a page URL on this same server, or ret 0 when the game id is
 * empty, the text "null", or in REFUSED_GAMES. useX5 reports x5ForceAll and X5_MOBILES.
 * privateRules echoes AGREEMENT plus the request's game id and sdk type. Each route first appends
 * "path params" to CALLS.
 */
public final class ShellServer {

    public static final String GAME_URL_PATH = "/h5/game_url";
    public static final String USE_X5_PATH = "/h5/use_x5_mobile";
    public static final String GAME_PAGE_PATH = "/h5/game/";
    public static final String AGREEMENT_PAGE_PATH = "/h5/agreement/";
    public static final String PRIVATE_RULES_PATH = "/sdk/private/rules";

    /** Game ids whose game URL the server refuses (ret 0). */
    public static final Set<String> REFUSED_GAMES = ConcurrentHashMap.newKeySet();
    /** Phone models that must use X5 ("mobile" of the X5 switch). */
    public static final CopyOnWriteArrayList<String> X5_MOBILES = new CopyOnWriteArrayList<>();
    /** 1: every phone uses X5. */
    public static volatile int x5ForceAll;
    /** Agreement text fields by name (title, comment, permission_hint, ...); "url"/"user_agreement_url" may be set to "0" (none). */
    public static final Map<String, String> AGREEMENT = new ConcurrentHashMap<>();
    /** Every request's path and parameters, in order. */
    public static final CopyOnWriteArrayList<String> CALLS = new CopyOnWriteArrayList<>();

    private static boolean installed;

    private ShellServer() {
    }

    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        reset();
        StandInServer.get()
                .route(GAME_URL_PATH, ShellServer::gameUrl)
                .route(USE_X5_PATH, ShellServer::useX5)
                .route(GAME_PAGE_PATH, ShellServer::gamePage)
                .route(PRIVATE_RULES_PATH, ShellServer::privateRules)
                .route(AGREEMENT_PAGE_PATH, ShellServer::agreementPage);
    }

    /** Back to the first state: no refused games, no X5 phones, the default agreement texts. */
    public static void reset() {
        REFUSED_GAMES.clear();
        X5_MOBILES.clear();
        x5ForceAll = 0;
        CALLS.clear();
        AGREEMENT.clear();
        AGREEMENT.put("title", "用户协议和隐私政策");
        AGREEMENT.put("comment", "欢迎来到游戏！我们依据法律法规收集、使用您的个人信息。在使用游戏服务前，请您仔细阅读并充分理解用户协议和隐私政策的全部内容。");
        AGREEMENT.put("permission_hint", "权限说明");
        AGREEMENT.put("permission_content", "存储权限：用于缓存游戏资源；电话状态：用于识别设备，保障账号安全。");
        AGREEMENT.put("click_agreement", "《用户协议》");
        AGREEMENT.put("click_private", "《隐私政策》");
        AGREEMENT.put("url", StandInServer.BASE_URL + AGREEMENT_PAGE_PATH + "private.html");
        AGREEMENT.put("user_agreement_url", StandInServer.BASE_URL + AGREEMENT_PAGE_PATH + "user.html");
    }

    private static void record(StandInServer.Call call) {
        CALLS.add(call.path + " " + call.params);
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("ret", 0).put("msg", msg);
    }

    private static JSONObject ok(JSONObject content) throws Exception {
        return new JSONObject().put("ret", 1).put("msg", "success").put("content", content);
    }

    private static StandInServer.Reply gameUrl(StandInServer.Call call) throws Exception {
        record(call);
        String gameId = call.param("game_id", "");
        if (gameId.isEmpty() || "null".equals(gameId)) {
            return StandInServer.Reply.json(fail("缺少 game_id"));
        }
        if (REFUSED_GAMES.contains(gameId)) {
            return StandInServer.Reply.json(fail("游戏 " + gameId + " 未开放"));
        }
        String url = StandInServer.BASE_URL + GAME_PAGE_PATH + gameId + "/index.html";
        return StandInServer.Reply.json(ok(new JSONObject().put("game_url", url)));
    }

    private static StandInServer.Reply useX5(StandInServer.Call call) throws Exception {
        record(call);
        JSONObject content = new JSONObject()
                .put("force_all", x5ForceAll)
                .put("mobile", new JSONArray(X5_MOBILES));
        return StandInServer.Reply.json(ok(content));
    }

    private static StandInServer.Reply privateRules(StandInServer.Call call) throws Exception {
        record(call);
        String gameId = call.param("game[game_id]", "");
        JSONObject content = new JSONObject();
        for (Map.Entry<String, String> e : AGREEMENT.entrySet()) {
            content.put(e.getKey(), e.getValue());
        }
        content.put("game_id", gameId);
        content.put("sdk_type", call.param("verify[sdk_type]", ""));
        return StandInServer.Reply.json(ok(content));
    }

    private static StandInServer.Reply agreementPage(StandInServer.Call call) {
        record(call);
        String name = call.path.substring(AGREEMENT_PAGE_PATH.length());
        // The title is picked before the name is checked, so any name starting with "private"
        // takes the private-policy title; unknown names still end in the 404 below.
        String title = name.startsWith("private") ? AGREEMENT.get("click_private") : AGREEMENT.get("click_agreement");
        if (!name.equals("private.html") && !name.equals("user.html")) {
            return StandInServer.Reply.status(404, "no page " + name);
        }
        return StandInServer.Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + AGREEMENT.get("comment") + "</p></body></html>");
    }

    /** The game page: /h5/game/{game_id}/index.html. It shows what it was opened with and calls window.UnionSdk. */
    private static StandInServer.Reply gamePage(StandInServer.Call call) {
        record(call);
        String rest = call.path.substring(GAME_PAGE_PATH.length());
        if (!rest.endsWith("/index.html")) {
            return StandInServer.Reply.status(404, "no file " + rest);
        }
        String gameId = rest.substring(0, rest.length() - "/index.html".length());
        Map<String, String> shown = new LinkedHashMap<>(call.params);
        StringBuilder rows = new StringBuilder();
        for (Map.Entry<String, String> e : shown.entrySet()) {
            // The session_id value is masked in the shown table, but the script below still reads
            // it from the query string for onLoginRsp.
            String value = "session_id".equals(e.getKey()) ? "***" : e.getValue();
            rows.append("<tr><td>").append(escape(e.getKey())).append("</td><td>").append(escape(value)).append("</td></tr>");
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>Game " + escape(gameId) + "</title>"
                + "<style>body{background:#10243e;color:#fff;font-family:sans-serif}button{margin:4px;padding:8px}</style></head><body>"
                + "<h2>Game " + escape(gameId) + "</h2><table>" + rows + "</table>"
                + "<button onclick=\"buy()\">buy</button><button onclick=\"role()\">uploadUserData</button>"
                + "<button onclick=\"call('logout',{})\">logout</button><button onclick=\"UnionSdk.onReloadGame()\">reload</button>"
                + "<pre id=\"log\"></pre><script>"
                + "function log(t){document.getElementById('log').textContent+=t+'\\n';}"
                + "function call(fn,params){UnionSdk[fn](JSON.stringify({method:'on_'+fn,params:params}));}"
                + "function buy(){call('buy',{order_id:'g'+Date.now(),role_uid:'r1',role_name:'hero',role_level:'1',server_id:'s1',"
                + "server_name:'S1',product_name:'60 gems',product_id:'p60',pay_info:'60 gems',product_count:1,real_pay_money:600,"
                + "notify_url:location.origin+'/h5/game/notify',extra_data:'',product_count_limit:'1'});}"
                + "function role(){call('uploadUserData',{action:1,server_id:'s1',server_name:'S1',role_id:'r1',role_name:'hero',role_level:'1',vip_level:'0'});}"
                + "['buy','uploadUserData','logout','chatCheck','showRewordVideoAd'].forEach(function(f){window['on_'+f]=function(r){log(f+': '+JSON.stringify(r));};});"
                + "function kgFocus(){log('focus');} function kgBlur(){log('blur');}"
                + "var q=new URLSearchParams(location.search);"
                + "if(window.UnionSdk){log('device: '+UnionSdk.getDeviceInfo());"
                + "UnionSdk.onLoginRsp(JSON.stringify({method:'',params:{uid:q.get('uid'),token:q.get('session_id')}}));}"
                + "</script></body></html>";
        return StandInServer.Reply.html(html);
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
