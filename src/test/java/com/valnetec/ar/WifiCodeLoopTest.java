/*
 * Runs the code-unlock flow from end to end. A simulated GPS fix reaches LocationService. Pressing
 * AR in MainActivity then starts the viewer with a GenericLayer of nodes serialized under "LAYER".
 * Tapping a node in ViewerActivity opens a dialog whose code, lives and message fields are checked
 * against StandInServer and the stored preferences. mainController is kept so a test can pause and
 * stop MainActivity while the viewer runs, then restart it to check the badge and the codes list.
 */
package com.valnetec.ar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evbevel.apps.ARviewerPlaces.LibreGeoSocial;
import com.evbevel.sdk.ARviewer.Types.GenericLayer;
import com.evbevel.sdk.ARviewer.Types.GeoNode;
import com.valnetec.ar.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.arviewer.ViewerActivity;
import standin.server.StandInServer;

/** The main loop: AR button, viewer, code dialog, codes list. */
@RunWith(RobolectricTestRunner.class)
public class WifiCodeLoopTest {

    /**
     * The dialog views come from the com.evbevel.findfriendsar R class, not the app's own R.
     */
    private static final int DIALOG_CODE = com.evbevel.findfriendsar.R.id.code;
    private static final int DIALOG_LIVES = com.evbevel.findfriendsar.R.id.lives;
    private static final int DIALOG_MESSAGE = com.evbevel.findfriendsar.R.id.message;

    private Application app;
    /**
     * Set by main(); each call replaces it. openViewer and the restart step drive its lifecycle.
     */
    private ActivityController<MainActivity> mainController;
    /**
     * Starts at zero in each test, because JUnit creates a new instance per test.
     */
    private long elapsedNanos;

    @Before
    public void setUp() {
        app = Host.install();
        // Creates LocationService so it exists when moveTo simulates locations.
        Robolectric.buildService(LocationService.class).create();
    }

    private void logIn(String facebookId) {
        Utils.saveToSharedPreferences(app, "wifi_7dak_preferences_facebook_id", facebookId);
    }

