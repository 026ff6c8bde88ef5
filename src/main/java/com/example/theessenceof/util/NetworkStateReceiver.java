/*
 * Sets the public connected flag from the active network that ConnectivityManager reports at each
 * broadcast; the flag stays false until the first broadcast arrives.
 */
package com.example.theessenceof.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Follows the connectivity broadcasts and keeps whether a network is connected.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
	public boolean connected;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Having no active network counts as disconnected.
		connected = info != null && info.isConnected();
	}
}
