/*
 * Robolectric tests for WelfareFragment's two outcomes, each hosting a new fragment in an activity
 * and then waiting for its asynchronous load to settle before asserting. The first test publishes
 * two welfare entries. It checks that the grid shows them and that the second cell has the right
 * title and an icon. It then taps that cell and confirms the dialog, expecting an activity to
 * start with a fixed URI. The second test publishes nothing and expects the empty-state layout
 * instead of the grid.
 */
package com.ixtalor.sdk.ui.welfare;

import static com.ixtalor.sdk.ui.order.ScreensFixture.find;
import static com.ixtalor.sdk.ui.order.ScreensFixture.host;
import static com.ixtalor.sdk.ui.order.ScreensFixture.idle;
import static com.ixtalor.sdk.ui.order.ScreensFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.order.ScreensFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.XtScreensServer;

@RunWith(RobolectricTestRunner.class)
public class WelfareFragmentTest {

    @Before
    public void setUp() {
        // Runs before every test. The second test publishes nothing and still expects the empty
        // state, so the entries published by the first test must not carry over.
        ScreensFixture.start();
    }

    @Test
    public void gridFromTheServerAndItsDialogOpensTheCompanionApp() throws Exception {
        XtScreensServer.publishWelfare("首充礼包", "");
        XtScreensServer.publishWelfare("周末福利", "");
        WelfareFragment fragment = new WelfareFragment();
        Activity activity = host(fragment);
        GridView grid = find(fragment.getView(), "welfare_grid_view");
        // The adapter fills after hosting, so the count is polled rather than asserted at once.
        // The 2 matches the two entries published above.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Builds a fresh cell for position 1, which is the second published entry, as its title
        // check confirms.
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("周末福利", ((TextView) find(cell, "xt_tv_title")).getText().toString());
        assertNotNull(((ImageView) find(cell, "xt_iv_icon")).getDrawable()); // the failure image of the default options

        grid.performItemClick(cell, 1, 1);
        // Lets the dialog started by the click be committed, so the tag lookup below can find it.
        idle();
        MsgAlertDialog dialog = (MsgAlertDialog) fragment.getChildFragmentManager().findFragmentByTag("MsgAlertDialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // If no activity was started, getNextStartedActivity gives null and this line throws
        // instead of failing the assert.
        assertEquals("xt3011://app/auth?target=homepage", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void noWelfareShowsComingSoon() throws Exception {
        WelfareFragment fragment = new WelfareFragment();
        host(fragment);
        TextView noData = find(fragment.getView(), "xt_tv_no_data");
        // Polled for the same reason as the grid count: the empty-state text appears only after
        // loading ends.
        waitFor(() -> "敬请期待".equals(noData.getText().toString()));
        assertEquals(View.VISIBLE, find(fragment.getView(), "xt_layout_no_data_root").getVisibility());
        assertEquals(View.GONE, find(fragment.getView(), "welfare_grid_view").getVisibility());
    }
}
