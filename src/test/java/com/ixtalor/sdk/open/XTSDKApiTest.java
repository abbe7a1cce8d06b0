/*
 * Drives the public XTSDKApi calls (register, login, startAutoLogin, logout,
 * setUserPlayerCharacters) under Robolectric against the in-process XtServer. Every callback is
 * recorded as a string in events, so each test can assert the exact order of outcomes. setUp
 * installs and resets the server, registers a valid game option and clears the stored accounts, so
 * every test begins initialised but signed out. Asynchronous work is awaited with waitFor, which
 * pumps the main looper until a condition holds. XTSDKApi.with and AccountManager.with are shared
 * singletons, so the reset order in setUp matters.
 */
package com.ixtalor.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.EditText;

import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnInitCallbacks;
import com.ixtalor.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.open.data.Option;
import com.ixtalor.sdk.open.data.RoleBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.server.XtServer;

@RunWith(RobolectricTestRunner.class)
public class XTSDKApiTest {

    /**
     * Host activity, created fresh in setUp and passed to register; sign-in dialogs are looked up
     * through its fragment manager.
     */
    private Activity activity;
    /**
     * Ordered log of outcomes such as "init:ok" or "auth:fail:<message>"; tests compare it whole,
     * so each callback must add exactly one entry.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Last AuthResult delivered to auth; one test sets it back to null so that a stale value
     * cannot satisfy a later assertion.
     */
    private final AtomicReference<AuthResult> authResult = new AtomicReference<>();

    /**
     * One callback object reused by every login and auto-login, so its entries land in events in
     * call order.
     */
    private final OnAuthCallbacks auth = new OnAuthCallbacks() {
        @Override
        public void onAuthSuccess(AuthResult result) {
            authResult.set(result);
            events.add("auth:ok");
        }

        @Override
        public void onAuthFailure(String errorMessage) {
            events.add("auth:fail:" + errorMessage);
        }

        @Override
        public void onDeclinePrivacyAgreement() {
            events.add("auth:decline");
        }
    };

    @Before
    public void setUp() {
        // The server is installed before register runs, and reset drops accounts and tokens left
        // by earlier tests.
        XtServer.install();
        XtServer.reset();
        // 已实名配置之外的用例不弹实名框
        XtServer.idCardStatus = 0;
        // setup() takes the activity through create, start and resume, so fragment transactions
        // started by the SDK can commit.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        register(option("game1", "测试游戏", "key1"));
        // Fails fast if the baseline registration did not succeed; events is cleared afterwards so
        // tests see only their own entries.
        assertEquals(List.of("init:ok"), events);
        // Clearing both the primary and the secondary account makes the next login show the
        // sign-in view instead of reusing a stored account.
        AccountManager.with().clearAccount();
        AccountManager.with().clearSecondaryAccount();
        events.clear();
    }

    /**
     * Only gameId, gameName and accessKey vary; promote id and promote account are fixed at "0".
     */
    private static Option option(String gameId, String gameName, String accessKey) {
        return Option.newBuilder().setGameId(gameId).setGameName(gameName).setAccessKey(accessKey)
                .setPromoteId("0").setPromoteAccount("0").build();
    }

    /**
     * Waits for one new event from either callback, so a failed init is recorded rather than
     * timing out; before is taken first because events may already hold entries.
     */
    private void register(Option option) {
        int before = events.size();
        XTSDKApi.with().register(activity, option, new OnInitCallbacks() {
            @Override
            public void onInitSuccess() {
                events.add("init:ok");
            }

            @Override
            public void onInitFailure(String errorMessage) {
                events.add("init:fail:" + errorMessage);
            }
        });
        waitFor(() -> events.size() > before);
    }

