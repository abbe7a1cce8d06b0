/*
 * Covers the real-name and anti-addiction flow after sign-in. RealNameFixture supplies a
 * registered SDK and lists that record callbacks. The tests set account fields, visitor settings
 * and the clock directly on XtServer and XtRealNameServer. Each step starts an
 * AntiAddictionAlertDialog activity, which nextAlert builds, describe renders as
 * title|content|visible buttons, and click drives. Results are read from the fixture: realName
 * holds auth results (code 1 when verified, 0 for visitor mode), seconds holds anti-addiction
 * ticks, and the last entry of events shows an exit.
 */
package com.ixtalor.sdk.ui.realname;

import static com.ixtalor.sdk.ui.realname.RealNameFixture.click;
import static com.ixtalor.sdk.ui.realname.RealNameFixture.describe;
import static com.ixtalor.sdk.ui.realname.RealNameFixture.nextAlert;
import static com.ixtalor.sdk.ui.realname.RealNameFixture.noneStarted;
import static com.ixtalor.sdk.ui.realname.RealNameFixture.play;
import static com.ixtalor.sdk.ui.realname.RealNameFixture.res;
import static com.ixtalor.sdk.ui.realname.RealNameFixture.submit;
import static com.ixtalor.sdk.ui.realname.RealNameFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.core.CoreDispatcher;
import com.ixtalor.sdk.ui.addiction.AntiAddictionProvider;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.List;

import standin.server.XtRealNameServer;
import standin.server.XtServer;

@RunWith(RobolectricTestRunner.class)
public class RealNameAuthTest {

    /**
     * The accepted card number throughout. The editor test shows that a number differing only in
     * the last digit is refused.
     */
    private static final String ID_CARD = "110105199003071239";
    private RealNameFixture f;

    @Before
    public void setUp() {
        f = new RealNameFixture();
    }

    @Test
    public void verifiedAccountStartsTheTaskOrGetsTheTimeOutDialog() {
        // The first sign-in goes through the sign-in view and starts an alert. nextAlert consumes
        // that alert so the auto-login below is checked on its own.
        f.signIn("v1");
        nextAlert();
        XtServer.Account account = XtServer.accounts.get("v1");
        // Setting a card and a name on the server account makes the next auto-login count as
        // verified: a result with code 1 and no alert.
        account.idCard = ID_CARD;
        account.realName = "李四";
        f.autoLogin();
        assertEquals(1, f.realName.get(0).getCode());
        assertTrue(noneStarted());
        // Two seconds of fake clock time give two ticks, 1 then 2, through the anti-addiction
        // callback.
        play(2);
        assertEquals(List.of(1, 2), f.seconds);
        // a verified player has no local time limit
        play(AntiAddictionProvider.VISITOR_ONLINE_TIME_LIMIT);
        assertTrue(noneStarted());

        // With visitorTimeOut set, even the verified account gets a time-out alert on auto-login.
        // No new result is reported, so realName stays at one entry.
        XtServer.visitorTimeOut = 1;
        f.autoLogin();
        Activity alert = nextAlert();
        assertEquals("防沉迷提示|" + res("xt_string_real_name_online_time_out") + "|退出游戏", describe(alert));
        assertEquals(1, f.realName.size());
        // The alert shows only a confirm button; it finishes the alert and ends in the exit
        // callback.
        click(alert, "xt_alert_confirm");
        assertTrue(alert.isFinishing());
        assertEquals("exit", f.events.get(f.events.size() - 1));
    }

    @Test
    public void unverifiedPlayerIsCheckedInTheEditorThenVerified() throws Exception {
        f.signIn("u1");
        Activity alert = nextAlert();
        assertEquals("实名认证|" + res("xt_string_auth_hint_info") + "|游客|实名认证", describe(alert));
        click(alert, "xt_alert_confirm");
        // The editor checks for an empty name, a blank card and a card that fails its check, each
        // with its own toast. Nothing starts and the server card stays empty.
        submit(alert, "", ID_CARD);
        assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
        submit(alert, "王五", " ");
        assertEquals("身份证号不能为空！", ShadowToast.getTextOfLatestToast());
        submit(alert, "王五", "110105199003071230");
        assertEquals("请输入正确的证件号码", ShadowToast.getTextOfLatestToast());
        assertTrue(noneStarted());
        assertEquals("", XtServer.accounts.get("u1").idCard);

        // The name containing a space is accepted and stored without the space, both in the auth
        // result and on the server. The local account receives the card and the server's pi value.
        submit(alert, "王 五", ID_CARD);
        waitFor(() -> f.realName.size() == 1);
        assertEquals(1, f.realName.get(0).getCode());
        assertEquals("王五", f.realName.get(0).getRealName());
        assertEquals("王五", XtServer.accounts.get("u1").realName);
        assertEquals(ID_CARD, XtServer.accounts.get("u1").idCard);
        assertEquals(ID_CARD, AccountManager.with().getIdCard());
        assertEquals(XtServer.accounts.get("u1").pi, AccountManager.with().getAccount().toJson().getString("pi"));
        // A successful check finishes the alert, and ticks start from 1.
        assertTrue(alert.isFinishing());
        play(1);
        assertEquals(List.of(1), f.seconds);
    }

