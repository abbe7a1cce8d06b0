/*
 * Helpers shared by the screen tests. start installs and resets the XtServer, XtPayServer and
 * XtScreensServer handlers and initialises ApplicationWrapper; post sends form requests to that
 * server over HttpURLConnection, and signIn and recharge build accounts and orders through it.
 * host attaches a fragment to a fresh activity and waitFor pumps the main looper until a condition
 * holds. start must run before the other helpers, because post only works once the servers are
 * installed.
 */
package com.ixtalor.sdk.ui.order;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.auth.AuthType;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;
import standin.server.XtPayServer;
import standin.server.XtScreensServer;
import standin.server.XtServer;

/** Shared set-up of the screen tests: the stand-in server, a signed-in account, a host activity. */
public final class ScreensFixture {

    /**
     * Static helpers only; never instantiated.
     */
    private ScreensFixture() {
    }

    public static void start() {
        XtServer.install();
        XtPayServer.install();
        XtScreensServer.install();
        // Reset after install so each test starts without accounts, rebates or pay orders from
        // earlier tests.
        XtServer.reset();
        XtScreensServer.reset();
        XtPayServer.ORDERS.clear();
        // Initialised here because the hosted screens are used without a call to
        // XTSDKApi.register.
        ApplicationWrapper.init(RuntimeEnvironment.getApplication());
    }

    /** A form POST to the stand-in server, as the XT server's clients send it. */
    public static JSONObject post(String name, String... keyValues) throws Exception {
        // keyValues alternates key and value; only values are URL-encoded as UTF-8, so
        // ("username", "a b") becomes "username=a+b", and an odd count throws at the last key.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        // The target is BASE_URL + API + name, for example the "login" or "recharge" call.
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.BASE_URL + XtServer.API + name).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for an error status, so a failed call fails the test rather than
        // returning a body.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    /** Signs in on the server and stores the account as the SDK does; returns its token. */
    public static String signIn(String username) throws Exception {
        // Every account uses the same password; the data is saved as an account sign-in, so later
        // SDK code sees a signed-in user.
        JSONObject data = post("login", "username", username, "password", "pw123456").getJSONObject("data");
        AccountManager.with().save(Account.fromJson(data), username, AuthType.ACCOUNT_AUTH, null);
        return data.getString("token");
    }

    /** A game recharge order made through the server's recharge call. */
    public static String recharge(String token, String goods, String amount) throws Exception {
        // Uses the current uid as user_play, so signIn must run first; the nanoTime suffix keeps
        // each cp_number distinct.
        return post("recharge", "token", token, "user_play", AccountManager.with().getUid(), "paycode", "alipay",
                "product_name", goods, "amount", amount,
                "cp_number", "cp" + System.nanoTime()).getJSONObject("data").getString("ordernumber");
    }

    public static Activity host(Fragment fragment) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow adds the fragment at once, and idle then runs the work it posts, such as its
        // first load.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Unlike the other waitFor helpers, this one idles before the first check and sleeps 20 ms
        // per round.
        long deadline = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * The cast to T is unchecked, so a wrong view type only fails where the caller uses the
     * result.
     */
    public static <T extends View> T find(View root, String name) {
        return ResHelper.findViewById(root, name);
    }
}
