package co.garlador.garlador;

import android.support.annotation.Keep;

/**
 * The kinds of {@link Event}.
 */
@Keep
public enum EventType {
    /** A referral link was clicked. */
    LINK_CLICKED
}
