/*
 * Shared set-up and steps for the real-name tests. The constructor installs and resets the
 * servers, destroys the dispatcher state and clears both stored accounts. It then registers the
 * SDK on a fresh activity, waits for init, and routes every SDK callback into lists that the tests
 * read. The static helpers idle the main looper after acting, because the SDK's alerts are
 * separate activities that Robolectric only records as started intents. nextAlert takes and builds
 * the next one, and describe, click and submit act on it. Build a new fixture at the start of each
 * test.
 */
package com.ixtalor.sdk.ui.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.OnAntiAddictionCallbacks;
import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnInitCallbacks;
import com.ixtalor.sdk.open.api.core.CoreDispatcher;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.open.data.Option;
import com.ixtalor.sdk.ui.addiction.AntiAddictionAlertDialog;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.server.XtRealNameServer;
import standin.server.XtServer;

/** Shared steps of the real-name and anti-addiction tests: a registered SDK, sign-in and the alert screens. */
public final class RealNameFixture {

    public final Activity activity;
    /**
     * Copy-on-write lists let callbacks add entries while the test thread iterates or reads them
     * in waitFor loops, without a ConcurrentModificationException.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final List<AuthResult> realName = new CopyOnWriteArrayList<>();
    public final List<Integer> seconds = new CopyOnWriteArrayList<>();

    public RealNameFixture() {
        // The servers are installed and reset before anything talks to them. The dispatcher and
        // both stored accounts are cleared so a test never starts signed in from an earlier one.
        XtRealNameServer.install();
        XtServer.reset();
        CoreDispatcher.with().onDestroy();
        AccountManager.with().clearAccount();
        AccountManager.with().clearSecondaryAccount();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        XTSDKApi.with().register(activity, Option.newBuilder().setGameId("g1").setGameName("游戏")
                .setAccessKey("k1").setPromoteId("0").setPromoteAccount("0").build(), new OnInitCallbacks() {
            @Override
            public void onInitSuccess() {
                events.add("init");
            }

            @Override
            public void onInitFailure(String errorMessage) {
                events.add("init:" + errorMessage);
            }
        });
        // register reports through onInitSuccess, so the fixture waits for the init event. A
        // failure adds "init:" plus the message instead, and the wait then times out.
        waitFor(() -> events.contains("init"));
        XTSDKApi.with().setOnRealNameAuthCallbacks(realName::add);
        XTSDKApi.with().setOnExitGameCallbacks(() -> events.add("exit"));
        XTSDKApi.with().setOnLogoutCallbacks(code -> events.add("logout:" + code));
        // The cast gives the method reference its target type, so seconds records each tick the
        // dispatcher reports.
        CoreDispatcher.with().register((OnAntiAddictionCallbacks) seconds::add);
        // getNextStartedActivity removes each intent as it returns it, so this loop ends once the
        // queue is empty. nextAlert and noneStarted then see only intents started by the test's
        // own steps.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what earlier steps started
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        // Polls for up to 10 seconds of wall time. Each pass idles the main looper so posted work
        // runs, and yields so other threads can progress. If the condition is still false at the
        // deadline, the assertion fails with "timed out".
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /** Plays on for the given seconds of (fake) clock time. */
    public static void play(long second) {
        // idleFor advances the looper's fake clock and runs whatever falls due, so per-second
        // ticks fire without real waiting. For example, play(2) yields ticks 1 and 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(second));
    }

    /** Signs in through the sign-in view (first sign-in) or with the stored account. */
    public void signIn(String username) {
        // Success is judged by the first event added after this point. "auth" passes; "auth:" plus
        // a message fails the assertion.
        int before = events.size();
        XTSDKApi.with().login(new OnAuthCallbacks() {
            @Override
            public void onAuthSuccess(AuthResult result) {
                events.add("auth");
            }

            @Override
            public void onAuthFailure(String errorMessage) {
                events.add("auth:" + errorMessage);
            }

            @Override
            public void onDeclinePrivacyAgreement() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment signIn = (DialogFragment) activity.getFragmentManager().findFragmentByTag("SignInDialog");
        // If no sign-in dialog is shown, the stored account is used and the login needs no input.
        if (signIn != null) {
            ((TextView) ResHelper.findViewById(signIn.getView(), "xt_et_account")).setText(username);
            ((TextView) ResHelper.findViewById(signIn.getView(), "xt_et_password")).setText("pw");
            ResHelper.findViewById(signIn.getView(), "xt_btn_sign_in").performClick();
        }
        waitFor(() -> events.size() > before);
        assertEquals("auth", events.get(events.size() - 1));
    }

    /** Signs in again with the stored account. */
    public void autoLogin() {
        // Unlike signIn, any new event ends the wait and none is asserted. Callers check the
        // alerts that follow.
        int before = events.size();
        XTSDKApi.with().startAutoLogin();
        waitFor(() -> events.size() > before);
    }

    /** The alert screen that the last step started. */
    public static Activity nextAlert() {
        shadowOf(Looper.getMainLooper()).idle();
        // Takes and removes the next started intent, checks that it targets the alert activity,
        // and builds that activity from it, because Robolectric does not launch started activities
        // by itself.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("an alert was started", intent);
        assertEquals(AntiAddictionAlertDialog.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AntiAddictionAlertDialog.class, intent).setup().get();
    }

    public static boolean noneStarted() {
        // This also consumes the next intent if there is one, so call it only when no alert is
        // expected.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null;
    }

    /** Title, content and the visible buttons of an alert, e.g. "实名认证|...|游客|实名认证". */
    public static String describe(Activity alert) {
        StringBuilder text = new StringBuilder();
        for (String id : new String[]{"xt_alert_title", "xt_alert_content", "xt_alert_cancel", "xt_alert_confirm"}) {
            TextView view = ResHelper.findViewById(alert.getWindow().getDecorView(), id);
            if (view.getVisibility() == View.VISIBLE) {
                // Only visible views are joined, with "|" between them, so a hidden button drops
                // out of the text.
                text.append(text.length() == 0 ? "" : "|").append(view.getText());
            }
        }
        return text.toString();
    }

    public static void click(Activity alert, String id) {
        ResHelper.findViewById(alert.getWindow().getDecorView(), id).performClick();
        // Idles so whatever the click posted, such as a new activity start or a callback, has run
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String res(String name) {
        return ResHelper.getString(RuntimeEnvironment.getApplication(), name);
    }

    /** Fills and submits the editor that the alert shows. */
    public static void submit(Activity alert, String name, String idCard) {
        shadowOf(Looper.getMainLooper()).idle();
        // The editor is a dialog fragment inside the alert activity, found by its tag. The final
        // idle lets the validation toast or the submit request start.
        View view = ((DialogFragment) alert.getFragmentManager().findFragmentByTag("RealNameAddictionEditorDialog")).getView();
        ((TextView) ResHelper.findViewById(view, "xt_tv_name")).setText(name);
        ((TextView) ResHelper.findViewById(view, "xt_tv_card")).setText(idCard);
        ResHelper.findViewById(view, "xt_tv_confirm_submit").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