    /**
     * Polls for up to 10 seconds, idling the main looper each round so posted callbacks run;
     * Thread.yield lets background request threads progress. The assertion fails the test once the
     * deadline passes with the condition still false.
     */
    private void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /**
     * Idles first so a pending dialog show is committed; returns null when no fragment has the
     * tag, which tests use to assert that no dialog is shown.
     */
    private DialogFragment dialog(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** Signs in through the sign-in view and waits for the result. */
    private void signInThroughView(String username, String password) {
        // Snapshot taken before login, so the wait below ends on the first auth callback, success
        // or failure.
        int before = events.size();
        XTSDKApi.with().login(auth);
        // The dialog appears only when no account is stored, so callers must clear the account
        // beforehand.
        DialogFragment signIn = dialog("SignInDialog");
        assertNotNull("sign-in view shown", signIn);
        android.view.View view = signIn.getView();
        ((EditText) ResHelper.findViewById(view, "xt_et_account")).setText(username);
        ((EditText) ResHelper.findViewById(view, "xt_et_password")).setText(password);
        // The click only submits; the result reaches auth asynchronously, hence the wait.
        ResHelper.findViewById(view, "xt_btn_sign_in").performClick();
        waitFor(() -> events.size() > before);
    }

    @Test
    public void registerChecksTheOption() {
        // Each of these three registrations fails its blank-field check; the third shows that an
        // accessKey of only a space counts as missing.
        register(option("", "测试游戏", "key1"));
        register(option("game1", "", "key1"));
        register(option("game1", "测试游戏", " "));
        assertEquals(List.of("init:fail:初始化SDK时缺少gameId值!", "init:fail:初始化SDK时缺少gameName值!",
                "init:fail:初始化SDK时缺少accessKey值!"), events);
        // 服务器拒绝时（同一游戏换了 accessKey）同样初始化失败，之后登录不可用
        register(option("game1", "测试游戏", "other"));
        XTSDKApi.with().login(auth);
        // subList(3, 5) skips the three field failures; login after the failed registration is
        // refused at once with the not-initialised message.
        assertEquals(List.of("init:fail:accessKey错误", "auth:fail:SDK未初始化"), events.subList(3, 5));
    }

    @Test
    public void loginSignsInThroughTheViewThenWithTheStoredAccount() {
        signInThroughView("player1", "secret");
        assertEquals(List.of("auth:ok"), events);
        // Expected values come from the server's own account record: the token is the userPlays
        // entry keyed by the account's uid.
        XtServer.Account account = XtServer.accounts.get("player1");
        assertEquals(account.uid, authResult.get().getUid());
        assertEquals(account.userPlays.get(account.uid), authResult.get().getToken());
        // 登录的小号即菜单页读取的用户信息
        assertEquals(account.uid, AccountManager.with().getSecondaryAccount().getUid());
        assertNull(dialog("SignInDialog"));

        // 再次登录与自动登录：使用保存的账号，不弹登录框
        events.clear();
        // Cleared so the next assertion proves the stored-account login delivered a fresh result.
        authResult.set(null);
        XTSDKApi.with().login(auth);
        assertNull(dialog("SignInDialog"));
        waitFor(() -> !events.isEmpty());
        assertEquals(account.uid, authResult.get().getUid());
        // 切换小号后的自动登录：以记住的小号登录
        account.userPlays.put("600001", "");
        PreferencesHelper.getDefault().put("secondary_account_uid", "600001");
        events.clear();
        XTSDKApi.with().startAutoLogin();
        assertNull(dialog("SignInDialog"));
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("auth:ok"), events);
        assertEquals("600001", authResult.get().getUid());
        assertEquals(account.userPlays.get("600001"), AccountManager.with().getUserPlayToken());
    }

    @Test
    public void wrongPasswordAndExpiredTokenFail() {
        signInThroughView("player2", "secret");
        // Token from the first successful sign-in, checked as non-empty at the end.
        String token = AccountManager.with().getToken();
        AccountManager.with().clearAccount();
        events.clear();
        signInThroughView("player2", "wrong");
        assertEquals(List.of("auth:fail:密码错误"), events);
        assertNull(AccountManager.with().getAccount());

        // 服务器已不认可保存的 Token：清除账号，下次登录重新弹出登录框
        signInThroughView("player2", "secret");
        // With the server's tokens gone the stored token is unknown, so auto login fails with the
        // expiry message and the account is dropped.
        XtServer.tokens.clear();
        events.clear();
        XTSDKApi.with().startAutoLogin();
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("auth:fail:登录已过期，请重新登录"), events);
        assertNull(AccountManager.with().getAccount());
        // With no account left, auto login falls back to the sign-in view.
        XTSDKApi.with().startAutoLogin();
        assertNotNull(dialog("SignInDialog"));
        assertFalse(token.isEmpty());
    }

    @Test
    public void logoutTellsTheListenerAndClearsTheAccounts() {
        signInThroughView("player4", "secret");
        // Stores an empty secondary account so the test can check that logout clears it too.
        AccountManager.with().saveSecondaryAccount(new SecondaryAccountLoginResult(), null);
        String token = AccountManager.with().getToken();
        List<Integer> codes = new ArrayList<>();
        // Collects logout result codes: 1 after a successful logout, -1 when nobody is signed in.
        XTSDKApi.with().setOnLogoutCallbacks(codes::add);
        XTSDKApi.with().logout();
        waitFor(() -> !codes.isEmpty());
        assertEquals(List.of(1), codes);
        assertNull(AccountManager.with().getAccount());
        assertNull(AccountManager.with().getSecondaryAccount());
        // byToken returning null shows the server also forgot the token.
        assertNull(XtServer.byToken(token));
        // 未登录时登出失败
        XTSDKApi.with().logout();
        assertEquals(List.of(1, -1), codes);
    }

    @Test
    public void roleSubmitIsRecordedOrRefusedWithoutAccount() {
        List<String> results = new ArrayList<>();
        OnUserPlayerCharactersCallbacks callbacks = new OnUserPlayerCharactersCallbacks() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onFailure(String errorMessage) {
                results.add("fail:" + errorMessage);
            }
        };
        RoleBody role = new RoleBody();
        role.setServerId("s1");
        role.setServerName("一区");
        role.setRoleId("r9");
        role.setRoleName("勇者");
        role.setRoleLevel("12");
        // Submitted before any sign-in, so the first result is the not-signed-in failure.
        XTSDKApi.with().setUserPlayerCharacters(role, callbacks);
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of("fail:未登录"), results);

        signInThroughView("player5", "secret");
        XTSDKApi.with().setUserPlayerCharacters(role, callbacks);
        // After sign-in the server stores the role with user_play set to the account's uid.
        waitFor(() -> results.size() == 2);
        assertEquals("ok", results.get(1));
        XtServer.Account account = XtServer.accounts.get("player5");
        assertEquals("r9", account.roles.get(0).get("role_id"));
        assertEquals(account.uid, account.roles.get(0).get("user_play"));
    }
}
