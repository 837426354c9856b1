/*
 * Drives the SDK's session lifecycle through Robolectric activities and the stub server, then
 * checks what the server received and what app state is left. The first test backgrounds an
 * activity twice, for 29 and then 30 looper minutes, and expects only the second absence to start
 * a new session. The other two check that a reset identity gets a new client and referral link,
 * and that submitted debug data reaches the server's debug log.
 */
package co.garlador.garlador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

public class SessionTest extends GarladorTestBase {

    @Test
    public void backgroundPausesRecordingAndLongBackgroundResetsSession() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        Garlador.start(activity.get(), "game:secret");
        // Waiting for the first "link" event shows that start reached the server before its
        // newSession flag is read.
        waitFor(() -> events("link").size() == 1);
        assertTrue(events("link").get(0).getJSONObject("properties").getBoolean("newSession"));
        Garlador.startRecording(coloredView(Color.RED));

        activity.pause();
        // Thread.sleep lets real time pass CLEANUP_DELAY_MS with 700 ms to spare; idleFor below
        // moves only the main looper's clock.
        Thread.sleep(SessionManager.CLEANUP_DELAY_MS + 700);
        int frames = Garlador.getNumberOfFrames(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        // An unchanged frame count after 29 looper minutes shows that recording stays paused in
        // the background. Resuming before 30 minutes is expected to keep the session, so no
        // session_reset is sent.
        assertEquals(frames, Garlador.getNumberOfFrames(null));
        activity.resume();
        assertTrue(events("session_reset").isEmpty());

        // These cache folders are made only so that the reset below can be seen to remove them.
        new File(app.getCacheDir(), "garlador-api").mkdirs();
        new File(app.getCacheDir(), "garlador-shares").mkdirs();
        activity.pause();
        Thread.sleep(SessionManager.CLEANUP_DELAY_MS + 700);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        activity.resume();
        // After 30 minutes away, resuming must send both a second "link" event and a
        // session_reset. The new session id must differ from the first.
        waitFor(() -> events("link").size() == 2 && !events("session_reset").isEmpty());
        assertTrue(events("link").get(1).getJSONObject("properties").getBoolean("newSession"));
        assertNotEquals(events("link").get(0).getString("session"), events("link").get(1).getString("session"));
        waitFor(() -> !new File(app.getCacheDir(), "garlador-api").exists()
                && !new File(app.getCacheDir(), "garlador-shares").exists());
        // The stored local time offset is expected to survive the session reset.
        assertTrue(Util.getPreferences(app).contains("garlador-local-time-offset"));
    }

    @Test
    public void resetIdentityMakesNewUser() throws Exception {
        start(null);
        String first = referralLink();
        resetInstance();
        // The SDK is reset, then the identity, so the second start runs as a new client. The stub
        // keys users by app and client and gives each new user a fresh random code, so the
        // referral link changes.
        Garlador.resetIdentity();
        start(null);
        waitFor(() -> !first.equals(referralLink()));
        assertNotEquals(received("/shares/sync").get(0).getString("client"),
                received("/shares/sync").get(1).getString("client"));
    }

    @Test
    public void debugDataReachesServerWithLog() throws Exception {
        Garlador.setDebug(true);
        start(null);
        Garlador.submitDebugData("player stuck");
        File log = new File(folder.getRoot(), "server/debug.log");
        waitFor(log::exists);
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("player stuck"));
        assertTrue(text.contains("start took"));
        // The stub writes the body's data field with opt, so a missing field would appear as
        // "null" in the log; its absence shows data was sent.
        assertFalse(text.contains("null"));
    }
}
