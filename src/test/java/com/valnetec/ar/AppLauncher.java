/*
 * Runs one app launch through Robolectric. It sets up LoginActivity, starts the LocationService it
 * asked for if any, and lets queued main-looper work run. If a next activity was started, it
 * follows it into MainActivity. Finally it walks the visible view tree and prints each non-empty
 * text with its view class.
 */
package com.valnetec.ar;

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

/**
 * The start command's host: launches the app as the Android system would (the launcher activity,
 * the service it starts, the activity it goes on to) against the stand-in server, and prints the
 * screen reached with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        Host.install();
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Robolectric only records services that are started, so the service is built and started
        // here from that recorded intent.
        Intent service = shadowOf(activity).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(LocationService.class, service).create().startCommand(0, 0);
        }
        // The condition is already true, so this idles the main looper once and delivers what
        // background work has posted so far.
        Host.waitFor(() -> true);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // An intent without a component is not followed. Whatever class the intent names, the next
        // screen is always built as MainActivity.
        if (next != null && next.getComponent() != null) {
            activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            Host.waitFor(() -> true);
        }
        StringBuilder screen = new StringBuilder("Screen: " + activity.getClass().getSimpleName() + "\n");
        printTexts(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
    }

    private static void printTexts(View view, StringBuilder screen) {
        // A view that is invisible or gone is skipped along with all its children, so only what a
        // user would see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button extend TextView, so their texts are printed too, labelled with the
        // concrete class name.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append("  [").append(view.getClass().getSimpleName()).append("] ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