    @Test
    public void minorOutsideThePlayHoursGetsTheAntiAddictionDialog() {
        // a Wednesday, 10:00 in Beijing
        XtRealNameServer.clock = Clock.fixed(Instant.parse("2026-12-16T02:00:00Z"), ZoneId.of("Asia/Shanghai"));
        // The fixed clock is restored in finally, so later tests use the system clock even if an
        // assertion here fails.
        try {
            f.signIn("m1");
            Activity alert = nextAlert();
            click(alert, "xt_alert_confirm");
            submit(alert, "小明", "110105202001011237");
            // The limit alert starts only after the server answers the submit, so the test waits
            // for a started activity before nextAlert takes it.
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Activity limit = nextAlert();
            assertEquals("防沉迷提示|" + res("xt_string_anti_addiction_limit") + "|退出游戏", describe(limit));
            // No auth result reaches the game in this case; the only button leads to exit.
            assertTrue(f.realName.isEmpty());
            click(limit, "xt_alert_confirm");
            assertEquals("exit", f.events.get(f.events.size() - 1));
        } finally {
            XtRealNameServer.clock = Clock.system(ZoneId.of("Asia/Shanghai"));
        }
    }

    @Test
    public void serverRefusalOpensTheFailureDialogWhereTheVisitorGetsCodeZero() {
        f.signIn("r1");
        Activity alert = nextAlert();
        // the card was verified before under another name
        XtServer.accounts.get("r1").idCard = ID_CARD;
        XtServer.accounts.get("r1").realName = "赵六";
        click(alert, "xt_alert_confirm");
        submit(alert, "孙七", ID_CARD);
        // The failure alert also comes only after the server's answer, hence the wait.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity failure = nextAlert();
        assertEquals("认证失败,未实名玩家可选择游客模式进行试玩|姓名与身份证号码不一致|返回|游客", describe(failure));
        // The cancel button returns to the editor, which is still inside the failure alert. The
        // confirm button then picks visitor mode and reports code 0.
        click(failure, "xt_alert_cancel");
        assertTrue(failure.getFragmentManager().findFragmentByTag("RealNameAddictionEditorDialog") != null);
        click(failure, "xt_alert_confirm");
        assertTrue(failure.isFinishing());
        assertEquals(1, f.realName.size());
        assertEquals(0, f.realName.get(0).getCode());
        play(1);
        assertEquals(List.of(1), f.seconds);
    }

    @Test
    public void visitorEntersFromTheAlertUnlessTheVisitorTimeIsOut() {
        f.signIn("g1");
        Activity alert = nextAlert();
        click(alert, "xt_alert_cancel");
        assertTrue(alert.isFinishing());
        assertEquals(0, f.realName.get(0).getCode());
        play(1);
        assertEquals(List.of(1), f.seconds);

        // After the visitor time-out is set, choosing visitor leads to the time-out alert with no
        // second result. Its confirm button is the real-name one and leads to the mandatory-auth
        // alert.
        XtServer.visitorTimeOut = 1;
        f.autoLogin();
        click(nextAlert(), "xt_alert_cancel");
        Activity timeOut = nextAlert();
        assertEquals("游客体验时间已结束|" + res("xt_string_visitor_online_time_out") + "|退出游戏|实名认证", describe(timeOut));
        assertEquals(1, f.realName.size());
        click(timeOut, "xt_alert_confirm");
        assertTrue(timeOut.isFinishing());
        assertEquals("实名认证|" + res("xt_string_mandatory_auth") + "|实名认证", describe(nextAlert()));
    }

    @Test
    public void visitorsNotAllowedGetOnlyTheRealNameButtonAndTheForcedExit() {
        // With visitors set to 0, the first alert offers only real-name authentication.
        XtServer.visitors = 0;
        f.signIn("n1");
        assertEquals("实名认证|" + res("xt_string_mandatory_auth") + "|实名认证", describe(nextAlert()));
        ((OnRealNameAuthResultCallback) CoreDispatcher.with()).onRealNameAuthCancel(false, false, false);
        Activity exit = nextAlert();
        assertEquals("实名认证|" + res("xt_string_visitor_not_allowed") + "|退出游戏|实名认证", describe(exit));
        // The cancel button here is the exit one: no auth result, only the exit callback.
        click(exit, "xt_alert_cancel");
        assertTrue(f.realName.isEmpty());
        assertEquals("exit", f.events.get(f.events.size() - 1));
    }
}
