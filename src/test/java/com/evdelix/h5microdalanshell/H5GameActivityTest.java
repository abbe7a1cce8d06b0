/*
 * Exercises H5GameActivity's start chain and the helpers it uses, against ShellServer and
 * StandInServer installed before each test with the template channel. channel swaps in a
 * SingleSDKChannelAPI whose init, login and exit answer fixed codes, counting sign-ins in logins
 * so that the first few can fail. The activity tests wait for gameWebView or the latest
 * AlertDialog, then check the loaded URL, the dialogs and exit attempts. The other tests call the
 * game resource mappers, ReplaceResourceUtil, DownloadUtil and HttpHelper directly. Tests that
 * change process-wide state, such as the ProxySelector or the domain list, restore it in finally.
 */
package com.evdelix.h5microdalanshell;

import static com.evdelix.h5microdalanshell.ShellTestSupport.gameWebView;
import static com.evdelix.h5microdalanshell.ShellTestSupport.triesToExit;
import static com.evdelix.h5microdalanshell.ShellTestSupport.view;
import static com.evdelix.h5microdalanshell.ShellTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evdelix.h5microdalanshell.gamedif.imp.JmxyGame;
import com.evdelix.h5microdalanshell.gamedif.imp.QgshjGame;
import com.evdelix.h5microdalanshell.gamedif.imp.TxdGame;
import com.evdelix.h5microdalanshell.utils.DownloadUtil;
import com.evdelix.h5microdalanshell.utils.HttpHelper;
import com.evdelix.h5microdalanshell.utils.ReplaceResourceUtil;
import com.evdelix.h5microdalanshell.webview.impl.GameWebViewClient;
import com.evdelix.h5microdalanshell.webview.impl.SystemGameWebview;
import com.evdelix.h5microdalanshell.webview.impl.X5GameWebview;
import com.evdelix.union.dl_base.channelapi.SingleSDKChannelAPI;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.bean.DomainBean;
import com.evdelix.union.dl_common.common.SwitchDomainManager;
import com.evdelix.union.dl_common.common.UnionSdkInfo;
import com.evdelix.union.dl_common.domain_config.DomainConfigUtil;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.JsonMaker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.server.ShellServer;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class H5GameActivityTest {

    /**
     * JUnit builds a new instance per test, so this starts at 0 each test but is shared by every
     * channel set within one test.
     */
    private int logins;

    @Before
    public void setUp() throws Exception {
        ShellTestSupport.installServers();
        ShellTestSupport.useTemplateChannel();
    }

    /**
     * setup runs the whole lifecycle; waitFor then blocks until the start chain has created the
     * game web view.
     */
    private static H5GameActivity start() throws InterruptedException {
        H5GameActivity activity = Robolectric.buildActivity(H5GameActivity.class).setup().get();
        waitFor("game web view", () -> gameWebView(activity) != null);
        return activity;
    }

    private static AlertDialog waitForAlert() throws InterruptedException {
        // The dialog must also be showing, so an earlier dismissed dialog does not end the wait.
        waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A channel on the union base class: init answers initCode, the first failedLogins sign-ins fail, exit answers exitCode/exitData. */
    private void channel(int initCode, int failedLogins, int exitCode, JSONObject exitData) throws Exception {
        ShellTestSupport.setChannel(new SingleSDKChannelAPI(new SingleSDKChannelAPI.SingleSDK() {
            @Override
            public void init(Activity activity, boolean debug, IDispatcherCb cb) {
                cb.onFinished(initCode, null);
            }

            @Override
            public void login(Activity activity, IDispatcherCb cb, IAccountActionListener listener) {
                // With failedLogins 1, the first call (logins 0) answers 4 and later calls answer
                // 0 with uid u7 and session sid7; the post-increment counts every call.
                cb.onFinished(logins++ < failedLogins ? 4 : 0, JsonMaker.makeLoginResponse("u7", "", "sid7", "1", false, ""));
            }

            @Override
            public void exit(Activity activity, IDispatcherCb cb) {
                cb.onFinished(exitCode, exitData);
            }
        }));
    }

    @Test
    public void startRunsInitGameUrlLoginThenLoadsTheGamePage() throws Exception {
        // Only create runs first, so the background and login button can be checked before the
        // remaining lifecycle steps start the chain.
        ActivityController<H5GameActivity> controller = Robolectric.buildActivity(H5GameActivity.class).create();
        H5GameActivity activity = controller.get();
        assertEquals(View.VISIBLE, view(activity, "mir_img_bg").getVisibility());
        assertEquals(View.VISIBLE, view(activity, "iv_login").getVisibility());
        controller.start().postCreate(null).resume().visible();

        waitFor("game web view", () -> gameWebView(activity) != null);
        assertTrue(gameWebView(activity) instanceof SystemGameWebview);
        WebView webView = (WebView) gameWebView(activity);
        // Once the game page is loading, the login button is hidden.
        assertEquals(View.GONE, view(activity, "iv_login").getVisibility());
        Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        UnionSdkInfo info = UnionSdkInfo.getInstance();
        assertEquals("/h5/game/" + info.getGameId() + "/index.html", url.getPath());
        assertEquals(info.getGameId(), url.getQueryParameter("game_id"));
        assertEquals(info.getChannelId(), url.getQueryParameter("channel_id"));
        assertEquals(info.getGameChannelId(), url.getQueryParameter("game_channel_id"));
        assertEquals(info.getVersionName(), url.getQueryParameter("game_ver"));
        // an https game page may load no plain-http script next to the bridge
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // These values are only required to be present and non-empty; a missing parameter returns
        // null and throws here.
        for (String key : new String[]{"game_name", "session_id", "uid"}) {
            assertFalse(key, url.getQueryParameter(key).isEmpty());
        }
        // X5 switch first, then the game URL (init and login in between are the channel's)
        assertTrue(ShellServer.CALLS.get(0).startsWith(ShellServer.USE_X5_PATH));
        assertTrue(ShellServer.CALLS.get(1).startsWith(ShellServer.GAME_URL_PATH + " "));
        assertTrue(ShellServer.CALLS.get(1).contains("game_id=" + info.getGameId()));

        // Robolectric never calls onPageFinished itself, so the test calls the registered client
        // to hide the background.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url.toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view(activity, "mir_img_bg").getVisibility());
    }

    @Test
    public void refusedGameUrlOrFailedInitGiveTheExitOnlyDialog() throws Exception {
        ShellServer.REFUSED_GAMES.add("101"); // the manifest's DL_APPID
        Robolectric.buildActivity(H5GameActivity.class).setup();
        // With the game refused, no web view is made; the chain ends in a dialog that cannot be
        // cancelled and whose button tries to exit.
        AlertDialog dialog = waitForAlert();
        assertEquals("初始化失败", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(triesToExit(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));

        // A second activity, under a channel whose init answers 8, must open its own dialog,
        // distinct from the first, with the same message.
        channel(8, 0, 26, null);
        Robolectric.buildActivity(H5GameActivity.class).setup();
        AlertDialog initFailed = waitForAlert();
        assertTrue(initFailed != dialog);
        assertEquals("初始化失败", shadowOf(initFailed).getMessage().toString());
    }

    @Test
    public void failedLoginShowsTheButtonAndTappingItLogsIn() throws Exception {
        channel(0, 1, 26, null);
        H5GameActivity activity = Robolectric.buildActivity(H5GameActivity.class).setup().get();
        // The wait is on the login count rather than a view, since a failed login leaves no web
        // view to wait for.
        waitFor("first login", () -> logins == 1);
        View button = view(activity, "iv_login");
        assertEquals(View.VISIBLE, button.getVisibility());
        assertNull(gameWebView(activity));

        // Tapping retries the login; the second call succeeds, so the page URL carries uid u7 from
        // the channel's answer.
        button.performClick();
        waitFor("game web view", () -> gameWebView(activity) != null);
        assertEquals("u7", Uri.parse(shadowOf((WebView) gameWebView(activity)).getLastLoadedUrl()).getQueryParameter("uid"));
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void backKeyUsesTheChannelsExitOrTheShellsDialog() throws Exception {
        // 25: the channel asked; 33 means "stay"
        channel(0, 0, 25, new JSONObject().put("content", 33));
        H5GameActivity activity = start();
        assertFalse(triesToExit(activity::onBackPressed));
        assertFalse(activity.isFinishing());
        // A channel replaced on the running activity is used at the next back press; with content
        // 32 that press tries to exit.
        channel(0, 0, 25, new JSONObject().put("content", 32));
        assertTrue(triesToExit(activity::onBackPressed));

        // 26: the channel has no exit UI, the shell asks
        channel(0, 0, 26, null);
        activity.onBackPressed();
        AlertDialog dialog = waitForAlert();
        assertEquals("确定要退出游戏吗?", shadowOf(dialog).getMessage().toString());
        // The shell dialog's positive button only dismisses it, while the negative button exits,
        // as the second press shows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        activity.onBackPressed();
        AlertDialog again = waitForAlert();
        assertTrue(triesToExit(() -> again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()));
    }

    @Test
    public void serverListedPhoneGetsTheX5WebView() throws Exception {
        // Putting this phone's model on ShellServer's X5 list makes the start chain build
        // X5GameWebview instead of SystemGameWebview.
        ShellServer.X5_MOBILES.add(Build.MODEL);
        // the X5 SDK asks its own servers about the kernel: this test lets nothing but 127.0.0.1 out
        ProxySelector old = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return "127.0.0.1".equals(uri.getHost()) ? List.of(Proxy.NO_PROXY)
                        : List.of(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            H5GameActivity activity = start();
            assertTrue(gameWebView(activity) instanceof X5GameWebview);
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((X5GameWebview) gameWebView(activity)).getSettings().getMixedContentMode());
        } finally {
            // The previous selector is restored even when start fails, because ProxySelector is
            // process-wide.
            ProxySelector.setDefault(old);
        }
    }

    @Test
    public void localGameResourcesComeFromTheAssets() throws Exception {
        // GAME_DIF is written into the manifest metadata before start, so the chain runs as the
        // tjqy game and serves its loading image from assets/tjqy.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData.putString("GAME_DIF", "tjqy");
        H5GameActivity activity = start();
        WebView webView = (WebView) gameWebView(activity);
        String base = shadowOf(webView).getLastLoadedUrl();
        String page = base.substring(0, base.lastIndexOf('/'));
        // The ?v=3 query does not stop the match, and the response streams the asset with an
        // image/png type.
        WebResourceResponse local = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, page + "/img/tjqy_loading.png?v=3");
        assertEquals("image/png", local.getMimeType());
        byte[] asset = new byte[64];
        // Compares how many bytes the first read of each stream returns, up to 64.
        assertEquals(activity.getAssets().open("tjqy/tjqy_loading.png").read(asset), local.getData().read(new byte[64]));
        // A path with no local copy gives null, which leaves the WebView to fetch it from the
        // network.
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, page + "/main.js"));
    }

    @Test
    public void gamesLeavePathsOutsideTheirResourceFoldersToTheNetwork() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        String page = StandInServer.BASE_URL + "/h5/game/101/index.html";
        // getLocalResourceResponse returns an asset path, not a response: for JmxyGame a res/ path
        // under any host maps into jmxy_res, and the page URL itself maps to nothing.
        assertEquals("jmxy_res/res/a.png", new JmxyGame(context).getLocalResourceResponse(page, "http://cdn/g/res/a.png"));
        assertNull(new JmxyGame(context).getLocalResourceResponse(page, page));

        // The version file is written to the app data folder before TxdGame is built; it lists
        // version 3 for txd_loading.png, matching ?v=3 on the request.
        Files.write(new File(context.getApplicationInfo().dataDir, "txd_oldVersion.json").toPath(), "{\"txd_loading.png\":\"3\"}".getBytes());
        TxdGame txd = new TxdGame(context);
        assertEquals("txd_dapu/ui/txd_loading.png", txd.getLocalResourceResponse(page, "http://cdn/txd_dapu/ui/txd_loading.png?v=3"));
        assertNull(txd.getLocalResourceResponse(page, page));
        // A folder name that appears only in the query string does not count as a match.
        assertNull(txd.getLocalResourceResponse(page, page + "?from=txd_dapu"));

        // the first match fixes the folder; a file of another folder is not mapped
        QgshjGame qgshj = new QgshjGame(context);
        // This first match fixes the folder to res/loading, so afterwards the same file name under
        // res/ui maps to nothing.
        assertEquals("cn_shj_outweb/shj_loading.png", qgshj.getLocalResourceResponse(page, "http://cdn/cn_shj/res/loading/shj_loading.png?v=1"));
        assertNull(qgshj.getLocalResourceResponse(page, "http://cdn/cn_shj/res/ui/shj_loading.png"));
    }

    @Test
    public void replacedScriptKeepsItsLinesAndOtherValuesAndAFailedFetchIsNotServed() throws Exception {
        // The script has a comment line and a line break inside the object, so the test can show
        // that replacing values leaves the other text, line breaks, area and ver as they were.
        String script = "// config\nvar cfg = {\"lang\":\"cn\",\"area\":\"cn\",\"cdn\":\"\",\n\"ver\":\"1\"};\n";
        StandInServer.get().route("/test/jzxxz/cfg.js", call -> new StandInServer.Reply(200, "application/javascript", script.getBytes(StandardCharsets.UTF_8)));
        JSONObject values = new JSONObject().put("lang", "en").put("cdn", "http://c/");
        GameWebViewClient.ResourceResponse replaced = ReplaceResourceUtil.getWebResourceResponse(RuntimeEnvironment.getApplication(),
                StandInServer.BASE_URL + "/test/jzxxz/cfg.js", values);
        assertEquals(script.replace("\"lang\":\"cn\"", "\"lang\":\"en\"").replace("\"cdn\":\"\"", "\"cdn\":\"http://c/\""),
                new String(replaced.inputStream.readAllBytes(), StandardCharsets.UTF_8));
        // A path the server has no route for fails to fetch, and null is returned instead of a
        // response.
        assertNull(ReplaceResourceUtil.getWebResourceResponse(RuntimeEnvironment.getApplication(), StandInServer.BASE_URL + "/test/jzxxz/none.js", values));
    }

    @Test
    public void downloadOfUnknownLengthReportsNoNegativeProgress() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v.json", exchange -> {
            exchange.sendResponseHeaders(200, 0); // chunked, no length
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[3000]);
            }
        });
        server.start();
        List<Integer> progress = new ArrayList<>();
        // A one-element array lets the anonymous callback set the finished file that the waitFor
        // lambda reads.
        File[] done = new File[1];
        try {
            DownloadUtil.download("http://127.0.0.1:" + server.getAddress().getPort() + "/v.json",
                    new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.json"), new DownloadUtil.OnDownloadCallback() {
                        public void onStart() {
                        }

                        public void onProgress(int p) {
                            progress.add(p);
                        }

                        public void onSuccess(File file) {
                            done[0] = file;
                        }

                        public void onFail(File file, String message) {
                        }
                    });
            waitFor("download", () -> done[0] != null);
        } finally {
            server.stop(0);
        }
        assertEquals(3000, done[0].length());
        // With no content length the total size is unknown, yet every reported progress value must
        // still lie between 0 and 100.
        assertTrue(progress.toString(), progress.stream().allMatch(p -> p >= 0 && p <= 100));
    }

    @Test
    public void everyGameUrlRequestRetriesFromTheFirstCandidateDomain() throws Exception {
        // the union domain is down; the first candidate is down too, the second answers
        String zeus = DomainConfigUtil.getInstance().getZeus();
        ArrayList<DomainBean> domains = SwitchDomainManager.getInstance().getDomain();
        List<DomainBean> old = new ArrayList<>(domains);
        DomainBean down = new DomainBean();
        down.setUrl("http://127.0.0.1:9");
        DomainBean up = new DomainBean();
        up.setUrl(StandInServer.BASE_URL);
        DomainConfigUtil.getInstance().put(DomainConfigUtil.ZEUS, down.getUrl());
        // The list returned by getDomain is changed in place to hold a down candidate followed by
        // one that answers.
        domains.clear();
        domains.add(down);
        domains.add(up);
        List<String> urls = new ArrayList<>();
        HttpCallback<String> callback = new HttpCallback<String>() {
            public void onSuccess(String url) {
                urls.add(url);
            }

            public void onFail(int code, String msg) {
                urls.add("fail " + msg);
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            // Two separate requests: the second must again start from the first, down candidate
            // and still reach the page.
            HttpHelper.requestGameUrl(activity, callback);
            waitFor("first game URL", () -> urls.size() == 1);
            HttpHelper.requestGameUrl(activity, callback);
            waitFor("second game URL", () -> urls.size() == 2);
        } finally {
            DomainConfigUtil.getInstance().put(DomainConfigUtil.ZEUS, zeus);
            domains.clear();
            domains.addAll(old);
        }
        // Both calls must end with the same index.html URL, reached through the second candidate.
        assertEquals(urls.get(0), urls.get(1));
        assertTrue(urls.get(1).endsWith("/index.html"));
    }
}
