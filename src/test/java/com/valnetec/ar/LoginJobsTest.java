package com.valnetec.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.valnetec.ar.beans.User;
import com.valnetec.ar.callbacks.OnFacebookUserInfosChanged;
import com.valnetec.ar.utils.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Preference key of the stored Facebook id. When it is set, LoginActivity treats the user as
     * logged in.
     */
    private static final String ID_KEY = "wifi_7dak_preferences_facebook_id";

    /**
     * Static so the helper methods can record controllers. tearDown empties it after each test.
     */
    private static final List<ActivityController<LoginActivity>> STARTED = new ArrayList<>();

    private Context app;

    @Before
    public void setUp() {
        app = Host.install();
        // Clears any Facebook session a previous test left active, since the active session is
        // held in a static.
        Session.setActiveSession(null);
    }

    @After
    public void tearDown() {
        // Closed screens no longer receive the sign-in broadcast.
        for (ActivityController<LoginActivity> controller : STARTED) {
            // Pause, stop and destroy follow the order of the activity lifecycle.
            controller.pause().stop().destroy();
        }
        STARTED.clear();
    }

    @Test
    public void storedLoginGoesStraightOnToMain() {
        // Saved before start() so the LoadingTask finds it.
        Utils.saveToSharedPreferences(app, ID_KEY, "100001");
        LoginActivity login = start();

        // With an id stored, both buttons are hidden at once.
        assertEquals(View.GONE, login.findViewById(R.id.facebook).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.skip_authentication).getVisibility());
        // The screen finishes only after background work, so waitFor is used instead of an
        // immediate check.
        Host.waitFor(login::isFinishing);
        assertMainStarted(login);
    }

    @Test
    public void skipOpensMainAndTheNextStartShowsTheLoginAgain() {
        LoginActivity login = start();
        // Skip opens MainActivity at once, with no wait, and writes no id.
        login.findViewById(R.id.skip_authentication).performClick();

        assertMainStarted(login);
        assertNull(Utils.readFromSharedPreferences(app, ID_KEY));
        LoginActivity next = start();
        assertEquals(View.VISIBLE, next.findViewById(R.id.facebook).getVisibility());
        assertEquals(View.VISIBLE, next.findViewById(R.id.skip_authentication).getVisibility());
        // idleFor moves the simulated clock 2 s ahead, which is when the skip message appears. The
        // screen stays because no id is stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, next.findViewById(R.id.skip_message).getVisibility());
        assertFalse(next.isFinishing());
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    @Test
    public void knownAccountConfirmedIsStoredAndOpensMain() throws Exception {
        LoginActivity login = start();
        // The server knows id 100001, so a confirmation dialog naming the user appears.
        Dialog dialog = signIn(login, "{\"id\":\"100001\",\"first_name\":\"Amina\",\"last_name\":\"Benali\",\"email\":\"amina@example.com\",\"gender\":\"female\"}");

        assertTrue(text(dialog, R.id.message).contains("Amina Benali"));
        // Confirming stores the id, the full name and a non-empty session token, then opens
        // MainActivity.
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("100001", Utils.readFromSharedPreferences(app, ID_KEY));
        assertEquals("Amina Benali", Utils.readFromSharedPreferences(app, "wifi_7dak_preferences_facebook_full_name"));
        assertTrue(Utils.readFromSharedPreferences(app, "wifi_7dak_preferences_facebook_token").length() > 0);
        assertMainStarted(login);
    }

    @Test
    public void knownAccountCancelledClosesTheSession() throws Exception {
        LoginActivity login = start();
        Dialog dialog = signIn(login, "{\"id\":\"100001\",\"first_name\":\"Amina\",\"last_name\":\"Benali\"}");

        dialog.findViewById(R.id.cancel).performClick();
        // idle runs the close and toast that were posted before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(Session.getActiveSession().getState().isClosed());
        // The toast is the resource string with its placeholder replaced by "Facebook".
        assertEquals(login.getString(R.string.use_another_account_to_authenticate_text).replace("+_socialNetwork_+", "Facebook"),
                ShadowToast.getTextOfLatestToast());
        assertNull(Utils.readFromSharedPreferences(app, ID_KEY));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void newAccountWithFacebookEmailSignsUp() throws Exception {
        LoginActivity login = start();
        // The server does not know id 200001, so a sign-up dialog opens, filled in with the full
        // name and email from Facebook.
        Dialog dialog = signIn(login, "{\"id\":\"200001\",\"first_name\":\"Sara\",\"last_name\":\"Idrissi\",\"email\":\"sara@example.com\",\"gender\":\"female\"}");

        assertEquals("Sara Idrissi", text(dialog, R.id.fullname));
        assertEquals("sara@example.com", text(dialog, R.id.email));
        dialog.findViewById(R.id.confirm).performClick();
        Host.waitFor(login::isFinishing);
        // A new account starts with 3 lives on the server.
        assertEquals(Integer.valueOf(3), StandInServer.getLives("200001"));
        assertEquals("200001", Utils.readFromSharedPreferences(app, ID_KEY));
        assertMainStarted(login);
    }

    @Test
    public void newAccountWithoutEmailTakesOnlyAValidOne() throws Exception {
        LoginActivity login = start();
        Dialog dialog = signIn(login, "{\"id\":\"200002\",\"first_name\":\"Omar\",\"last_name\":\"Tazi\"}");
        EditText email = (EditText) dialog.findViewById(R.id.email);

        assertEquals("", email.getText().toString());
        // The empty string, a missing domain, a domain without a dot and a space in the local part
        // are all refused, and the dialog stays open for each.
        for (String bad : new String[] { "", "omar@", "omar@tazi", "omar tazi@example.com" }) {
            email.setText(bad);
            dialog.findViewById(R.id.confirm).performClick();
            assertTrue(bad, dialog.isShowing());
        }
        // A subdomain under a two-letter top-level domain is accepted, the dialog closes and
        // sign-up goes ahead.
        email.setText("omar.tazi@mail.example.ma");
        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(dialog.isShowing());
        Host.waitFor(login::isFinishing);
        assertEquals(Integer.valueOf(3), StandInServer.getLives("200002"));
        assertMainStarted(login);
    }

    @Test
    public void offlineSignInAndSignUpShowTheConnectivityToast() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept to restore connectivity later. Setting it to null makes the manager report no
        // active network.
        NetworkInfo online = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        String expected = app.getString(R.string.unavailable_internet_connectivity);
        network.setActiveNetworkInfo(null);
        // Offline sign-in: the wait ends once the connectivity toast is showing and the latest
        // dialog has been dismissed.
        click(start(), "{\"id\":\"200003\",\"first_name\":\"Ali\",\"last_name\":\"Fassi\"}");
        Host.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());

        // Reset so the toast from the first attempt cannot satisfy the second wait.
        ShadowToast.reset();
        network.setActiveNetworkInfo(online);
        LoginActivity login = start();
        Dialog dialog = signIn(login, "{\"id\":\"200003\",\"first_name\":\"Ali\",\"last_name\":\"Fassi\",\"email\":\"ali@example.com\"}");
        // Going offline only after the sign-up dialog is up tests the confirm step itself. No
        // account is created, nothing is stored and the screen does not finish.
        network.setActiveNetworkInfo(null);
        dialog.findViewById(R.id.confirm).performClick();
        Host.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(StandInServer.getLives("200003"));
        assertNull(Utils.readFromSharedPreferences(app, ID_KEY));
        assertFalse(login.isFinishing());
    }

    @Test
    public void aUserFetchedAgainBeforeThePublishPermissionIsSentOnce() throws Exception {
        // A bare Activity is enough, since only OnFacebookUserInfosChanged and the local broadcast
        // are under test.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] sent = { 0 };
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Counts broadcasts sent with the facebook_authorization_callback action.
                sent[0]++;
            }
        }, new IntentFilter("facebook_authorization_callback"));
        Session session = new Session();
        Session.setActiveSession(session);
        OnFacebookUserInfosChanged callback = new OnFacebookUserInfosChanged(activity);
        GraphUser user = new GraphUser(new JSONObject("{\"id\":\"100001\",\"first_name\":\"Amina\"}"));

        // The same user fetched twice before the publish permission is granted must still give
        // exactly one broadcast once the session is opened and permissions are requested.
        callback.onUserInfoFetched(user);
        callback.onUserInfoFetched(user);
        session.openForRead(null, null);
        session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, Arrays.asList("publish_actions")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sent[0]);
    }

    @Test
    public void parseFacebookUserReadsTheGraphFields() throws Exception {
        assertNull(User.parseFacebookUser(null));
        User user = User.parseFacebookUser(new JSONObject("{\"id\":\"7\",\"first_name\":\"A\",\"last_name\":\"B\",\"name\":\"A B\",\"email\":\"a@b.ma\",\"gender\":\"male\"}"));
        // The six fields are joined with spaces, so one assertion checks them all.
        assertEquals("7 A B A B a@b.ma male", user.getFacebookID() + " " + user.getFirstname() + " " + user.getLastname()
                + " " + user.getFullName() + " " + user.getEmail() + " " + user.getSexe());
        // An empty object still gives a User, with a null email and sexe.
        User empty = User.parseFacebookUser(new JSONObject("{}"));
        assertNull(empty.getEmail());
        assertNull(empty.getSexe());
    }

    private static LoginActivity start() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        STARTED.add(controller);
        LoginActivity login = controller.get();
        // The LoadingTask runs on the serial executor: once a later task ran, its answer is posted.
        boolean[] done = { false };
        // Without this wait, a test could check the screen before the LoadingTask has decided
        // whether to move on.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        Host.waitFor(() -> done[0]);
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    private static void click(LoginActivity login, String user) throws Exception {
        LoginButton button = (LoginButton) login.findViewById(R.id.facebook);
        // setSignInUser fixes which Graph user the button signs in as; performClick then starts
        // the sign-in.
        button.setSignInUser(new GraphUser(new JSONObject(user)));
        button.performClick();
    }

    private static Dialog signIn(LoginActivity login, String user) throws Exception {
        click(login, user);
        // The dialog counts as ready only once its layout has an avatar view, which both the
        // confirmation and the sign-up dialogs have.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.avatar) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void assertMainStarted(LoginActivity login) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // checked only once.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
