/*
 * Passes the component carried by the chooser's IntentSender broadcast to
 * ShareManager.onTargetChosen; the extra may be null. Because the constructor takes a
 * ShareManager, the receiver is registered at run time.
 */
package co.garlador.garlador;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * Receives the share target that the user chose in the chooser.
 */
final class ShareSelectedReceiver extends BroadcastReceiver {
    private final ShareManager shareManager;

    ShareSelectedReceiver(@NonNull ShareManager shareManager) {
        this.shareManager = shareManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName target = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        shareManager.onTargetChosen(target);
    }
}
