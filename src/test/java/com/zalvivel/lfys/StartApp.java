package com.zalvivel.lfys;

import static com.zalvivel.lfys.AppHarness.*;

import android.app.Activity;
import android.content.Intent;

import com.zalvivel.lfys.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lfserver.StubServer;

/**
 * The README's start command (not part of the test suite): starts the server replacement, launches the
 * launcher activity under Robolectric with the permissions a user would grant, and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        StubServer server = startServer();
        try {
            grantStartPermissions();
            LaunchActivity launch = launch(LaunchActivity.class);
            idleFor(1500);
            Intent next = nextStarted(launch);
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("Screen reached: " + type.getSimpleName());
            for (String text : texts(screen.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        } finally {
            server.stop();
        }
    }
}
