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

import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.realname.RealNameFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionProviderTest {

    private static final int LIMIT = AntiAddictionProvider.VISITOR_ONLINE_TIME_LIMIT;
    private RealNameFixture f;

    @Before
    public void setUp() {
        f = new RealNameFixture();
        f.signIn("p1");
        // enter as a visitor: the task starts
        click(nextAlert(), "xt_alert_cancel");
    }

    @Test
    public void taskReportsTheSecondsAndShowsTheTimeOutDialogAtTheLimit() {
        play(3);
        assertEquals(List.of(1, 2, 3), f.seconds);
        assertTrue(noneStarted());
        play(LIMIT - 4);
        assertTrue(noneStarted());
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
        waitFor(() -> f.events.contains("logout:1"));
        assertNull(AccountManager.with().getAccount());
        play(5);
        assertEquals(List.of(1, 2), f.seconds);
    }
}
