/*
 * A single eager instance that undoes network-change registrations against the application held by
 * BaseApplication. unregisterReceiver removes a broadcast receiver, and unregisterNetworkCallback
 * removes a ConnectivityManager callback. The platform throws IllegalArgumentException for a
 * receiver or callback that is not currently registered.
 */
package com.quarolix.base.net.manager;

import android.content.Context;
import android.net.ConnectivityManager;

import com.quarolix.base.BaseApplication;
import com.quarolix.base.net.manager.core.NetWorkChangReceiver;
import com.quarolix.base.net.manager.core.NetworkCallbackImpl;

public class NetworkManager {
    private static final NetworkManager instance = new NetworkManager();

    public static NetworkManager getInstance() {
        return instance;
    }

    public void unregisterReceiver(NetWorkChangReceiver receiver) {
        BaseApplication.instance.getApplication().unregisterReceiver(receiver);
    }

    public void unregisterNetworkCallback(NetworkCallbackImpl callback) {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.instance.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.unregisterNetworkCallback(callback);
    }
}
