/*
 * Tracks whether the device has a connected network and calls its listener each time that state
 * goes from inactive to active. Connectivity broadcasts and successful API requests both call
 * update, while a failed request calls setInactive, so the next update that finds a connection
 * fires the listener again.
 */
package co.garlador.garlador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

/**
 * Tells when the server becomes reachable again: on a change to active the listener runs.
 */
final class AppStateMonitor {

    interface Listener {
        void onActive();
    }

    private final Context context;
    private final Listener listener;
    /**
     * Starts false, so the first update that finds a connection fires the listener.
     */
    private boolean active;

    AppStateMonitor(@NonNull Context context, @NonNull Listener listener) {
        this.context = context;
        this.listener = listener;
        Util.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                update();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Reads the network state; calls the listener when it turned active.
     */
    void update() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        boolean connected = network != null && network.isConnected();
        boolean becameActive;
        synchronized (this) {
            becameActive = connected && !active;
            active = connected;
        }
        // The listener runs outside the lock so it can call back into this monitor or start work
        // without holding it.
        if (becameActive) {
            listener.onActive();
        }
    }

    /**
     * A request failed: the server counts as unreachable until the next update.
     */
    synchronized void setInactive() {
        active = false;
    }
}
