/*
 * Checks that referral links reach the events listener and the server, with a second user
 * simulated through postAs. A link clicked after start is reported at once, one clicked before
 * start is replayed by start, and links without garlador_ref or without a query are refused.
 * Events the server sends for the user's own link also reach the listener.
 */
package co.garlador.garlador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeepLinkTest extends GarladorTestBase {
    private final List<Event> received = Collections.synchronizedList(new ArrayList<>());

    /**
     * Another client's sync reply carries that client's referral link, so clicking it counts as a
     * referral.
     */
    private String referrerLink() throws Exception {
        return postAs("referrer", "/shares/sync", new JSONObject()).getString("referralLink");
    }

    @Test
    public void linkIsReportedToAppAndServerAndTellsReferrer() throws Exception {
        String link = referrerLink();
        Garlador.start(app, "game:secret", received::addAll);
        assertTrue(Garlador.handleDeepLink(Uri.parse(link)));
        // Read without waiting, since the listener is expected to have been called before
        // handleDeepLink returned.
        Event event = received.get(0);
        assertEquals(EventType.LINK_CLICKED, event.getType());
        assertEquals(Uri.parse(link).getQueryParameter("garlador_ref"),
                ((ReferralCode) event.getData().get("referralCode")).getCode());
        waitFor(() -> events("link").stream().anyMatch(e -> link.equals(e.optJSONObject("properties").optString("link"))));
        // The referrer's next sync reply carries the click as its first event.
        JSONObject told = postAs("referrer", "/shares/sync", new JSONObject()).getJSONArray("events").getJSONObject(0);
        assertEquals("LINK_CLICKED", told.getString("type"));
    }

    @Test
    public void linkBeforeStartIsReplayedByStart() throws Exception {
        String link = referrerLink();
        assertFalse(Garlador.handleDeepLink(Uri.parse(link)));
        Garlador.start(app, "game:secret", received::addAll);
        assertEquals(1, received.size());
        assertEquals(link, received.get(0).getData().get("link"));
    }

    @Test
    public void unsupportedAndOwnLinks() throws Exception {
        start(received::addAll);
        assertFalse(Garlador.handleDeepLink(Uri.parse("https://example.com/?other=1")));
        assertFalse(Garlador.handleDeepLink(Uri.parse("mailto:someone@example.com")));
        assertFalse(Garlador.handleDeepLink(null));
        assertTrue(Garlador.handleDeepLink(Uri.parse(referralLink())));
        // The user's own link is accepted but yields no referral code.
        assertNull(received.get(0).getData().get("referralCode"));
    }

    @Test
    public void serverEventsReachEventsListener() throws Exception {
        start(received::addAll);
        String own = referralLink();
        postAs("clicker", "/events", new JSONObject().put("events", new org.json.JSONArray()
                .put(new JSONObject().put("name", "link").put("properties", new JSONObject().put("link", own)))));
        // The test expects the server's event to reach the listener after this call.
        Garlador.submitDebugData("poll");
        waitFor(() -> !received.isEmpty());
        assertEquals(EventType.LINK_CLICKED, received.get(0).getType());
        assertEquals(own, received.get(0).getData().get("link"));
    }
}
