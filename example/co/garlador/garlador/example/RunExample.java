/*
 * Drives ExampleActivity end to end under Robolectric: a StubServer is started on a temporary
 * directory, its base URL is published as the garlador.api system property before the activity
 * whose onCreate starts the SDK is built, and the run then waits for the referral link, prints
 * recording counts, clicks the view and waits for the share chooser before printing the share URL
 * and text.
 */
package co.garlador.garlador.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import co.garlador.garlador.Garlador;
import co.garlador.garlador.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.time.Duration;

/**
 * Runs the example app under Robolectric against the stand-in server and prints what came back.
 * Not a test: it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    @Test
    public void run() throws Exception {
        StubServer server = new StubServer(0, Files.createTempDirectory("garlador-example").toFile()).start();
        System.setProperty("garlador.api", server.baseUrl());
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Advances the main looper by a second so that work posted during setup runs before
        // polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        while (activity.referralLink == null) {
            Thread.sleep(20);
        }
        System.out.println("Referral link: " + activity.referralLink);
        System.out.println("Frames recorded: " + Garlador.getNumberOfFrames(null));
        System.out.println("Preview frames: " + Garlador.getPreviewDataForRecording(null).getFramePaths().length);

        activity.gameView.performClick();
        Intent chooser;
        // The chooser is started asynchronously, so the main looper is idled between polls until
        // an activity start shows up.
        while ((chooser = shadowOf(activity.getApplication()).getNextStartedActivity()) == null) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Share URL: " + Garlador.getShares(null).get(0).getUrl());
        // The chooser wraps the send intent in EXTRA_INTENT, and that inner intent carries the
        // sharing text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("Chooser text: " + send.getStringExtra(Intent.EXTRA_TEXT));
        server.stop();
    }
}
