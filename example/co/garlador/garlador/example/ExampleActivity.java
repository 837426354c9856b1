/*
 * Starts the SDK with an app id of the form identifier:key and a listener that logs how many
 * events arrived, keeps the referral link the SDK reports, and shows a plain coloured view that
 * shares on a click and is recorded once it is the content view.
 */
package co.garlador.garlador.example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import co.garlador.garlador.Garlador;

/**
 * A host app's screen: starts the SDK, records its content view and shares it on a click.
 */
public class ExampleActivity extends Activity {
    /**
     * Volatile because the listener writes it while RunExample polls it from another thread until
     * it is non-null.
     */
    volatile String referralLink;
    View gameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Garlador.start(this, "example:example-key",
                events -> Log.i("Example", events.size() + " events received"));
        Garlador.setOnUserIdReceivedListener(link -> referralLink = link);
        Garlador.setSharingText("Can you beat my score?");

        gameView = new View(this);
        gameView.setBackgroundColor(Color.rgb(0x33, 0x99, 0xFF));
        gameView.setOnClickListener(view -> Garlador.share());
        setContentView(gameView);
        Garlador.startRecording(gameView);
    }
}
