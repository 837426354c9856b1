/*
 * Checks that start with a game:key app id reaches the server and hands on the referral link, and
 * that a malformed id leaves the SDK unstarted.
 */
package co.garlador.garlador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

public class StartTest extends GarladorTestBase {

    @Test
    public void startReachesServerAndHandsOnReferralLink() throws Exception {
        AtomicReference<String> link = new AtomicReference<>();
        Garlador.start(app, "game:secret");
        // The listener is set after start and is still expected to get the link once the server
        // replies.
        Garlador.setOnUserIdReceivedListener(link::set);
        waitFor(() -> link.get() != null);
        assertTrue(link.get().startsWith(server.baseUrl() + "/?garlador_ref="));
        // Only the part after the colon is sent as the key.
        assertEquals("secret", received("/shares/sync").get(0).getString("key"));
        assertEquals(link.get(), referralLink());
    }

    @Test
    public void malformedAppIdLeavesSdkUnstarted() throws Exception {
        Garlador.start(app, "game-without-key");
        Garlador.start(app, "game:");
        Field instance = Garlador.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Neither an id without a colon nor one with an empty key sets the private static
        // instance, which is read here by reflection.
        assertNull(instance.get(null));
    }
}
