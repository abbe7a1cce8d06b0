/*
 * Exercises the order centre: OrderListFragment with its recharge and rebate tabs, paging and
 * pull-to-refresh of the recharge list, copying order numbers to the clipboard, the detail views,
 * the once-a-day copy hint, and resubmitting a rejected rebate. Each test creates its data through
 * ScreensFixture calls to XtServer and XtScreensServer, hosts a fragment in a fresh activity, then
 * waits for asynchronous loads by pumping the main looper. Views are found by resource name
 * through ScreensFixture.find.
 */
package com.ixtalor.sdk.ui.order;

import static com.ixtalor.sdk.ui.order.ScreensFixture.find;
import static com.ixtalor.sdk.ui.order.ScreensFixture.host;
import static com.ixtalor.sdk.ui.order.ScreensFixture.idle;
import static com.ixtalor.sdk.ui.order.ScreensFixture.post;
import static com.ixtalor.sdk.ui.order.ScreensFixture.recharge;
import static com.ixtalor.sdk.ui.order.ScreensFixture.signIn;
import static com.ixtalor.sdk.ui.order.ScreensFixture.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.DateHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.widget.viewpager.ViewPager;
import com.ixtalor.sdk.ui.data.model.RebateApplyList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.XtScreensServer;

@RunWith(RobolectricTestRunner.class)
public class OrderCentreTest {

    @Before
    public void setUp() {
        // Installs and resets the servers for every test; no account is signed in until a test
        // calls signIn.
        ScreensFixture.start();
    }

