/*
 * Checks the anti-addiction task that AntiAddictionProvider starts once a player enters as a
 * visitor. It reports every played second into the fixture's seconds list, shows the visitor
 * time-out alert at VISITOR_ONLINE_TIME_LIMIT seconds, and shows the exit alert when the server
 * reports a minor outside play hours. setUp signs p1 in and dismisses the first alert with cancel,
 * which starts the task; tearDown restores the server clock that two tests fix. play, nextAlert
 * and describe come from RealNameFixture.
 */
package com.ixtalor.sdk.ui.addiction;

import static com.ixtalor.sdk.ui.realname.RealNameFixture.click;
import static com.ixtalor.sdk.ui.realname.RealNameFixture.describe;
import static com.ixtalor.sdk.ui.realname.RealNameFixture.nextAlert;
import static com.ixtalor.sdk.ui.realname.RealNameFixture.noneStarted;
import static com.ixtalor.sdk.ui.realname.RealNameFixture.play;
import static com.ixtalor.sdk.ui.realname.RealNameFixture.res;
import static com.ixtalor.sdk.ui.realname.RealNameFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.realname.RealNameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.List;

import standin.server.XtRealNameServer;
import standin.server.XtServer;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionProviderTest {

    /**
     * Read from the provider so the tests follow its values rather than copies.
     */
    private static final int LIMIT = AntiAddictionProvider.VISITOR_ONLINE_TIME_LIMIT;
    private static final int INTERVAL = AntiAddictionProvider.REAL_NAME_CHECK_INTERVAL;
    private RealNameFixture f;

    @Before
    public void setUp() {
        // A fresh fixture per test, so seconds and events start empty.
        f = new RealNameFixture();
        f.signIn("p1");
        // enter as a visitor: the task starts
        click(nextAlert(), "xt_alert_cancel");
    }

    @After
    public void tearDown() {
        XtRealNameServer.clock = Clock.system(ZoneId.of("Asia/Shanghai"));
    }

    /** Sets the server clock (UTC) and signs p1 in again with a minor's ID card stored. */
    private void minorSignsInAt(String utc) {
        // A fixed clock makes the server's play-hour check see one chosen moment in the
        // Asia/Shanghai zone.
        XtRealNameServer.clock = Clock.fixed(Instant.parse(utc), ZoneId.of("Asia/Shanghai"));
        XtServer.accounts.get("p1").idCard = "110105202001011237";
        XtServer.accounts.get("p1").realName = "小明";
        // Signing in again makes the server report the newly stored ID data.
        f.autoLogin();
    }

    private static void assertExitAlert() {
        // The alert is an activity, so this waits until Robolectric has recorded a started
        // activity.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity alert = nextAlert();
        // describe joins title, message and button labels with "|".
        assertEquals("防沉迷提示|" + res("xt_string_anti_addiction_limit") + "|退出游戏", describe(alert));
    }

    @Test
    public void minorSignedInOutsideThePlayHoursGetsTheExitAlert() {
        // a Monday, 10:00 in Beijing
        minorSignsInAt("2026-12-21T02:00:00Z");
        assertExitAlert();
        play(5);
        // No seconds are reported after the exit alert.
        assertTrue(f.seconds.isEmpty());
    }

    @Test
    public void minorIsStoppedWhenThePlayHourEnds() throws Exception {
        // a Saturday, 20:10 in Beijing
        minorSignsInAt("2026-12-19T12:10:00Z");
        play(INTERVAL);
        // the checks so far are answered
        Thread.sleep(1000);
        assertTrue(noneStarted());
        // 21:00
        XtRealNameServer.clock = Clock.fixed(Instant.parse("2026-12-19T13:00:00Z"), ZoneId.of("Asia/Shanghai"));
        // The second interval runs with the clock at the end of the play hour, so its check brings
        // the exit alert.
        play(INTERVAL);
        assertExitAlert();
        play(5);
        // Seconds from both intervals were counted, but none after the alert.
        assertEquals(2 * INTERVAL, f.seconds.size());
    }

    @Test
    public void taskReportsTheSecondsAndShowsTheTimeOutDialogAtTheLimit() {
        play(3);
        assertEquals(List.of(1, 2, 3), f.seconds);
        assertTrue(noneStarted());
        // 3 + (LIMIT - 4) = LIMIT - 1 seconds, one short of the time-out alert.
        play(LIMIT - 4);
        assertTrue(noneStarted());
        // The LIMIT-th second reports its value and then shows the alert.
        play(1);
        assertEquals(LIMIT, f.seconds.size());
        assertEquals(LIMIT, (int) f.seconds.get(LIMIT - 1));
        assertEquals("游客体验时间已结束|" + res("xt_string_visitor_online_time_out") + "|退出游戏|实名认证", describe(nextAlert()));
        // the task has stopped
        play(5);
        assertEquals(LIMIT, f.seconds.size());
    }

    @Test
    public void logoutStopsTheTask() {
        play(2);
        XTSDKApi.with().logout();
        // The fixture records the logout code as "logout:1".
        waitFor(() -> f.events.contains("logout:1"));
        assertNull(AccountManager.with().getAccount());
        play(5);
        // Only the two seconds played before logout were reported.
        assertEquals(List.of(1, 2), f.seconds);
    }
}
