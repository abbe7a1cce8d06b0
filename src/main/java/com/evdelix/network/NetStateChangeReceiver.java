/*
 * Watches Android connectivity broadcasts and calls networkChanged only when the network type
 * differs from the last one seen. register records the current type before registering, so a
 * broadcast reporting the unchanged state does not count as a change. Each change then becomes the
 * new baseline.
 */
package com.evdelix.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

public abstract class NetStateChangeReceiver extends BroadcastReceiver {

    private NetworkType currentNetwork;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkType networkType = NetworkUtil.getNetworkType(context);
            //判断当前网络与上一次是否一致
            if (!currentNetwork.equals(networkType)) {//网络改变
                Log.e("TAG","当前网络切换为："+networkType);
                // The callback runs before the baseline is updated, so it receives the new type
                // while currentNetwork still holds the old one.
                networkChanged(networkType);
                currentNetwork = networkType;
            }
        }
    }
    public abstract void networkChanged(NetworkType currentNetwork);

    public static void register(Context context, NetStateChangeReceiver receiver) {
        //注册广播
        receiver.currentNetwork = NetworkUtil.getNetworkType(context);

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver,filter);
    }

    public static void unRegister(Context context, NetStateChangeReceiver receiver) {
        //注销广播
        context.unregisterReceiver(receiver);
    }

}
