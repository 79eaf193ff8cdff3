/*
 * Checks ListGeoNode.getIcon. While the picture loads, it returns a placeholder drawable chosen by
 * node type, a camera for a photo and a person for a video. Once the ready callback has run for
 * both items, it returns the node's own bitmap. A plain GeoNode with no picture gives no icon at
 * all.
 */
package com.evbevel.apps.ARviewerPlaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;

import com.evbevel.findfriendsar.R;
import com.evbevel.sdk.ARviewer.Types.GeoNode;
import com.evbevel.sdk.ARviewer.Types.Photo;
import com.evbevel.sdk.ARviewer.Types.Video;
import com.valnetec.ar.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ListGeoNodeTest {

    @Test
    public void iconIsAPlaceholderUntilThePictureIsLoaded() {
        Application app = Host.install();
        LibreGeoSocial.getInstance().setUrl("http://poi-server.example/");
        Photo photo = new Photo(1, 33.571, -7.63, 0.0, 0.0, "", "", "media/wifi.png");
        Video video = new Video(2, 33.571, -7.63, 0.0, 0.0, "", "", "media/banner1.png");
        // Each item's callback adds one, so 2 means both pictures have arrived.
        AtomicInteger ready = new AtomicInteger();
        ListGeoNode photoItem = new ListGeoNode(photo, ready::incrementAndGet);
        ListGeoNode videoItem = new ListGeoNode(video, ready::incrementAndGet);

        assertEquals(R.drawable.camera, shadowOf(photoItem.getIcon(app)).getCreatedFromResId());
        assertEquals(R.drawable.person, shadowOf(videoItem.getIcon(app)).getCreatedFromResId());
        // The pictures load in the background and report on the main looper, which waitFor keeps
        // running.
        Host.waitFor(() -> ready.get() == 2);

        Bitmap picture = photoItem.getIcon(app);
        // assertSame shows the icon is the very Bitmap stored on the photo.
        assertSame(photo.getBitmapPhoto(), picture);
        assertEquals(48, picture.getWidth());
        assertSame(video.getBitmapImageThumb(), videoItem.getIcon(app));
        assertEquals(2, ready.get());

        // A null callback is accepted, and a plain GeoNode gives a null icon.
        assertNull(new ListGeoNode(new GeoNode(3, 0.0, 0.0, 0.0, 0.0, "", ""), null).getIcon(app));
    }
}
