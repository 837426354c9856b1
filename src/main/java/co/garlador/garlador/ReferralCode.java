/*
 * Wraps a referral code string for callers outside the package, kept by name.
 */
package co.garlador.garlador;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

/**
 * A user's referral code, as carried by a referral link.
 */
@Keep
public final class ReferralCode {
    private final String code;

    /**
     * Only code in the package can make one.
     */
    ReferralCode(@NonNull String code) {
        this.code = code;
    }

    @NonNull
    public String getCode() {
        return code;
    }
}
