package com.evbevel.apps.ARviewerPlaces;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.evbevel.sdk.ARviewer.Types.ECUser;
import com.evbevel.sdk.ARviewer.Types.GeoNode;
import com.evbevel.sdk.ARviewer.Types.User;
import com.evbevel.sdk.ARviewer.Utils.Constants;
import com.evbevel.sdk.ARviewer.Utils.Utilities;
import com.valnetec.ar.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LibreGeoSocialTest {

    private static final String POI_LIST = "http://poi-server.example//json.php/POI/list";

    /**
     * Keeps null for a null node, so the check covers the list's length and order as well as the
     * ids.
     */
    private static List<Integer> ids(List<GeoNode> nodes) {
        List<Integer> ids = new ArrayList<Integer>();
        for (GeoNode node : nodes) {
            ids.add(node == null ? null : node.getId());
        }
        return ids;
    }

    @Test
    public void registerUserStoresTheUserAndReportsTheReply() {
        Host.install();
        LibreGeoSocial lgs = LibreGeoSocial.getInstance();
        lgs.setUrl("http://poi-server.example/");
        User user = new User("amina", "secret", "Amina Benali", "amina@example.com", 33.571, -7.63, 2.0, "MA");

        // The first registration succeeds. The reply is kept as "[code]: message" together with
        // the id the server returned.
        assertTrue(lgs.registerUser(user));
        assertEquals("[200]: user created", lgs.getLastMsgServer());
        assertEquals(Integer.valueOf(1), lgs.getLastId());

        // A reply with another code is a failure, and one without id gives -1.
        assertFalse(lgs.registerUser(user));
        assertEquals("[409]: username already exists", lgs.getLastMsgServer());
        assertEquals(Integer.valueOf(-1), lgs.getLastId());

        // A reply that is not JSON.
        lgs.setUrl("http://media.example/wifi.png?");
        assertFalse(lgs.registerUser(user));
        assertTrue(lgs.getLastMsgServer().startsWith("[500]: Error in json parsed"));
    }

    @Test
    public void layerNodesAreThePoisNearThePosition() {
        Host.install();
        LibreGeoSocial lgs = LibreGeoSocial.getInstance();
        lgs.setUrl(POI_LIST);

        ArrayList<GeoNode> nodes = lgs.getLayerNodes(33.5710, -7.6300);
        // The server returns four POIs for this position in id order. The first one carries its
        // icon URL in the video-thumbnail field.
        assertEquals(List.of(1, 2, 3, 4), ids(nodes));
        ECUser first = (ECUser) nodes.get(0);
        assertEquals("Derb Ghalef - Souk", first.getmName());
        assertEquals("http://media.example/wifi.png", first.getmVideo_thumb_url());
        // A tolerance of 1e-9 allows for rounding as the coordinates pass through JSON doubles.
        assertEquals(33.5710, first.getLatitude(), 1e-9);
        assertEquals(-7.6300, first.getLongitude(), 1e-9);

        // No position: the server answers code 400.
        assertTrue(lgs.getLayerNodes(null, null).isEmpty());

        // Cancelled while it waits to retry an unreachable server: no reply, no nodes.
        lgs.setUrl("http://offline.example/");
        // Setting the interrupt flag beforehand makes the retry wait end at once instead of
        // running out its delay. Thread.interrupted then shows the flag survived getLayerNodes,
        // and clearing it keeps later tests from starting interrupted.
        Thread.currentThread().interrupt();
        assertTrue(lgs.getLayerNodes(33.5710, -7.6300).isEmpty());
        assertTrue(Thread.interrupted());
    }

    @Test
    public void streamAndBitmapComeFromTheServer() throws Exception {
        Host.install();
        LibreGeoSocial lgs = LibreGeoSocial.getInstance();
        lgs.setUrl("http://poi-server.example/");

        // try-with-resources closes the stream. Its bytes must equal the file the server serves
        // from stubs/data.
        try (InputStream in = lgs.getStream("media/wifi.png")) {
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/media/wifi.png")), in.readAllBytes());
        }
        Bitmap bitmap = lgs.getBitmap("media/wifi.png");
        // 48 is the pixel width of that same file, so the stream was decoded.
        assertEquals(48, bitmap.getWidth());

        // After resetUser there is no user to place, so setUserPosition returns false.
        lgs.resetUser();
        assertFalse(lgs.setUserPosition(33.571, -7.63, 0.0));
    }

    @Test
    public void accessPointCodeCostsALifeOfTheFacebookUser() {
        Application app = Host.install();

        // User 100001 has 3 lives before this call. Getting the code costs one, and the remaining
        // 2 are both stored on the device and counted by the server.
        assertEquals("DG-4821", LibreGeoSocial.verifyAccessPoint(app, "100001", "1"));
        assertEquals("2", Utilities.readFromSharedPreferences(app, Constants.SHARED_PREFERENCES_LIVES));
        assertEquals(Integer.valueOf(2), StandInServer.getLives("100001"));

        // No code for this POI: null, no life taken.
        assertNull(LibreGeoSocial.verifyAccessPoint(app, "100001", "2"));
        assertEquals(Integer.valueOf(2), StandInServer.getLives("100001"));

        // Refused: the message, and the lives the reply carries are stored all the same.
        assertEquals("Erreur : Vous n'avez plus de vies. Partagez pour en gagner une.",
                LibreGeoSocial.verifyAccessPoint(app, "100002", "1"));
        assertEquals("0", Utilities.readFromSharedPreferences(app, Constants.SHARED_PREFERENCES_LIVES));
    }

    @Test
    public void accessPointCodeWithoutFacebookUser() {
        Application app = Host.install();

        // Without a Facebook id no life is involved. POI 1 gives its code, POI 2 has none, an
        // unknown POI gives the server's error text, and the lives preference is never written.
        assertEquals("DG-4821", LibreGeoSocial.verifyAccessPoint(app, "1"));
        assertNull(LibreGeoSocial.verifyAccessPoint(app, "2"));
        assertEquals("Erreur : Point d'acces inconnu.", LibreGeoSocial.verifyAccessPoint(app, "99"));
        assertNull(Utilities.readFromSharedPreferences(app, Constants.SHARED_PREFERENCES_LIVES));
    }

    @Test
    public void sharingGivesALife() {
        Application app = Host.install();

        // User 100001 goes from 3 to 4 lives, and the new count is saved on the device.
        assertEquals("Merci pour le partage, vous gagnez une vie.", LibreGeoSocial.shareOnFacebook(app, "100001"));
        assertEquals("4", Utilities.readFromSharedPreferences(app, Constants.SHARED_PREFERENCES_LIVES));

        // Refused: the server's message without prefix, the stored lives kept.
        assertEquals("Compte inconnu.", LibreGeoSocial.shareOnFacebook(app, "999999"));
        assertEquals("4", Utilities.readFromSharedPreferences(app, Constants.SHARED_PREFERENCES_LIVES));
    }

    @Test
    public void nodesArrayReadsTheFlatAndNestedForms() {
        // The first element uses flat fields. The second nests its coordinates under "position"
        // and has no name, icon or altitude. The third has no id.
        ArrayList<GeoNode> nodes = LibreGeoSocial.parseNodesArray("["
                + "{\"id\":7,\"name\":\"Flat\",\"description\":\"d\",\"icone\":\"i.png\",\"latitude\":1.5,\"longitude\":2.5,\"altitude\":3},"
                + "{\"id\":8,\"rank\":\"3/10\",\"radius\":30,\"position\":{\"latitude\":4.5,\"longitude\":5.5,\"since\":\"x\"},"
                + "\"uploader\":{\"username\":\"u\",\"id\":9}},"
                + "{\"name\":\"no id\"}]");

        // An element without an id still becomes a node, whose id is null.
        assertEquals(Arrays.asList(7, 8, null), ids(nodes));
        ECUser flat = (ECUser) nodes.get(0);
        assertEquals("Flat", flat.getmName());
        assertEquals("i.png", flat.getmVideo_thumb_url());
        assertEquals(1.5, flat.getLatitude(), 0);
        assertEquals(2.5, flat.getLongitude(), 0);
        assertEquals(3.0, flat.getAltitude(), 0);
        ECUser nested = (ECUser) nodes.get(1);
        assertNull(nested.getmName());
        // Missing fields fall back in different ways: the name stays null, the icon becomes "" and
        // the altitude becomes -10000.
        assertEquals("", nested.getmVideo_thumb_url());
        assertEquals(4.5, nested.getLatitude(), 0);
        assertEquals(5.5, nested.getLongitude(), 0);
        assertEquals(-10000.0, nested.getAltitude(), 0);

        // A JSON object instead of an array gives null, not an empty list.
        assertNull(LibreGeoSocial.parseNodesArray("{\"code\":200}"));
    }
}
