// Stand-in for the JPush demo's LocalBroadcastManager: one per process; broadcasts sent through
// it reach only the receivers registered with it, on the main thread. Unregistering a receiver
// that was never registered (or null) does nothing.
package com.jpushdemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocalBroadcastManager {

    private static final String TAG = "LocalBroadcastManager";

    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private final List<IntentFilter> filters = new ArrayList<>();

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The application only changes when a test harness starts a new one in the same VM.
        if (instance == null || instance.appContext != appContext) {
            instance = new LocalBroadcastManager(appContext);
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        filters.add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        for (int i = receivers.size() - 1; i >= 0; i--) {
            if (receivers.get(i) == receiver) {
                receivers.remove(i);
                filters.remove(i);
            }
        }
    }

    // Returns whether any registered receiver matched the intent.
    public synchronized boolean sendBroadcast(final Intent intent) {
        boolean matched = false;
        for (int i = 0; i < receivers.size(); i++) {
            int match = filters.get(i).match(appContext.getContentResolver(), intent, false, TAG);
            if (match >= 0) {
                final BroadcastReceiver receiver = receivers.get(i);
                mainHandler.post(() -> receiver.onReceive(appContext, intent));
                matched = true;
            }
        }
        return matched;
    }
}
