/*
 * Wires a plain activity to the SDK as a game does: init, a verification listener, then the
 * anti-addiction hook, after which the requested screen is built and named.
 */
package com.fensatec.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part: a plain Activity stands in for the game. Run it with
 * mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void run() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // init must come before getAnalysis, which returns null until it has run.
        FNContext.getInstance().init(game);
        FNLifecycleBroadcast.getInstance().setFcmListener(new FNLifecycleBroadcast.FcmListener() {
            @Override
            public void onFcmFinished() {
                System.out.println("game: real-name verification finished");
            }
        });
        FNContext.getInstance().getAnalysis().onAntiAddict();
        // Robolectric records started activities rather than launching them, so the intent is read
        // back here.
        Intent started = shadowOf(game).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        System.out.println("showing: " + screen.getClass().getSimpleName());
    }
}
