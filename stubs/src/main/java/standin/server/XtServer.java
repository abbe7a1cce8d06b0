/*
 * STAND-IN: the XT channel server (init, sign-in, token sign-in, SDK configuration, logout and
 * role submit) cannot be had here. Its routes run on the local StandInServer; accounts, tokens
 * and roles are kept in memory in public static state that the other XT server parts read.
 */
package standin.server;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class XtServer {

    /** The path prefix of the XT routes (HostConstants: host + "/sdk/"). */
    public static final String API = "/sdk/";

    /** An account: made on its first sign-in, its password checked afterwards. */
    public static final class Account {
        public final int id;
        /** The default game user id (the account's first secondary account). */
        public final String uid;
        public final String username;
        public final String password;
        public volatile String token;
        /** The account's game users (secondary accounts): game user id -> its token. */
        public final Map<String, String> userPlays = new ConcurrentHashMap<>();
        /** The token of the game user that the last sign-in (password or token) chose. */
        public volatile String userPlayToken;
        public volatile String nickname;
        public volatile String realName = "";
        public volatile String idCard = "";
        public volatile String pi = "";
        /** Every role submitted for the account, as the request's parameters. */
        public final List<Map<String, String>> roles = new CopyOnWriteArrayList<>();

        Account(int id, String username, String password) {
            this.id = id;
            this.uid = String.valueOf(500000 + id);
            this.username = username;
            this.password = password;
            this.nickname = username;
        }

        /** The sign-in answer for one of the account's game users. */
        JSONObject toJson(String userPlay) throws Exception {
            return new JSONObject()
                    .put("id", id)
                    .put("uid", userPlay)
                    .put("username", username)
                    .put("token", token)
                    .put("user_play_token", userPlays.get(userPlay))
                    .put("nickname", nickname)
                    .put("real_name", realName)
                    .put("id_card", idCard)
                    .put("pi", pi)
                    .put("has_password", 1);
        }
    }

    /** Game id -> access key, registered by the first init of the game. */
    public static final Map<String, String> games = new ConcurrentHashMap<>();
    /** Username -> account. */
    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Signed-in token -> account. */
    public static final Map<String, Account> tokens = new ConcurrentHashMap<>();

    /** The configuration that getSdkConfig answers besides the account's own real name. */
    public static volatile int idCardStatus = 1;
    public static volatile int visitorTimeOut = 0;
    public static volatile int visitors = 1;

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);
    private static boolean installed;

    private XtServer() {
    }

    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        StandInServer.get()
                .route(API + "init", XtServer::init)
                .route(API + "login", XtServer::login)
                .route(API + "tokenLogin", XtServer::tokenLogin)
                .route(API + "getSdkConfig", XtServer::getSdkConfig)
                .route(API + "logout", XtServer::logout)
                .route(API + "submitRole", XtServer::submitRole);
    }

    /** Forgets every game, account and token and restores the default configuration. */
    public static synchronized void reset() {
        games.clear();
        accounts.clear();
        tokens.clear();
        idCardStatus = 1;
        visitorTimeOut = 0;
        visitors = 1;
    }

    /** The signed-in account of a token, or null. */
    public static Account byToken(String token) {
        return token == null || token.isEmpty() ? null : tokens.get(token);
    }

    /** The envelope every XT answer uses: code (1 = OK), msg, time and optional data. */
    public static StandInServer.Reply answer(int code, String msg, Object data) throws Exception {
        JSONObject body = new JSONObject()
                .put("code", code)
                .put("msg", msg)
                .put("time", System.currentTimeMillis() / 1000);
        if (data != null) {
            body.put("data", data);
        }
        return StandInServer.Reply.json(body);
    }

    private static StandInServer.Reply init(StandInServer.Call call) throws Exception {
        String gameId = call.param("game_id", "");
        String accessKey = call.param("access_key", "");
        if (gameId.isEmpty() || call.param("game_name", "").isEmpty() || accessKey.isEmpty()) {
            return answer(0, "初始化参数不完整", null);
        }
        String known = games.putIfAbsent(gameId, accessKey);
        if (known != null && !known.equals(accessKey)) {
            return answer(0, "accessKey错误", null);
        }
        return answer(1, "初始化成功", null);
    }

    private static StandInServer.Reply login(StandInServer.Call call) throws Exception {
        String username = call.param("username", "");
        String password = call.param("password", "");
        if (username.isEmpty() || password.isEmpty()) {
            return answer(0, "请输入账号和密码", null);
        }
        Account account;
        synchronized (XtServer.class) {
            account = accounts.get(username);
            if (account == null) {
                account = new Account(NEXT_ID.incrementAndGet(), username, password);
                accounts.put(username, account);
            } else if (!account.password.equals(password)) {
                return answer(0, "密码错误", null);
            }
            if (account.token != null) {
                tokens.remove(account.token);
            }
            account.token = newToken();
            tokens.put(account.token, account);
        }
        return answer(1, "登录成功", account.toJson(userPlay(account, call)));
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The game user to sign in as: the one named by "user_play" when the account has it, else the
     * default one. Each sign-in gives it a fresh token.
     */
    private static String userPlay(Account account, StandInServer.Call call) {
        String userPlay = call.param("user_play", "");
        if (!account.userPlays.containsKey(userPlay)) {
            userPlay = account.uid;
        }
        account.userPlayToken = newToken();
        account.userPlays.put(userPlay, account.userPlayToken);
        return userPlay;
    }

    private static StandInServer.Reply tokenLogin(StandInServer.Call call) throws Exception {
        Account account = byToken(call.param("token"));
        if (account == null) {
            return answer(0, "登录已过期，请重新登录", null);
        }
        return answer(1, "登录成功", account.toJson(userPlay(account, call)));
    }

    private static StandInServer.Reply getSdkConfig(StandInServer.Call call) throws Exception {
        Account account = byToken(call.param("token"));
        if (account == null) {
            return answer(0, "登录已过期，请重新登录", null);
        }
        JSONObject data = new JSONObject()
                .put("idcard_status", idCardStatus)
                .put("idcard", account.idCard)
                .put("realname", account.realName)
                .put("pi", account.pi)
                .put("visitor_time_out", visitorTimeOut)
                .put("visitors", visitors);
        return answer(1, "获取成功", data);
    }

    private static StandInServer.Reply logout(StandInServer.Call call) throws Exception {
        Account account = byToken(call.param("token"));
        if (account == null) {
            return answer(0, "未登录", null);
        }
        tokens.remove(account.token);
        account.token = null;
        return answer(1, "退出成功", null);
    }

    private static StandInServer.Reply submitRole(StandInServer.Call call) throws Exception {
        Account account = byToken(call.param("token"));
        if (account == null) {
            return answer(0, "未登录", null);
        }
        if (call.param("role_id", "").isEmpty() || call.param("server_id", "").isEmpty()) {
            return answer(0, "角色信息不完整", null);
        }
        Map<String, String> role = new ConcurrentHashMap<>(call.params);
        role.remove("token");
        account.roles.add(role);
        return answer(1, "提交成功", null);
    }
}
