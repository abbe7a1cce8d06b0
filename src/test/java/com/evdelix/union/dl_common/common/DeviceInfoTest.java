/*
 * Checks that DeviceInfo.init reads device ids through HardwareWrapper, writes them as JSON under
 * DeviceCache.CACHE_DEVICE_INFO, and restores them from that JSON when it is already there. clear
 * runs both before and after each test, emptying HardwareWrapper's singleton map and the cached
 * JSON, so no ids carry over between tests.
 */
package com.evdelix.union.dl_common.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evdelix.union.dl_common.device.DeviceCache;
import com.evdelix.union.dl_common.utils.PreferenceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DeviceInfo over HardwareWrapper and DeviceCache: the ids the device has, "" where it has none. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
  private Application app;

  @Before
  @After
  public void clear() {
    HardwareWrapper.getInstance().getMap().clear();
    PreferenceUtil.putString(RuntimeEnvironment.getApplication(), DeviceCache.CACHE_DEVICE_INFO, "");
  }

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // The Android id and the slot-0 IMEI are seeded, but READ_PHONE_STATE is not granted yet, so
    // the IMEI cannot be read at first.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(0, "860000000000001");
  }

  @Test
  public void init_readsAndCachesIds_noPermissionGivesEmpty_grantedIsLookedUpOnce() throws Exception {
    DeviceInfo.getInstance().init(app);
    assertEquals("a1b2c3", DeviceInfo.getInstance().getDeviceParams().get("android_id"));
    // Without the phone permission the IMEI comes back as "".
    assertEquals("", DeviceInfo.getInstance().getDeviceParams().get("imei"));
    JSONObject cache = new JSONObject(PreferenceUtil.getString(app, DeviceCache.CACHE_DEVICE_INFO));
    assertEquals("a1b2c3", cache.getString("1"));
    // Before the permission, cache key 4 holds dlhm_0 rather than an IMEI; IMEI_2 below holds
    // dlhm_-1 once it has been looked up with the permission and found empty.
    assertEquals("dlhm_0", cache.getString("4"));

    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    // After the grant, the slot-0 IMEI is read from the telephony manager.
    assertEquals("860000000000001", HardwareWrapper.getInstance().getImei(app));
    // slot 2 has none: after the permission it is final and not looked up again
    assertEquals("", HardwareWrapper.getInstance().getImei2(app));
    assertEquals("dlhm_-1", HardwareWrapper.getInstance().get(HardwareWrapper.IMEI_2));
  }

  @Test
  public void init_restoresFromTheCache() throws Exception {
    // Keys 1, 4 and 8 come back as Android id, IMEI and user agent, as the assertions below show.
    PreferenceUtil.putString(app, DeviceCache.CACHE_DEVICE_INFO, "{\"1\":\"cached-id\",\"4\":\"86cached\",\"8\":\"ua\"}");
    DeviceInfo.getInstance().init(app);
    assertEquals("cached-id", HardwareWrapper.getInstance().getAndroidId(app));
    assertEquals("86cached", HardwareWrapper.getInstance().getImei(app));
    assertEquals("ua", HardwareWrapper.getInstance().getUserAgent(app));
    // The cache has no IMSI entry, so that id gives "".
    assertEquals("", HardwareWrapper.getInstance().getImsi(app));
  }
}
