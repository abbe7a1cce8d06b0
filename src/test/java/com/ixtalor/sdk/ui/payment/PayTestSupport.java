/*
 * startSignedIn prepares the pay and menu tests: it installs XtServer and XtPayServer, registers a
 * fresh activity with the SDK, then signs in a new user through ClientRequest and stores the
 * account, waiting after each asynchronous step. choose picks a pay method in the chooser dialog
 * that a recharge shows. One AtomicBoolean serves both waits, so it is set back to false between
 * them.
 */
package com.ixtalor.sdk.ui.payment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.OnInitCallbacks;
import com.ixtalor.sdk.open.data.Option;
import com.ixtalor.sdk.ui.auth.AuthType;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.server.XtPayServer;
import standin.server.XtServer;

/** Shared set-up of the pay and menu tests: an activity registered with the SDK and a signed-in account. */
public final class PayTestSupport {

    /**
     * Static helpers only; never instantiated.
     */
    private PayTestSupport() {
    }

    public static Activity startSignedIn() {
        XtServer.install();
        XtPayServer.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the game's own view (the menu measures the content's first child)
        activity.setContentView(new android.widget.FrameLayout(activity));
        // Set by the init callback and later by the login callback.
        final AtomicBoolean done = new AtomicBoolean();
        XTSDKApi.with().register(activity, Option.newBuilder().setGameId("g1").setGameName("游戏")
                .setAccessKey("k1").setPromoteId("0").setPromoteAccount("0").build(), new OnInitCallbacks() {
            @Override
            public void onInitSuccess() {
                done.set(true);
            }

            @Override
            public void onInitFailure(String errorMessage) {
                // A failed init throws from the callback instead of leaving waitFor to time out.
                throw new AssertionError(errorMessage);
            }
        });
        waitFor(done::get);
        // Cleared so the next wait covers the login request, not the finished init.
        done.set(false);
        // The nanoTime suffix gives every call a new username, since this setup does not reset the
        // server.
        final String username = "pay" + System.nanoTime();
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", "secret");
        // prepare unwraps the response's data object; onSuccess saves it as an account sign-in
        // before setting done.
        ClientRequest.with().post(HostConstants.login, params, new Callback.PrepareCallback<String, JSONObject>() {
            @Override
            public JSONObject prepare(String rawData) throws Throwable {
                return new JSONObject(rawData).getJSONObject("data");
            }

            @Override
            public void onSuccess(JSONObject data) {
                AccountManager.with().save(Account.fromJson(data), username, AuthType.ACCOUNT_AUTH, null);
                done.set(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A request error throws instead of leaving waitFor to time out.
                throw new AssertionError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
        waitFor(done::get);
        return activity;
    }

    /** Picks a pay method in the chooser that recharge shows and confirms it. */
    public static void choose(int position) {
        idle();
        // The latest alert dialog is taken to be the chooser, and its content view to be the
        // method list.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) shadowOf(chooser).getView();
        // The item click selects the position; the positive button then confirms the choice.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same 10-second limit as the other helpers, but it yields rather than sleeps between rounds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            Thread.yield();
        }
    }
}