    /**
     * Reads the first item of the primary clip; it throws if nothing was copied.
     */
    private static String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Sends down, two moves and up at x = 100, 10 ms apart; for 50 to 300 the moves go to 112.5
     * and then 300, a downward pull that the refresh layout treats as pull-to-refresh.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) / 4, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void rechargeOrdersPageInRefreshCopyAndOpenTheDetail() throws Exception {
        String token = signIn("player1");
        // Twelve orders: the first page fills with 10 and load-more brings the remaining 2.
        for (int i = 1; i <= 12; i++) {
            recharge(token, "钻石" + i, "6");
        }
        OrderListFragment fragment = new OrderListFragment();
        host(fragment);
        View root = fragment.getView();
        ViewGroup tabs = find(root, "order_list_tab");
        assertEquals("充值订单", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("返利订单", ((TextView) tabs.getChildAt(1)).getText().toString());

        ListView list = find(root, "xt_recharge_list_view");
        waitFor(() -> list.getAdapter().getCount() == 10);
        // The recharge page is the first child fragment of the list fragment.
        RechargeOrderListFragment page = (RechargeOrderListFragment) fragment.getChildFragmentManager().getFragments().get(0);
        // Calls onLoadMore directly instead of scrolling to the end of the list.
        page.onLoadMore(find(root, "xt_recharge_list_refresh"));
        waitFor(() -> list.getAdapter().getCount() == 12);

        // A thirteenth order; after the refresh the list is back to a first page of 10 with this
        // newest order on top.
        String newest = recharge(token, "月卡", "30");
        drag(find(root, "xt_recharge_list_refresh"), 50, 300);
        waitFor(() -> list.getAdapter().getCount() == 10);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("购买游戏内月卡商品", ((TextView) find(row, "xt_tv_spend_order_comm_name")).getText().toString());
        // The amount "30" is shown with a minus sign and two decimals.
        assertEquals("-30.00", ((TextView) find(row, "xt_tv_spend_order_amount")).getText().toString());
        assertEquals("待支付", ((TextView) find(row, "xt_tv_spend_order_status")).getText().toString());
        // Clicking the order-number view copies the number to the clipboard.
        find(row, "xt_tv_spend_order_id").performClick();
        assertEquals(newest, clip());

        // Opening an item hides the list container and shows the recharge detail.
        list.performItemClick(row, 0, 0);
        idle();
        assertEquals(View.GONE, find(root, "order_list_container").getVisibility());
        ListView detail = find(root, "recharge_order_detail_list");
        // Five detail rows; the first holds the order number, and clicking it copies the same
        // number.
        waitFor(() -> detail.getAdapter().getCount() == 5);
        View numberRow = detail.getAdapter().getView(0, null, detail);
        assertEquals(View.VISIBLE, find(numberRow, "order_detail_copy").getVisibility());
        detail.performItemClick(numberRow, 0, 0);
        assertEquals(newest, clip());
        ((ViewGroup) find(root, "recharge_order_detail_toolbar")).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, find(root, "order_list_container").getVisibility());
        assertEquals(View.GONE, find(root, "order_detail_container").getVisibility());
    }

    @Test
    public void emptyOrNotSignedInListsShowWhy() throws Exception {
        // Hosted before any sign-in, so the page shows a toast instead of loading.
        RechargeOrderListFragment signedOut = new RechargeOrderListFragment();
        host(signedOut);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        // player2 has no orders, so the empty view is shown and the refresh layout is hidden.
        signIn("player2");
        RechargeOrderListFragment fragment = new RechargeOrderListFragment();
        host(fragment);
        TextView noData = find(fragment.getView(), "xt_tv_no_data");
        waitFor(() -> "暂无订单记录".equals(noData.getText().toString()));
        assertEquals(View.VISIBLE, find(fragment.getView(), "xt_layout_no_data_root").getVisibility());
        assertEquals(View.GONE, find(fragment.getView(), "xt_recharge_list_refresh").getVisibility());
    }

    @Test
    public void copyHintClosesForTheRestOfTheDay() {
        RechargeOrderListFragment first = new RechargeOrderListFragment();
        host(first);
        View hint = find(first.getView(), "xt_rl_cop_hint");
        assertEquals(View.VISIBLE, hint.getVisibility());
        // Closing the hint hides it for any page opened later on the same day.
        find(first.getView(), "xt_iv_close_cop_hint").performClick();
        assertEquals(View.GONE, hint.getVisibility());

        RechargeOrderListFragment sameDay = new RechargeOrderListFragment();
        host(sameDay);
        assertEquals(View.GONE, find(sameDay.getView(), "xt_rl_cop_hint").getVisibility());

        // The preference order_copy_hint holds a yyyy-MM-dd date; writing yesterday's date makes
        // the saved close stale, so the hint shows again.
        String yesterday = DateHelper.formatDate(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS, "yyyy-MM-dd");
        PreferencesHelper.getDefault().put("order_copy_hint", yesterday);
        RechargeOrderListFragment nextDay = new RechargeOrderListFragment();
        host(nextDay);
        assertEquals(View.VISIBLE, find(nextDay.getView(), "xt_rl_cop_hint").getVisibility());
    }

    @Test
    public void rejectedRebateIsResubmittedFromItsDetailAndTheListsReload() throws Exception {
        String token = signIn("player3");
        // Creates a rebate application on the server; its id from data is then used to review it.
        JSONObject made = post("rebateApply", "token", token, "game_server", "S1", "role_id", "r1", "role_name", "勇者",
                "recharge_money", "100", "apply_prop", "金币 x 10", "title", "首充返利", "game_name", "测试游戏", "btordernumber", "BT1");
        int id = made.getJSONObject("data").getInt("id");
        // Review with status 2 and a reason, which the list shows as rejected with that reason.
        XtScreensServer.review(id, 2, "金额不符");

        OrderListFragment fragment = new OrderListFragment();
        host(fragment);
        View root = fragment.getView();
        ((ViewGroup) find(root, "order_list_tab")).getChildAt(1).performClick();
        ViewGroup statusPager = find(root, "rebate_order_type_view_pager");
        ((ViewGroup) find(root, "rebate_order_type_tab")).getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) statusPager).getCurrentItem());
        // Pager children 0 and 2 are the pending and rejected pages; both are held so the test can
        // watch the rebate move between them.
        ListView pending = find(statusPager.getChildAt(0), "rebate_order_list");
        ListView rejected = find(statusPager.getChildAt(2), "rebate_order_list");
        waitFor(() -> rejected.getAdapter().getCount() == 1);
        assertEquals(0, pending.getAdapter().getCount());
        View item = rejected.getAdapter().getView(0, null, rejected);
        assertEquals("已驳回", ((TextView) find(item, "rebate_status")).getText().toString());
        assertEquals("驳回原因：金额不符", ((TextView) find(item, "rebate_note")).getText().toString());

        rejected.performItemClick(item, 0, 0);
        idle();
        View detail = find(root, "order_detail_container");
        assertEquals("驳回原因", ((TextView) find(detail, "rebate_order_detail_remarks")).getText().toString());
        assertEquals("金额不符", ((TextView) find(detail, "rebate_order_detail_remarks_text")).getText().toString());
        ListView rows = find(detail, "order_detail_list");
        assertEquals(7, rows.getAdapter().getCount()); // header, 5 rows, footer
        assertEquals("BT1", ((TextView) find(detail, "order_detail_no")).getText().toString());
        find(detail, "order_prop_copy").performClick();
        // The copied text has its spaces removed.
        assertEquals("金币x10", clip());

        // Resubmit opens a form prefilled with the old apply_prop.
        find(detail, "rebate_order_resubmit").performClick();
        idle();
        TextView prop = find(detail, "rebate_apply_prop");
        assertEquals("金币 x 10", prop.getText().toString());
        prop.setText("金币 x 20");
        find(detail, "rebate_apply_submit").performClick();
        // After submitting, both lists reload: the rebate leaves the rejected page, appears on the
        // pending page, and the list container is shown again.
        waitFor(() -> pending.getAdapter().getCount() == 1 && rejected.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, find(root, "order_list_container").getVisibility());
        // The server's record is updated in place, with status 0 and the new prop.
        JSONObject stored = XtScreensServer.REBATES.get(0);
        assertEquals(0, stored.getInt("status"));
        assertEquals("金币 x 20", stored.getString("apply_prop"));
    }

    @Test
    public void onlyARejectedRebateOffersResubmit() {
        // Built locally and never sent to the server; with status 1 the detail hides resubmit,
        // titles the remarks differently and shows only two rows.
        RebateApplyList data = new RebateApplyList();
        data.setStatus(1);
        data.setAdminRemarks("已通过");
        data.setRechargeMoney("6");
        RebateOrderDetailFragment detail = RebateOrderDetailFragment.with(data);
        host(detail);
        assertEquals(View.GONE, find(detail.getView(), "rebate_order_resubmit").getVisibility());
        assertEquals("审核备注", ((TextView) find(detail.getView(), "rebate_order_detail_remarks")).getText().toString());
        assertEquals(2, ((ListView) find(detail.getView(), "order_detail_list")).getAdapter().getCount());
    }
}
