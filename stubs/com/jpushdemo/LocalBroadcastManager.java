// Stand-in for the JPush demo's LocalBroadcastManager: one per process, keeping the receivers
// registered with it for broadcasts within the process. Unregistering a receiver that was never
// registered (or null) does nothing.
package com.jpushdemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastManager();
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }
}
