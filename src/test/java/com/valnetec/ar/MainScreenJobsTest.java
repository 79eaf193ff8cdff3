/*
 * Drives MainActivity through its screen-level jobs: the about and help pages, syncing texts and
 * lives, sharing, the login and logout icons, push registration and the codes list. Each test
 * stores a facebook id under USER, builds the activity with launch, then clicks views and checks
 * preferences, started intents, toasts, dialogs and the requests StandInServer reports. Work that
 * finishes later is awaited with Host.waitFor, which polls a condition, or with drain for
 * AsyncTask work. setUp takes the application from Host.install. tearDown puts Play Services
 * availability back to SUCCESS after withoutPlayServicesNothingIsRegistered changes it, so later
 * tests do not inherit that state.
 */
package com.valnetec.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnetec.ar.utils.Utils;
import com.valnetec.ar.views.MyTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * Preference key for the logged-in facebook id. launch writes it, and the logout tests expect
     * it to read back as null.
     */
    private static final String USER = "wifi_7dak_preferences_facebook_id";

    private Application app;

    @Before
    public void setUp() {
        app = Host.install();
    }

    @After
    public void tearDown() {
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
    }

    /**
     * The id is written before the activity is built, so onCreate already sees it. Calling launch
     * twice in one test builds a second activity over the same preferences, and the registration
     * test relies on that.
     */
    private MainActivity launch(String facebookId) {
        Utils.saveToSharedPreferences(app, USER, facebookId);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the HTML last passed to loadDataWithBaseURL on the about WebView. It returns "" when
     * the view is gone or nothing has loaded yet, so waitFor conditions can call contains without
     * a null check.
     */
    private static String page(MainActivity activity) {
        WebView about = (WebView) activity.findViewById(R.id.about);
        return about == null || shadowOf(about).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(about).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Returns the drawable resource the view's background was created from. Tests compare it with
     * px_violet for the selected button and px_gris for the other one.
     */
    private static int background(MainActivity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Waits until the background tasks queued so far (AsyncTask runs them one after another) are done. */
    private static void drain() {
        // A one-element array lets the anonymous task and the waitFor lambda share a flag they can
        // both change. onPostExecute sets it on the main thread only after doInBackground has
        // returned.
        boolean[] done = new boolean[1];
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done[0] = true;
            }
        }.execute();
        Host.waitFor(() -> done[0]);
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so a second call sees the
     * next start or null.
     */
    private static String startedActivity(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void aboutButtonsShowTheSyncedPagesAndBackReturnsToTheMap() {
        // Launches with no facebook id, so no login is needed to browse the pages.
        MainActivity activity = launch(null);

        activity.findViewById(R.id.wifi7dak).performClick();
        Host.waitFor(() -> page(activity).contains("Comment jouer"));
        // The clicked button turns violet and the other one grey. The help click below swaps the
        // two.
        assertEquals(R.drawable.px_violet, background(activity, R.id.wifi7dak));
        assertEquals(R.drawable.px_gris, background(activity, R.id.help));

        activity.findViewById(R.id.help).performClick();
        Host.waitFor(() -> page(activity).contains("vous fait trouver"));
        assertEquals(R.drawable.px_gris, background(activity, R.id.wifi7dak));
        assertEquals(R.drawable.px_violet, background(activity, R.id.help));
        // Keeps a reference to the help WebView before back removes it from the view tree, so its
        // last loaded data can still be read below.
        WebView help = (WebView) activity.findViewById(R.id.about);

        activity.onBackPressed();
        // The back press counts as done only when the home fragment both exists again and is
        // resumed.
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_tag_home") != null
                && activity.getSupportFragmentManager().findFragmentByTag("fragment_tag_home").isResumed());
        assertNull(activity.findViewById(R.id.about));
        // A page that left the screen no longer takes the synced texts.
        Utils.sendBroadcast(activity, new Intent("broadcast_synch_data").putExtra("broadcast_synch_data_about_app", "new")
                .putExtra("broadcast_synch_data_about_opp", "new"));
        // Idling the main looper delivers the broadcast before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
        // The detached WebView still shows the help text rather than "new".
        assertTrue(shadowOf(help).getLastLoadDataWithBaseURL().data.contains("vous fait trouver"));
        assertEquals(R.drawable.px_gris, background(activity, R.id.help));
        // Back from a page returns to the map instead of closing the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineTheAboutPageShowsTheStoredText() {
        // A null active network makes the device look offline, so the help page can only come from
        // the stored preference written below.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        Utils.saveToSharedPreferences(app, "wifi_7dak_preferences_about_app", "<p>stored text</p>");
        MainActivity activity = launch(null);

        activity.findViewById(R.id.help).performClick();
        Host.waitFor(() -> page(activity).contains("stored text"));
    }

    @Test
    public void syncStoresTheTextsAndLivesAndAnEndedOperationLogsOut() {
        // The server will answer the sync with an ended operation and this message. Launching with
        // an id starts the sync.
        StandInServer.setOperationActive(false, "Operation finie");
        MainActivity activity = launch("100001");

        // The dialog is the last step of the sync, so once it shows, the lives and the about text
        // are already stored.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("3", Utils.readFromSharedPreferences(app, "wifi_7dak_preferences_lives"));
        assertTrue(Utils.readFromSharedPreferences(app, "wifi_7dak_preferences_about_opp").contains("Comment jouer"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Operation finie", ((MyTextView) dialog.findViewById(R.id.message)).getText().toString());

        // Pressing OK logs out: it clears the id, starts LoginActivity and finishes.
        dialog.findViewById(R.id.ok).performClick();
        assertNull(Utils.readFromSharedPreferences(app, USER));
        assertEquals(LoginActivity.class.getName(), startedActivity(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareShowsTheServerMessageAndGivesALife() {
        MainActivity activity = launch("100001");

        activity.findViewById(R.id.share).performClick();
        Host.waitFor(() -> "Merci pour le partage, vous gagnez une vie.".equals(ShadowToast.getTextOfLatestToast()));
        // The sync test shows 100001 starting with 3 lives, so one share gives 3 + 1 = 4.
        assertEquals(Integer.valueOf(4), StandInServer.getLives("100001"));

        // For an id the server does not know, the server's own error text is shown as the toast.
        launch("999999").findViewById(R.id.share).performClick();
        Host.waitFor(() -> "Compte inconnu.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutLoginShareAndTheLeftIconOpenTheLoginScreen() {
        MainActivity activity = launch(null);
        // The right icon is the logout action, so it is hidden without a login.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.right).getVisibility());

        activity.findViewById(R.id.share).performClick();
        assertEquals(LoginActivity.class.getName(), startedActivity(activity));
        assertTrue(activity.isFinishing());

        // A second activity is needed because the first one is already finishing.
        MainActivity other = launch(null);
        other.findViewById(R.id.left).performClick();
        assertEquals(LoginActivity.class.getName(), startedActivity(other));
    }

    @Test
    public void loggedInTheLeftIconShowsTheAvatarAndTheRightIconLogsOut() {
        // A token is stored beside the id so the logout below can be checked to clear both.
        Utils.saveToSharedPreferences(app, "wifi_7dak_preferences_facebook_token", "token");
        MainActivity activity = launch("100001");
        View left = activity.findViewById(R.id.left);

        // Only the prefix of the avatar URL, built from the stored id, is checked.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((android.widget.ImageView) left)
                .startsWith("http://graph.facebook.com/100001/picture?type=square_"));
        left.performClick();
        // When logged in, the left icon starts no screen.
        assertNull(startedActivity(activity));

        activity.findViewById(R.id.right).performClick();
        assertNull(Utils.readFromSharedPreferences(app, USER));
        assertNull(Utils.readFromSharedPreferences(app, "wifi_7dak_preferences_facebook_token"));
        assertEquals(LoginActivity.class.getName(), startedActivity(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLoggedInDeviceRegistersForPushOncePerAppVersion() {
        launch("100001");
        // Waits for both a stored registration id and exactly one addDevice report.
        Host.waitFor(() -> Utils.getRegistrationId(app).length() > 0 && StandInServer.reports("addDevice").size() == 1);
        String token = Utils.getRegistrationId(app);
        List<String> saved = StandInServer.reports("saveToken");
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).contains("facebook_id=100001"));
        assertTrue(saved.get(0).contains("device_token=" + token));
        // The token is stored with the current app version, which getRegistrationId compares
        // against, as the last-but-one test shows.
        assertEquals(String.valueOf(Utils.getAppVersion(app)),
                Utils.readFromSharedPreferences(app, "wifi_7dak_preferencesgcm_token_version"));
        assertTrue(StandInServer.reports("addDevice").get(0).contains("token=" + token));

        // A second launch at the same app version must not register again. drain lets any queued
        // registration task finish before counting.
        launch("100001");
        drain();
        assertEquals(1, StandInServer.reports("saveToken").size());
        assertEquals(1, StandInServer.reports("addDevice").size());
    }

    @Test
    public void withoutPlayServicesNothingIsRegistered() {
        // SERVICE_MISSING shows the error dialog but keeps the activity open.
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_MISSING);
        MainActivity activity = launch("100001");

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        drain();
        // No registration id is stored and no token is sent.
        assertEquals("", Utils.getRegistrationId(app));
        assertTrue(StandInServer.reports("saveToken").isEmpty());

        // SERVICE_INVALID makes the activity finish at launch.
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_INVALID);
        assertTrue(launch("100001").isFinishing());
    }

    @Test
    public void aStoredRegistrationIdCountsOnlyForTheAppVersionItWasStoredWith() {
        // With nothing stored, the id reads as an empty string.
        assertEquals("", Utils.getRegistrationId(app));
        Utils.saveToSharedPreferences(app, "wifi_7dak_preferencesgcm_token", "reg-1");
        Utils.saveToSharedPreferences(app, "wifi_7dak_preferencesgcm_token_version",
                String.valueOf(Utils.getAppVersion(app)));
        assertEquals("reg-1", Utils.getRegistrationId(app));
        // Example: an id stored with version v reads back as "reg-1" while the app is at v. Stored
        // with v + 1, it reads as "".
        Utils.saveToSharedPreferences(app, "wifi_7dak_preferencesgcm_token_version",
                String.valueOf(Utils.getAppVersion(app) + 1));
        assertEquals("", Utils.getRegistrationId(app));
    }

    @Test
    public void theTitleTogglesTheCodesListAndBackOrAButtonClosesIt() {
        // With no stored codes, clicking the title leaves the list hidden.
        MainActivity empty = launch(null);
        View none = empty.findViewById(R.id.notifications_container);
        empty.findViewById(R.id.title_container).performClick();
        assertEquals(View.INVISIBLE, none.getVisibility());

        // Two codes are stored as one comma-separated value, which lets the list open.
        Utils.saveToSharedPreferences(app, "wifi_7dak_preferences_wifi_spots", "CODE1,CODE2");
        MainActivity activity = launch(null);
        View list = activity.findViewById(R.id.notifications_container);
        View title = activity.findViewById(R.id.title_container);

        title.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        title.performClick();
        assertEquals(View.INVISIBLE, list.getVisibility());

        // Back closes an open list without finishing the activity.
        title.performClick();
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertFalse(activity.isFinishing());

        // Tapping a page button closes an open list. The next title click opens it again, so the
        // toggle state was reset along with it.
        title.performClick();
        activity.findViewById(R.id.wifi7dak).performClick();
        assertEquals(View.INVISIBLE, list.getVisibility());
        title.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
