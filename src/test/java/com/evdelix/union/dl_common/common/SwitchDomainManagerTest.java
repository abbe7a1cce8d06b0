/*
 * Checks how SwitchDomainManager.init builds the domain list. It starts from the asset entry,
 * replaces it with the list the local UnionServer returns when its switch is on, and saves that
 * answer as JSON under KEY. A saved list is used in place of the asset, and an answer with the
 * switch off leaves the loaded list as it is. setUp and tearDown blank KEY, and tearDown also
 * turns the server's domains off, so each test chooses its own starting point.
 */
package com.evdelix.union.dl_common.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evdelix.union.dl_common.bean.DomainBean;
import com.evdelix.union.dl_common.domain_config.DomainConfigUtil;
import com.evdelix.union.dl_common.utils.SPUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;
import standin.server.UnionServer;

/** Domain switching (server list, saved list, asset) and the domain config keys. */
@RunWith(RobolectricTestRunner.class)
public class SwitchDomainManagerTest {
  /**
   * Preference key where the list is saved as JSON with a "switch" flag and a "domain" array of
   * url and host entries.
   */
  private static final String KEY = "evdelix_agent_domain_key";
  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    UnionServer.install();
    DomainConfigUtil.getInstance().init(app);
    // A blank saved list makes init start from the asset.
    SPUtil.putString(app, KEY, "");
  }

  @After
  public void tearDown() {
    SPUtil.putString(app, KEY, "");
    UnionServer.setDomains(false);
  }

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 10000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < deadline);
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private static List<String> urls() {
    List<String> urls = new ArrayList<>();
    for (Object bean : SwitchDomainManager.getInstance().getDomain()) {
      urls.add(((DomainBean) bean).getUrl());
    }
    return urls;
  }

  @Test
  public void init_startsFromTheAsset_thenTakesAndSavesTheServerList() throws Exception {
    UnionServer.setDomains(true, "http://localhost:18765", StandInServer.BASE_URL);
    SwitchDomainManager.getInstance().init(app);
    // Right after init, only the asset's single domain is loaded; the server's answer has not
    // arrived yet.
    assertEquals("[http://127.0.0.1:18765]", urls().toString());
    // The save happens once the server replies off the main thread, so the test waits for it.
    waitFor(() -> !SPUtil.getString(app, KEY).isEmpty());
    // The server's list replaces the asset entry, keeping the order the server gave.
    assertEquals("[http://localhost:18765, http://127.0.0.1:18765]", urls().toString());
    assertTrue(new JSONObject(SPUtil.getString(app, KEY)).getBoolean("switch"));
  }

  @Test
  public void switchOff_keepsTheLoadedList_andTheSavedListWinsOverTheAsset() throws Exception {
    // The saved list has its switch off and one domain, and the server is set to answer with a
    // different domain.
    SPUtil.putString(app, KEY, "{\"switch\":false,\"domain\":[{\"url\":\"http://saved:1\",\"host\":\"h\"}]}");
    UnionServer.setDomains(false, "http://other:2");
    SwitchDomainManager.getInstance().init(app);
    assertEquals("[http://saved:1]", urls().toString());
    // Sleeping and then idling gives the server reply time to arrive; the list staying unchanged
    // shows that a switched-off answer is ignored.
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("[http://saved:1]", urls().toString());
    // The saved list is not overwritten by the other domain.
    assertTrue(SPUtil.getString(app, KEY).contains("saved:1"));
  }
}
