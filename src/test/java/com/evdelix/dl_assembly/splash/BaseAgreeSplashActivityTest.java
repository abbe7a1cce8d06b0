/*
 * Drives the agreement splash through DemoAgreeSplashActivity under Robolectric, checking the
 * dialogs the player sees and which activity starts next. Before each test, setUp resets
 * ShellServer and clears PreferenceUtil's cached preferences, so every test starts with no stored
 * consent. The helpers launch the splash, wait for the next new dialog, find and click its views
 * by resource name while draining the main looper, and read the class of the started activity.
 * Consent is checked through the is_show_argeement and checked_evdelix_agreement flags, and the
 * agreement text against what ShellServer recorded and answered.
 */
package com.evdelix.dl_assembly.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evdelix.h5microdalanshell.H5GameActivity;
import com.evdelix.h5microdalanshell.ShellTestSupport;
import com.evdelix.union.dl_common.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.server.ShellServer;

/** The agreement splash on the README's example subclass. */
@RunWith(RobolectricTestRunner.class)
public class BaseAgreeSplashActivityTest {

    private DemoAgreeSplashActivity splash;

    @Before
    public void setUp() throws Exception {
        // The server is installed and reset before every test because the assertions read
        // ShellServer.CALLS from index 0, and laterLaunchSkipsTheAgreement expects it to be empty.
        ShellServer.install();
        ShellServer.reset();
        // PreferenceUtil keeps the first SharedPreferences it saw; each test has a fresh app
        Field sp = PreferenceUtil.class.getDeclaredField("sharedPreferences");
        sp.setAccessible(true);
        // A null target works only because the field is static; if the field is renamed,
        // getDeclaredField throws and every test fails in setUp.
        sp.set(null, null);
    }

    private void launch() {
        // setup() runs create, start and resume, then 2000 ms of virtual main-looper time lets
        // delayed main-thread work run before a test looks for a dialog.
        splash = Robolectric.buildActivity(DemoAgreeSplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    /**
     * Polls in real time for up to 10 seconds, idling the main looper every 20 ms, because the
     * dialog may wait on work off the main thread. It returns the latest dialog only when that
     * dialog is showing and is not old, so passing the previous dialog waits for the one opened
     * after it; if none appears it throws AssertionError.
     */
    private static Dialog newDialog(Dialog old) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d != old && d.isShowing()) {
                return d;
            }
        }
        throw new AssertionError("no new dialog");
    }

    private static View view(Dialog dialog, String id) {
        // The id is looked up by name at run time, so a renamed layout id makes findViewById
        // return null and the caller fail with a NullPointerException.
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    private static void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
        // Idling after the click runs whatever the click posted, such as dismissing one dialog and
        // showing the next.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String next() {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call reads
        // the activity started after it; with nothing started, getComponent on null throws.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsTheServerAgreementAndAgreeingIsStoredAndGoesOn() throws Exception {
        launch();
        Dialog agreement = newDialog(null);
        assertEquals(ShellServer.AGREEMENT.get("title"), ((TextView) view(agreement, "darkhorse_tv_title")).getText().toString());
        assertEquals(ShellServer.AGREEMENT.get("comment"), ((TextView) view(agreement, "darkhorse_tv_content")).getText().toString());
        // The agreement request must be the first call ShellServer recorded, and it must carry
        // game[game_id]=101.
        assertTrue(ShellServer.CALLS.get(0).contains("game[game_id]=101"));

        // agree without the box: the check prompt, whose agree counts as consent
        click(agreement, "darkhorse_tv_agree");
        // The check prompt is a separate dialog, found as the first new one after the agreement.
        click(newDialog(agreement), "dl_agent_agree_agree");
        assertFalse(agreement.isShowing());
        // The default true passed here means an unset flag would fail the check; only a stored
        // false passes.
        assertFalse(PreferenceUtil.getBoolean(splash, "is_show_argeement", true));
        assertEquals(H5GameActivity.class.getName(), next());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void agreeingWithTheBoxTickedGoesOnAtOnce() throws Exception {
        launch();
        Dialog agreement = newDialog(null);
        ((CheckBox) view(agreement, "drakhorse_cb_agree")).setChecked(true);
        click(agreement, "darkhorse_tv_agree");
        assertEquals(H5GameActivity.class.getName(), next());
        assertTrue(PreferenceUtil.getBoolean(splash, "checked_evdelix_agreement", false));
    }

    @Test
    public void refusingAsksAgainThenEnds() throws Exception {
        launch();
        Dialog agreement = newDialog(null);
        click(agreement, "darkhorse_tv_refuse");
        Dialog sure = newDialog(agreement);
        click(sure, "dl_agent_agree_tv_back");
        // Back on the refuse prompt reopens the agreement as a new Dialog instance, which
        // assertNotSame checks against the first one.
        Dialog again = newDialog(sure);
        assertNotSame(agreement, again);
        click(again, "darkhorse_tv_refuse");
        Dialog sureAgain = newDialog(again);
        // The second refusal must try to exit the app, and is_show_argeement still reads true, so
        // the agreement shows again on the next launch.
        assertTrue(ShellTestSupport.triesToExit(() -> view(sureAgain, "dl_agent_agree_refuse").performClick()));
        assertTrue(splash.isFinishing());
        assertTrue(PreferenceUtil.getBoolean(splash, "is_show_argeement", true));
    }

    @Test
    public void laterLaunchSkipsTheAgreement() throws Exception {
        // Storing the flag as false beforehand stands for a player who agreed on an earlier
        // launch, so the splash goes straight to H5GameActivity without asking ShellServer
        // anything.
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "is_show_argeement", false);
        launch();
        assertEquals(H5GameActivity.class.getName(), next());
        assertTrue(ShellServer.CALLS.isEmpty());
    }

    @Test
    public void agreementLinkOpensTheWebActivity() throws Exception {
        launch();
        TextView tips = (TextView) view(newDialog(null), "darkhorse_tv_tips");
        Spanned text = (Spanned) tips.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The tips text carries exactly two links; the first one goes through
        // DemoAgreeSplashActivity.jumpToBrowser with user_agreement_url.
        assertEquals(2, links.length);
        links[0].onClick(tips);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(ShellServer.AGREEMENT.get("user_agreement_url"), intent.getStringExtra("url_action_key"));

        // The captured intent is replayed into a real BaseAgreeWebActivity to check that
        // agree_webview loads url_action_key and that the back image finishes the activity.
        Activity web = Robolectric.buildActivity(BaseAgreeWebActivity.class, intent).setup().get();
        WebView webView = web.findViewById(web.getResources().getIdentifier("agree_webview", "id", web.getPackageName()));
        assertEquals(intent.getStringExtra("url_action_key"), shadowOf(webView).getLastLoadedUrl());
        web.findViewById(web.getResources().getIdentifier("dl_agent_image_back", "id", web.getPackageName())).performClick();
        assertTrue(web.isFinishing());
    }
}
