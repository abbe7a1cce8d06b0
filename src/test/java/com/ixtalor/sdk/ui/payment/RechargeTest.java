/*
 * Drives the recharge flow end to end under Robolectric. Each test calls XTSDKApi.recharge with a
 * fixed order body, then picks a pay method through PayTestSupport.choose, or cancels the chooser.
 * It waits until the WebPayFragment is attached before it touches the fragment's web view, bridge
 * or toolbar. The recharge callback writes its code into the shared result field. The tests check
 * which code arrives, whether an order reached XtPayServer, and that the pay page is gone
 * afterwards.
 */
package com.ixtalor.sdk.ui.payment;

import static com.ixtalor.sdk.ui.payment.PayTestSupport.choose;
import static com.ixtalor.sdk.ui.payment.PayTestSupport.idle;
import static com.ixtalor.sdk.ui.payment.PayTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.data.OrderBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.XtPayServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    private Activity activity;
    /**
     * Starts at 99, a value none of the checked pay codes takes, so any change proves the callback
     * ran. The waitFor loops poll for that change, and the refusal test resets it before its
     * second recharge.
     */
    private final AtomicInteger result = new AtomicInteger(99);

    @Before
    public void setUp() {
        // Each test gets a fresh signed-in activity. The pay page and its confirmation dialog are
        // looked up in this activity's fragment manager.
        activity = PayTestSupport.startSignedIn();
    }

    /**
     * Builds the same order every time except for cpNumber. That lets a test find its own order
     * among XtPayServer.ORDERS, which may already hold orders from earlier steps.
     */
    private static OrderBody body(String cpNumber) {
        OrderBody body = new OrderBody();
        body.setProductName("60钻石");
        body.setProductDesc("钻石礼包");
        body.setProductPrice(6);
        body.setCpNumber(cpNumber);
        body.setGameServerId("s9");
        body.setGameServerName("九区");
        body.setRoleId("r7");
        body.setRoleName("剑客");
        return body;
    }

    /** Recharges with the pay method at {@code position} and returns the pay page that opens. */
    private WebPayFragment recharge(String cpNumber, int position) {
        // result::set receives the pay code. choose then taps the pay method at the given position
        // in the chooser that recharge opened.
        XTSDKApi.with().recharge(body(cpNumber), result::set);
        choose(position);
        // Both the fragment and its view must exist, because callers look up views inside
        // getView() right after this returns.
        waitFor(() -> payPage() != null && payPage().getView() != null);
        return payPage();
    }

    private WebPayFragment payPage() {
        // The pay page is added under this tag, so this returns null once the page has been
        // removed.
        return (WebPayFragment) activity.getFragmentManager().findFragmentByTag("WebPayFragment");
    }

    @Test
    public void leavingThePayPageGivesNotPaidAndPayLinksGoToTheSystem() {
        WebPayFragment page = recharge("cp-3", 0);
        WebView webView = ResHelper.findViewById(page.getView(), "xt_pay_web_view");
        // A link with a non-web scheme is claimed by the client (it returns true) and handed to
        // the system as an activity start carrying that URI. The next assertion reads that intent.
        assertTrue(shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp?appId=20000067"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("alipays", intent.getData().getScheme());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getDataString());

        MaterialToolBar toolBar = ResHelper.findViewById(page.getView(), "xt_pay_toolbar");
        // The test takes the toolbar's first child as its back control. Clicking it asks for
        // confirmation instead of closing the page at once.
        toolBar.getChildAt(0).performClick();
        idle();
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag("MsgAlertDialog");
        AlertDialog dialog = (AlertDialog) confirm.getDialog();
        assertEquals("确认放弃支付？", shadowOf(dialog).getMessage().toString());
        // Still 99: showing the confirmation dialog reports nothing yet.
        assertEquals(99, result.get());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the dialog reports code 0 and removes the pay page.
        assertEquals(0, result.get());
        assertNull(payPage());
    }

    @Test
    public void thePageConfirmsOnTheMainThread() throws Exception {
        AtomicBoolean onMain = new AtomicBoolean();
        XTSDKApi.with().recharge(body("cp-6"), code -> {
            onMain.set(Looper.myLooper() == Looper.getMainLooper());
            result.set(code);
        });
        choose(0);
        waitFor(() -> payPage() != null && payPage().getView() != null);
        WebView webView = ResHelper.findViewById(payPage().getView(), "xt_pay_web_view");
        WebPayFragment.JavaScriptInterface bridge =
                (WebPayFragment.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("android");
        // the web view calls its bridge on a thread of its own
        Thread page = new Thread(bridge::payResConfirm);
        page.start();
        page.join();
        // The callback must run on the main looper, as onMain checks. join only waits for the
        // bridge call, so the test polls the result instead of reading it right after join.
        waitFor(() -> result.get() != 99);
        assertTrue(onMain.get());
        assertEquals(0, result.get());
        assertNull(payPage());
    }

    @Test
    public void aRefusedOrderOrACancelledChoiceNeverPays() {
        // With no account stored, the order is refused. The callback gets -1, and ORDERS keeps its
        // size, so no order was created.
        AccountManager.with().clearAccount();
        int orders = XtPayServer.ORDERS.size();
        XTSDKApi.with().recharge(body("cp-4"), result::set);
        choose(0);
        waitFor(() -> result.get() != 99);
        assertEquals(-1, result.get());
        assertEquals(orders, XtPayServer.ORDERS.size());
        assertNull(payPage());

        // Resets the field so the cancel case is judged on its own.
        result.set(99);
        XTSDKApi.with().recharge(body("cp-5"), result::set);
        idle();
        // Cancelling the dialog that recharge opened, instead of choosing a method, reports 0 and
        // creates no order for this cpNumber.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertEquals(0, result.get());
        // The check goes by cpNumber rather than by count, since ORDERS is shared with the steps
        // above.
        assertFalse(XtPayServer.ORDERS.values().stream().anyMatch(o -> "cp-5".equals(o.cpNumber)));
    }
}
