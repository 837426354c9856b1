/*
 * Forwards activity resumes and pauses to the session manager and, on resume, to the share
 * registry. The other lifecycle callbacks are left empty.
 */
package co.garlador.garlador;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Hands the activities' resumes and pauses to the session manager and the share listener.
 */
final class SessionLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private final SessionManager sessionManager;

    SessionLifecycleCallbacks(@NonNull SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // The session manager is told first, so a session reset or link refresh happens before the
        // share outcome is reported.
        sessionManager.onActivityResumed();
        // The registry is static and may not be set yet; then no share result is reported on this
        // resume.
        ShareListenerRegistry registry = ShareListenerRegistry.getInstance();
        if (registry != null) {
            registry.onActivityResumed();
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // Only the session manager cares about pauses; the share outcome is decided on resume.
        sessionManager.onActivityPaused();
    }

    /**
     * Creation, start, stop, state saving and destruction need nothing here.
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
