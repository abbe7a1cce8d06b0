/*
 * Checks that receivers registered through NetStateChangeReceiver.register hear networkChanged
 * only when the active network type changes. Each test sets the active NetworkInfo on the shadow
 * ConnectivityManager and sends a CONNECTIVITY_ACTION broadcast. It then idles the main looper so
 * the receivers run before the recorded changes are compared.
 */
package com.evdelix.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetStateChangeReceiverTest {

    @Test
    public void connectivityChangeReachesNetworkChangedOnceWithTheNewType() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // WiFi is active before registering, and the expected list holds no WiFi entry, so
        // registering under the current network records nothing.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        List<NetworkType> changes = new ArrayList<>();
        NetStateChangeReceiver.register(context, new NetStateChangeReceiver() {
            @Override
            public void networkChanged(NetworkType currentNetwork) {
                changes.add(currentNetwork);
            }
        });

        // A connected mobile network with LTE subtype is expected to be reported as NETWORK_4G.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_LTE, true,
                NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // the same network again is no change
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // No active network at all is reported as NETWORK_NO.
        shadowOf(cm).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        List<NetworkType> expected = new ArrayList<>();
        expected.add(NetworkType.NETWORK_4G);
        expected.add(NetworkType.NETWORK_NO);
        // Three broadcasts yield two changes: the repeated broadcast on the same mobile network
        // added nothing.
        assertEquals(expected, changes);
    }

    @Test
    public void twoReceiversBothHearTheChange() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Starting with no network makes the switch to WiFi a real change for both receivers.
        shadowOf(cm).setActiveNetworkInfo(null);
        List<String> changes = new ArrayList<>();
        for (String name : new String[]{"a", "b"}) {
            NetStateChangeReceiver.register(context, new NetStateChangeReceiver() {
                @Override
                public void networkChanged(NetworkType currentNetwork) {
                    changes.add(name + " " + currentNetwork);
                }
            });
        }

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Both receivers hear the one change in registration order, and NetworkType.WiFi prints as
        // "WiFi".
        assertEquals(java.util.Arrays.asList("a WiFi", "b WiFi"), changes);
    }
}
