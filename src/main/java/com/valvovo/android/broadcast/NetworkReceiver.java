/*
 * On each received broadcast, checks connectivity with NetworkUtils.check and stores the result
 * through ParamsCache.updateNetworkState for other code to read.
 */
package com.valvovo.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calberix.lib.anetier.NetworkUtils;
import com.valvovo.android.network.ParamsCache;

public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ParamsCache.updateNetworkState(NetworkUtils.check(context));
    }
}
