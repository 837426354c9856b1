/*
 * Keeps the latest referral link in memory, first read from shared preferences, and extracts the
 * user's own code from it.
 */
package co.garlador.garlador;

import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The user's referral link, as the server last sent it.
 */
final class ReferralStore {
    @Nullable
    private volatile String referralLink;

    ReferralStore(@NonNull SharedPreferences preferences) {
        // Read once here; setReferralLink changes only the copy in memory, not the preferences.
        referralLink = preferences.getString("garlador-referral-link", null);
    }

    void setReferralLink(@Nullable String link) {
        referralLink = link;
    }

    @Nullable
    String getReferralLink() {
        return referralLink;
    }

    /**
     * @return the user's own referral code, the garlador_ref of the referral link.
     */
    @Nullable
    String getOwnCode() {
        // Read once into a local, so a concurrent set cannot change the link between the null
        // check and the parse.
        String link = referralLink;
        // For a link ending in "?garlador_ref=abc" this gives "abc"; a link without that parameter
        // gives null.
        return link == null ? null : Uri.parse(link).getQueryParameter("garlador_ref");
    }
}
