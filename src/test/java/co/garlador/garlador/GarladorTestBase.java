/*
 * Base for the Robolectric tests. Before each test it starts a StubServer in a temporary folder,
 * points the SDK at it through the garlador.api property and clears the SDK's static singletons;
 * after each test it stops the server and puts every global setting back. Its helpers wait on the
 * main looper, read what the server received, post as other clients and build laid-out views.
 */
package co.garlador.garlador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import co.garlador.garlador.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in server for each test and resets the SDK's static state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GarladorTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected StubServer server;
    protected Application app;
    /**
     * Read when the test object is made, before any test changes it, so that tearDown can put it
     * back.
     */
    private final GifColorTable colorTable = GifConfig.colorTable;

    @Before
    public void setUpServer() throws Exception {
        server = new StubServer(0, folder.newFolder("server")).start();
        System.setProperty("garlador.api", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // The SDK runs in an app targeting API 35, where each receiver must say if it is exported.
        app.getApplicationInfo().targetSdkVersion = 35;
        // Makes Robolectric enforce the export flag when receivers are registered.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        resetInstance();
        ShareListenerRegistry.setInstance(null);
    }

    /** Makes the next start build the SDK anew. */
    protected static void resetInstance() throws Exception {
        // Clears the private static fields by reflection, so the next start builds a new instance
        // and no deep link saved by an earlier test is replayed.
        for (String name : new String[] {"instance", "pendingDeepLink"}) {
            Field field = Garlador.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void tearDown() {
        server.stop();
        // The SDK's settings are static and outlive a test, so each is reset to the value the
        // tests assume.
        Garlador.setMaxFrames(100);
        Garlador.setFrameRate(10);
        Garlador.setPlaybackFrameRate(10);
        Garlador.setLastFrameDelay(1000);
        Garlador.setLastFrameOverlay((String) null);
        Garlador.setPeakLocation(0.5);
        Garlador.setCaptureMethod(Garlador.CaptureMethod.VIEW);
        Garlador.setKeepCompletedRecordings(false);
        Garlador.setSharingText(null);
        GifConfig.colorTable = colorTable;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling the main looper runs callbacks posted to it, such as share lists and events;
            // the sleep gives background threads time to work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The bodies of the requests that reached the server on the path. */
    protected List<JSONObject> received(String path) throws Exception {
        List<JSONObject> bodies = new ArrayList<>();
        // Locks the server's list while reading it, since requests may arrive meanwhile.
        synchronized (server.received) {
            for (JSONObject request : server.received) {
                if (request.getString("path").equals(path)) {
                    bodies.add(request.getJSONObject("body"));
                }
            }
        }
        return bodies;
    }

    /** The analytics events of the name that reached the server. */
    protected List<JSONObject> events(String name) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject body : received("/events")) {
            JSONArray events = body.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                if (events.getJSONObject(i).getString("name").equals(name)) {
                    found.add(events.getJSONObject(i));
                }
            }
        }
        return found;
    }

    /** Posts to the server as another user of the app, as that user's SDK would. */
    protected JSONObject postAs(String client, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // app and client name the game and the user the request is sent as.
            out.write(body.put("app", "game").put("client", client).toString().getBytes("UTF-8"));
        }
        return new JSONObject(new String(Util.readFully(connection.getInputStream()), "UTF-8"));
    }

    /** A laid-out view of one colour. */
    protected View coloredView(int color) {
        View view = new View(app);
        view.setBackgroundColor(color);
        // Layout gives the view a 40 × 30 size; without it, capture sees zero width and takes no
        // frame.
        view.layout(0, 0, 40, 30);
        return view;
    }

    /** Starts the SDK and waits for the server's first reply. */
    protected void start(Garlador.OnEventsReceivedListener listener) throws Exception {
        Garlador.start(app, "game:secret", listener);
        // The referral link is written to preferences once the server has replied, so its presence
        // shows that start finished.
        waitFor(() -> referralLink() != null);
    }

    protected String referralLink() {
        return Util.getPreferences(app).getString("garlador-referral-link", null);
    }
}
