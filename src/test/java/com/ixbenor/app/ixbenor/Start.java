package com.ixbenor.app.ixbenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import helper.SharedResources;
import stubserver.ConferenceServer;

/**
 * The start (the host's part only): runs the launcher against the stub server, follows each screen
 * the app opens and prints it with its visible text, ending on the first that waits for the user.
 * Not a test; run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ConferenceServer server = ConferenceServer.start();
        SharedResources.masterServerUrl = server.url();
        SharedResources.avatarBaseUrl = server.url() + "avatar/initials/svg?seed=";

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartupSplashActivity.class);
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println(screen.getSimpleName() + ": " + text(activity.getWindow().getDecorView()).trim());

            // Timers and downloads run while the clock moves; a screen that opens nothing in 5 s waits.
            intent = null;
            for (long end = System.currentTimeMillis() + 5000; intent == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (intent != null && intent.getComponent() == null)
                    intent = null; // a system request (e.g. a permission), not one of the app's screens
            }
        }
        server.stop();
    }

    private static String text(View view) {
        if (!view.isShown())
            return "";
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            return " [" + (textView.getText().length() > 0 ? textView.getText() : textView.getHint()) + "]";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(text(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }
}
