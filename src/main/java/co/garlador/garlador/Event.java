/*
 * Public event handed to the app, holding a type, a new-session flag and link data; parseLink
 * builds the link data from a deep link, and getData exposes it as a map.
 */
package co.garlador.garlador;

import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * An interaction event, such as a referral link clicked.
 */
@Keep
public final class Event {

    /**
     * What a link event carries: the referral code and the link.
     */
    static final class LinkData {
        @Nullable
        final ReferralCode referralCode;
        @Nullable
        final String link;

        LinkData(@Nullable ReferralCode referralCode, @Nullable String link) {
            this.referralCode = referralCode;
            this.link = link;
        }
    }

    private final EventType type;
    private final boolean newSession;
    private final LinkData data;

    Event(@NonNull EventType type, boolean newSession, @NonNull LinkData data) {
        this.type = type;
        this.newSession = newSession;
        this.data = data;
    }

    /**
     * Reads a deep link; the user's own referral code counts as none.
     */
    @NonNull
    static LinkData parseLink(@NonNull Uri uri, @NonNull ReferralStore referralStore) {
        // The referral code comes from the garlador_ref query parameter and is dropped when it
        // equals the user's own code, so opening one's own link credits nobody; the full URI
        // string is always kept as the link.
        String code = uri.getQueryParameter("garlador_ref");
        if (code != null && code.equals(referralStore.getOwnCode())) {
            code = null;
        }
        return new LinkData(code == null ? null : new ReferralCode(code), uri.toString());
    }

    @NonNull
    public EventType getType() {
        return type;
    }

    /**
     * @return whether the event started a new session.
     */
    public boolean isNewSession() {
        return newSession;
    }

    /**
     * @return "referralCode" (a {@link ReferralCode} or null) and "link".
     */
    @NonNull
    public Map<String, Object> getData() {
        // A new map on each call, with both keys always present even when their values are null.
        Map<String, Object> map = new HashMap<>();
        map.put("referralCode", data.referralCode);
        map.put("link", data.link);
        return map;
    }
}
