/*
 * Checks sharing end to end against the stub server. Frames captured from colored views are
 * uploaded as a GIF and a still PNG, and an activity is started whose intent each test reads back
 * through nextActivity, checking its text, target package, data URI or chooser callback. Other
 * tests cover an upload that fails while the server is down and is retried when connectivity
 * returns. The rest cover share listener callbacks driven by pause and resume, and syncing click
 * counts and deleting shares by filter.
 */
package co.garlador.garlador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ShareTest extends GarladorTestBase {

    /**
     * Polls until the application has started an activity. The intent found is stored as well as
     * tested, because getNextStartedActivity takes it off Robolectric's queue and a second call
     * would not return it again.
     */
    private Intent nextActivity() throws Exception {
        AtomicReference<Intent> intent = new AtomicReference<>();
        waitFor(() -> intent.updateAndGet(i -> i != null ? i : shadowOf(app).getNextStartedActivity()) != null);
        return intent.get();
    }

    @Test
    public void shareUploadsGifWithScoresAndStartsChooser() throws Exception {
        start(null);
        Garlador.setSharingText("Beat me!");
        Garlador.setGifColorTable(new GifColorTable(0xFF0000, 0x00FF00, 0x0000FF, 0xFFFFFF));
        Garlador.setPeakLocation(0);
        Garlador.captureFrame(coloredView(Color.RED));
        Garlador.registerScoreChange();
        Garlador.captureFrame(coloredView(Color.GREEN));
        Garlador.registerScoreChange(5);
        Garlador.share();

        // The chooser intent wraps the send intent in EXTRA_INTENT. Its text is the sharing text,
        // a space and the share URL.
        Intent send = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        JSONObject upload = received("/shares").get(0);
        String url = Garlador.getShares(null).get(0).getUrl();
        assertEquals("Beat me! " + url, send.getStringExtra(Intent.EXTRA_TEXT));
        JSONArray scores = upload.getJSONArray("events");
        // The score change with no argument came after one captured frame and is expected at frame
        // 1. The second event carries its given score of 5.
        assertEquals(1, scores.getJSONObject(0).getInt("frame"));
        assertEquals(5, scores.getJSONObject(1).getInt("score"));
        File still = new File(folder.getRoot(), "server/" + upload.getString("id") + ".png");
        // The still PNG saved by the stub is expected to show the first, red frame.
        assertEquals(Color.RED, BitmapFactory.decodeFile(still.getPath()).getPixel(1, 1));

        byte[] gif = Util.readFully(new URL(url).openStream());
        // A GIF starts with its 6-byte signature, and after the 7-byte logical screen descriptor
        // the global color table starts at byte 13. The four colors set above give the 12 bytes FF
        // 00 00, 00 FF 00, 00 00 FF, FF FF FF.
        assertEquals("GIF89a", new String(gif, 0, 6, "US-ASCII"));
        assertArrayEquals(new byte[] {(byte) 0xFF, 0, 0, 0, (byte) 0xFF, 0, 0, 0, (byte) 0xFF, -1, -1, -1},
                Arrays.copyOfRange(gif, 13, 25));
        List<Integer> delays = new ArrayList<>();
        // A graphic control extension starts 0x21 0xF9, followed by a size byte and a packed byte.
        // Its frame delay is therefore the little-endian 16-bit value at offsets 4 and 5, in
        // hundredths of a second, so the expected 10 and 100 are 0.1 s and 1 s.
        for (int i = 0; i + 5 < gif.length; i++) {
            if (gif[i] == 0x21 && gif[i + 1] == (byte) 0xF9) {
                delays.add((gif[i + 4] & 0xFF) | (gif[i + 5] & 0xFF) << 8);
            }
        }
        assertEquals(Arrays.asList(10, 100), delays);
    }

    @Test
    public void failedUploadSharesReferralLinkAndResumesLater() throws Exception {
        start(null);
        Garlador.captureFrame(coloredView(Color.RED));
        // The port is kept so that a new server can take the same address later.
        int port = new URL(server.baseUrl()).getPort();
        server.stop();
        Garlador.share();
        // With the server down, the upload fails and the shared text is only the referral link.
        // The share is still kept, with no URL.
        assertEquals(referralLink(), ((Intent) nextActivity().getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));
        assertNull(Garlador.getShares(null).get(0).getUrl());

        // A new stub with an empty data folder starts on the old port. The connectivity broadcast
        // is expected to make the SDK retry the upload until the share gets a URL.
        server = new co.garlador.garlador.stub.StubServer(port, folder.newFolder("again")).start();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> Garlador.getShares(null).get(0).getUrl() != null);
    }

    @Test
    public void shareListenerHearsChosenCompletedAndDismissed() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        start(null);
        List<String> heard = new ArrayList<>();
        Garlador.setShareListener(new Garlador.ShareListener() {
            public void didPossiblyCompleteShare() { heard.add("possibly"); }
            public void didCompleteShare() { heard.add("complete"); }
            public void didDismissShare() { heard.add("dismiss"); }
        });
        Garlador.captureFrame(coloredView(Color.RED));
        Garlador.share();
        // The chooser's result IntentSender is fired with a chosen component, as the system does
        // when a target is picked.
        IntentSender chosen = nextActivity().getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        chosen.sendIntent(app, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.example.chat", "Main")), null, null);
        // Picking a target is expected to report "possibly"; the pause and resume that follow turn
        // it into "complete".
        waitFor(() -> heard.size() == 1);
        activity.pause().resume();
        Garlador.share();
        nextActivity();
        // No target was chosen for this share, so this pause and resume are expected to report
        // "dismiss". The mail share then reports "possibly" with no chooser result at all.
        activity.pause().resume();
        Garlador.shareToMail();
        nextActivity();
        assertEquals(Arrays.asList("possibly", "complete", "dismiss", "possibly"), heard);
        // The completed and dismissed outcomes also reach the server as share_completed and
        // share_dismissed events.
        waitFor(() -> !events("share_completed").isEmpty() && !events("share_dismissed").isEmpty());
    }

    @Test
    public void directSharesTargetTheirApps() throws Exception {
        start(null);
        Garlador.captureFrame(coloredView(Color.RED));
        Garlador.shareToMessenger();
        assertEquals("com.facebook.orca", nextActivity().getPackage());
        Garlador.shareToTwitter();
        assertEquals("com.twitter.android", nextActivity().getPackage());
        Garlador.shareToMessages();
        // The text-message intent uses a bare smsto: URI with the share URL as sms_body. It is the
        // third share made, so this check relies on getShares listing shares in the order they
        // were made.
        Intent sms = nextActivity();
        assertEquals("smsto:", sms.getDataString());
        assertEquals(Garlador.getShares(null).get(2).getUrl(), sms.getStringExtra("sms_body"));
        Garlador.shareToMail();
        assertEquals("mailto:", nextActivity().getDataString());
    }

    @Test
    public void sharesSyncClicksReuseGifAndDeleteByFilter() throws Exception {
        start(null);
        Garlador.captureFrame(coloredView(Color.RED));
        // With recording stopped and no new frame, the second share is expected to reuse the first
        // share's GIF file. Capturing a green frame then gives the third share a new file.
        Garlador.stopRecording();
        Garlador.share();
        nextActivity();
        Garlador.share(new ShareConfig().id("default"));
        nextActivity();
        Garlador.captureFrame(coloredView(Color.GREEN));
        Garlador.share();
        nextActivity();
        List<Share> shares = Garlador.getShares(null);
        assertEquals(shares.get(0).gif, shares.get(1).gif);
        assertNotEquals(shares.get(1).gif, shares.get(2).gif);

        Share first = shares.get(0);
        // The link event is posted as the client named clicker. The stub takes the code from the
        // link's garlador_ref parameter and counts a click only when that code's user is not the
        // sender and owns the share named by the link's last path segment, here the first share.
        postAs("clicker", "/events", new JSONObject().put("events", new JSONArray().put(new JSONObject()
                .put("name", "link").put("properties", new JSONObject().put("link", first.getUrl())))));
        AtomicReference<List<Share>> synced = new AtomicReference<>();
        // This overload is expected to sync with the server and hand the filtered list to the
        // callback. Waiting on synced therefore sees the click count returned by /shares/sync.
        Garlador.getShares(synced::set, s -> s.getId().equals(first.getId()));
        waitFor(() -> synced.get() != null);
        assertEquals(1, synced.get().size());
        assertEquals(1, synced.get().get(0).getClicks());

        // Deleting by filter removes the matching share from the list and its GIF file from disk.
        Garlador.deleteShares(s -> s.getId().equals(shares.get(2).getId()));
        assertEquals(2, Garlador.getShares(null).size());
        assertFalse(new File(shares.get(2).gif).exists());
    }
}