    private MainActivity main() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        return mainController.get();
    }

    private void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Past the service's minimum interval between two updates.
        location.setElapsedRealtimeNanos(elapsedNanos += 20_000_000_000L);
        // Each call adds 20 s, so the first fix is stamped 20 s and the second 40 s. Idling then
        // runs the callbacks that the simulated fix posted.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps AR in Derb Ghalef and returns the intent the viewer is started with. */
    private Intent pressAr(MainActivity main) {
        moveTo(33.5710, -7.6300);
        main.findViewById(R.id.ar).performClick();
        Intent[] started = new Intent[1];
        // Assigning inside the lambda keeps the found intent, because getNextStartedActivity
        // removes it from the queue. The poll waits because the viewer starts after the nodes
        // load, not during the click.
        Host.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals("com.evbevel.apps.ARviewer.VIEWER", started[0].getAction());
        return started[0];
    }

    private static int[] ids(Intent viewerIntent) {
        // Lists the node ids in layer order, which the tests compare against the expected
        // nearest-first order.
        return ((GenericLayer) viewerIntent.getSerializableExtra("LAYER")).getNodes().stream()
                .mapToInt(GeoNode::getId).toArray();
    }

    private ViewerActivity openViewer() {
        Intent intent = pressAr(main());
        // Pauses and stops the main screen, as if it went behind the viewer.
        mainController.pause().stop();
        return Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
    }

    /** Taps the access point in the viewer's list and waits for its code dialog to be filled in. */
    private static Dialog tap(ViewerActivity viewer, int poiId) {
        // The viewer's list is the first child of its content root.
        ListView list = (ListView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        int position = 0;
        // Finds the list position by scanning the layer's nodes in the same order. If the id is
        // absent, get throws IndexOutOfBoundsException.
        while (((GeoNode) ((GenericLayer) viewer.getIntent().getSerializableExtra("LAYER")).getNodes().get(position))
                .getId() != poiId) {
            position++;
        }
        shadowOf(list).performItemClick(position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View loading = dialog.findViewById(com.evbevel.findfriendsar.R.id.loading_layout);
        // The loading layout turns GONE once the dialog has been filled in.
        Host.waitFor(() -> loading.getVisibility() == View.GONE);
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedInUserUnlocksACodeInTheViewerAndCopiesItFromTheList() {
        logIn("100001");
        MainActivity main = main();
        Intent intent = pressAr(main);
        // Nearest first from the position sent.
        assertArrayEquals(new int[] { 1, 2, 4, 3 }, ids(intent));
        // All four nodes were also cached in preferences for offline use.
        assertEquals(4, Utils.readGeoNodesFromSharedPreferences(app).size());
        mainController.pause().stop();

        Dialog dialog = tap(Robolectric.buildActivity(ViewerActivity.class, intent).setup().get(), 1);
        assertEquals("DG-4821", text(dialog, DIALOG_CODE));
        // Unlocking costs one life: 3 becomes 2, and the dialog and the server agree.
        assertEquals("2", text(dialog, DIALOG_LIVES));
        assertEquals(Integer.valueOf(2), StandInServer.getLives("100001"));
        dialog.findViewById(com.evbevel.findfriendsar.R.id.close).performClick();

        // Restarting and resuming the main screen lets it show the one unlocked code in the badge.
        mainController.restart().resume();
        TextView badge = (TextView) ((ViewGroup) main.findViewById(R.id.badge_holder)).getChildAt(0);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        View codes = main.findViewById(R.id.notifications_container);
        main.findViewById(R.id.title_container).performClick();
        assertEquals(View.VISIBLE, codes.getVisibility());
        ListView list = (ListView) main.findViewById(R.id.notifications);
        // Builds the first row through the adapter and taps its copy button, which puts the code
        // on the clipboard.
        list.getAdapter().getView(0, null, list).findViewById(R.id.copy).performClick();
        assertEquals("DG-4821", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        main.findViewById(R.id.title_container).performClick();
        assertEquals(View.INVISIBLE, codes.getVisibility());
        main.findViewById(R.id.title_container).performClick();
        main.onBackPressed();
        assertEquals(View.INVISIBLE, codes.getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    public void arButtonNeedsAPositionInsideAZone() {
        MainActivity main = main();
        moveTo(0, 0);
        main.findViewById(R.id.ar).performClick();
        assertEquals(main.getString(R.string.unavailable_position), ShadowToast.getTextOfLatestToast());
        moveTo(33.5740, -7.6300);
        main.findViewById(R.id.ar).performClick();
        assertEquals(main.getString(R.string.unable_to_use_ar_outside_game_area), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // Neither refusal starts the viewer.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void offlineTheStoredAccessPointsOpenTheViewer() {
        // Caches one node with id 42. Offline, the layer holds only that cached node.
        Utils.saveGeoNodesToSharedPreferences(app,
                LibreGeoSocial.parseNodesArray("[{\"id\":42,\"name\":\"Cache\",\"latitude\":33.571,\"longitude\":-7.63}]"));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertArrayEquals(new int[] { 42 }, ids(pressAr(main())));
    }

    @Test
    public void withoutLoginTheDeviceCodeIsShownAndStoredOnce() {
        // No logIn here, so the viewer runs without a facebook id.
        ViewerActivity viewer = openViewer();

        assertEquals("MA-1377", text(tap(viewer, 3), DIALOG_CODE));
        // Tapping the same node twice shows the same code, and it is stored only once.
        assertEquals("MA-1377", text(tap(viewer, 3), DIALOG_CODE));
        assertArrayEquals(new String[] { "MA-1377" }, Utils.getUnlockedCodes(app));
    }

    @Test
    public void withNoLivesSharingGivesALifeBack() {
        logIn("100002");
        // The code is withheld for 100002, which has no lives. Sharing from the dialog brings the
        // server and the local preference to 1, yet no code is unlocked.
        Dialog dialog = tap(openViewer(), 1);
        assertEquals(app.getString(com.evbevel.findfriendsar.R.string.cant_display_code_message), text(dialog, DIALOG_MESSAGE));

        dialog.findViewById(com.evbevel.findfriendsar.R.id.facebook).performClick();
        Host.waitFor(() -> !text(dialog, DIALOG_MESSAGE)
                .equals(app.getString(com.evbevel.findfriendsar.R.string.cant_display_code_message)));
        assertEquals(Integer.valueOf(1), StandInServer.getLives("100002"));
        assertEquals("1", Utils.readFromSharedPreferences(app, "wifi_7dak_preferences_lives"));
        assertNull(Utils.getUnlockedCodes(app));
    }

    @Test
    public void accessPointWithoutCodeAndServerRefusalShowTheirMessages() {
        logIn("100001");
        ViewerActivity viewer = openViewer();

        // Node 2 has no code, so the tap shows no_code_for_poi and leaves the lives at 3.
        Dialog dialog = tap(viewer, 2);
        assertEquals(app.getString(com.evbevel.findfriendsar.R.string.no_code_for_poi), text(dialog, DIALOG_MESSAGE));
        assertEquals(Integer.valueOf(3), StandInServer.getLives("100001"));

        // With the server at 0 lives, its refusal text and 0 lives are shown, and nothing is
        // stored.
        StandInServer.setLives("100001", 0);
        dialog = tap(viewer, 1);
        assertEquals("Vous n'avez plus de vies. Partagez pour en gagner une.", text(dialog, DIALOG_MESSAGE));
        assertEquals("0", text(dialog, DIALOG_LIVES));
        assertNull(Utils.getUnlockedCodes(app));
    }
}
