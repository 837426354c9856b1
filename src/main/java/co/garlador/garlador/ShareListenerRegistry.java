/*
 * Tracks one share at a time with two flags and reports its outcome to the listener and as
 * analytics events. onShareStarted opens a share with no target; onTargetChosen marks one and
 * reports a possible completion at once. The next activity resume closes the share, reporting
 * completed if a target was chosen and dismissed if not. A static instance lets the lifecycle
 * callbacks reach it; all state changes and listener calls happen under the instance lock.
 */
package co.garlador.garlador;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Tells the app's {@link Garlador.ShareListener} how a share went: a target chosen, then,
 * when the app is back, completed or dismissed. Each is also sent as an analytics event.
 */
final class ShareListenerRegistry {
    @Nullable
    private static volatile ShareListenerRegistry instance;

    private final EventSender eventSender;
    private final SessionManager sessionManager;
    @Nullable
    private Garlador.ShareListener listener;
    /**
     * True from the start of a share until the next resume reports its outcome.
     */
    private boolean shareStarted;
    /**
     * Decides, on the next resume, whether the share counts as completed or dismissed.
     */
    private boolean targetChosen;

    ShareListenerRegistry(@NonNull EventSender eventSender, @NonNull SessionManager sessionManager,
                          @NonNull ShareManager shareManager) {
        this.eventSender = eventSender;
        this.sessionManager = sessionManager;
    }

    @Nullable
    static ShareListenerRegistry getInstance() {
        return instance;
    }

    static void setInstance(@Nullable ShareListenerRegistry registry) {
        instance = registry;
    }

    synchronized void setListener(@Nullable Garlador.ShareListener listener) {
        this.listener = listener;
    }

    /**
     * The chooser was shown: the next resume tells whether a target was chosen.
     */
    synchronized void onShareStarted() {
        shareStarted = true;
        // Clears any old target choice, so a new chooser starts as dismissed unless a target is
        // chosen.
        targetChosen = false;
    }

    /**
     * A target was chosen, or a direct share was started.
     */
    synchronized void onTargetChosen() {
        // Also opens the share, so a direct share without the chooser still reports on the next
        // resume.
        shareStarted = true;
        targetChosen = true;
        report("share_possibly_completed");
        if (listener != null) {
            listener.didPossiblyCompleteShare();
        }
    }

    synchronized void onActivityResumed() {
        // Resumes with no open share are ignored, so ordinary app switches report nothing.
        if (!shareStarted) {
            return;
        }
        // Cleared first, so each share reports its outcome once.
        shareStarted = false;
        // Started then resumed reports "share_dismissed"; started, target chosen, then resumed
        // reports "share_possibly_completed" and later "share_completed".
        report(targetChosen ? "share_completed" : "share_dismissed");
        if (listener != null) {
            if (targetChosen) {
                listener.didCompleteShare();
            } else {
                listener.didDismissShare();
            }
        }
    }

    private void report(@NonNull String name) {
        // Each event goes under the session current when it is sent.
        eventSender.send(new AnalyticsEvent(name, sessionManager.getSession()));
    }
}
