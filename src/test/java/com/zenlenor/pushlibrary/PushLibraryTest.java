/*
 * Drives the push library's screens and web code under Robolectric against StandInServer: the
 * interstitial ad, the banner pager and video dialog from Utils.initAds, the push and upgrade
 * popups, the banner and video parsers, and WSTask with CacheManager. Delayed work on the main
 * looper only runs when idle() moves its clock, so timings are exact. Host.waitFor holds a test
 * until work done off the main thread shows, mostly as requests StandInServer records per service
 * name. setUp builds the caller activity and counts ACTION_TEST local broadcasts for each test.
 */
package com.zenlenor.pushlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.ar.Host;
import com.zenlenor.pushlibrary.beans.AdvancedPushData;
import com.zenlenor.pushlibrary.beans.Banner;
import com.zenlenor.pushlibrary.beans.Video;
import com.zenlenor.pushlibrary.utils.NetworkJobCallBack;
import com.zenlenor.pushlibrary.utils.Utils;
import com.zenlenor.pushlibrary.ws.CacheManager;
import com.zenlenor.pushlibrary.ws.WSTask;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushLibraryTest {

    /**
     * Plain activity that starts the screens under test, so its next started intent is the one
     * they are built from.
     */
    private Activity caller;
    /**
     * Count of ACTION_TEST local broadcasts since setUp; the upgrade popup tests read it to see
     * how many closes were announced.
     */
    private int broadcasts;

    @Before
    public void setUp() {
        Host.install();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered before any test code runs, so no ACTION_TEST broadcast can be missed.
        LocalBroadcastManager.getInstance(caller).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts++;
            }
        }, new IntentFilter("ACTION_TEST"));
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task due by then; idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The class or the data of the next activity started. */
    private static String started(Activity activity) {
        // getNextStartedActivity also removes the intent it returns, so a second call for the same
        // start gives null; the upgrade test relies on this after pausing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // An intent with data gives its data string (a URL or scheme), else its component's class
        // name, e.g. android.app.Activity for the interstitial's next screen.
        return next == null ? null : next.getData() == null ? next.getComponent().getClassName() : next.getDataString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ActivityController<InterstitialActivity> interstitial() {
        // Lets Utils.startInterstitial start the screen from caller, then builds
        // InterstitialActivity from that very intent, so the extras it reads (next class Activity,
        // key KEY) are the real ones; setup() takes it to resumed.
        Utils.startInterstitial(caller, Activity.class, "KEY");
        return Robolectric.buildActivity(InterstitialActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
    }

    @Test
    public void interstitialShowsTheAdThenOpensTheNextActivity() {
        // The first showing is expected to start the next activity at once, while the ad image
        // still loads in the background.
        InterstitialActivity first = interstitial().get();
        assertEquals(Activity.class.getName(), started(first));
        Host.waitFor(() -> ((ImageView) first.findViewById(R.id.pub_imageView)).getDrawable() != null);

        InterstitialActivity cached = interstitial().get();
        // Once the image is loaded, a showing waits 5000 ms: nothing is started at 4900 ms, and
        // the next 100 ms reach the delay, start the next activity and finish the interstitial.
        idle(4900);
        assertNull(started(cached));
        idle(100);
        assertEquals(Activity.class.getName(), started(cached));
        assertTrue(cached.isFinishing());

        // Turned while the ad shows: the screen is rebuilt and still moves on.
        ActivityController<InterstitialActivity> turned = interstitial().recreate();
        idle(5000);
        assertEquals(Activity.class.getName(), started(turned.get()));
    }

    private static FragmentActivity showAds(boolean video, String zone, String... zones) {
        // The banners go into a FrameLayout with a fixed id so the fragment can later be found and
        // removed by that id.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        container.setId(0x7e000001);
        host.setContentView(container);
        Utils.initAds(host, container.getId(), "KEY", zones, zone, true, video);
        // Waits until StandInServer holds exactly one backPub request before the test reads the
        // pager; a second showAds in the same test needs StandInServer.reset first.
        Host.waitFor(() -> StandInServer.reports("backPub").size() == 1);
        return host;
    }

    private static Intent tap(FragmentActivity host, int position) {
        ViewPager pager = host.findViewById(R.id.bannerViewpager);
        // Shows the page without animation; idle(0) then lets the pager lay out its children.
        pager.setCurrentItem(position, false);
        idle(0);
        int clicks = StandInServer.reports("pubClic").size();
        // The pager keeps several pages as children and their order need not match page order, so
        // the child whose left edge is position times the width is the shown one, e.g. position 2
        // with width w is the child at 2w.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                pager.getChildAt(i).findViewById(R.id.bannerimage).performClick();
            }
        }
        // Waits for one more pubClic request, then gives the intent the tap started, or null when
        // it started none.
        Host.waitFor(() -> StandInServer.reports("pubClic").size() == clicks + 1);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void bannersShowTurnReportTheViewAndTheVideoOnce() {
        FragmentActivity host = showAds(true, "home", "home", "map");
        ViewPager pager = host.findViewById(R.id.bannerViewpager);
        // Two zones are asked with home shown, and the pager is expected to hold three banners.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(StandInServer.reports("backPub").get(0).endsWith("zone=home"));
        for (int turn = 1; turn <= 3; turn++) {
            idle(10000);
            // Every 10 s the pager moves one page and wraps, so turns 1, 2 and 3 give pages 1, 2
            // and 0.
            assertEquals(turn % 3, pager.getCurrentItem());
        }
        // The video flag makes a dialog show; after its close button and a
        // connection_state_changed broadcast, the latest dialog is still the same one, now hidden,
        // so the video is not shown again.
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        video.findViewById(R.id.close).performClick();
        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("connection_state_changed"));
        idle(0);
        assertTrue(ShadowDialog.getLatestDialog() == video && !video.isShowing());

        // Page 0 of home is banner1.png, whose tap opens its web offer and reports the zone and
        // the image name.
        assertEquals("http://www.example.com/offre", tap(host, 0).getDataString());
        assertTrue(StandInServer.reports("pubClic").get(0).matches(".*zone=home.*&image=banner1.png"));

        // Once the banners leave the screen, they stop turning.
        host.getSupportFragmentManager().beginTransaction()
                .remove(host.getSupportFragmentManager().findFragmentById(0x7e000001)).commit();
        // executePendingTransactions makes the removal happen now, so the 10 s that follow would
        // move the pager if its timer still ran.
        host.getSupportFragmentManager().executePendingTransactions();
        int page = pager.getCurrentItem();
        idle(10000);
        assertEquals(page, pager.getCurrentItem());
    }

    @Test
    public void aBannerTapActsByItsType() {
        FragmentActivity home = showAds(false, "home", "home");
        // In home, page 1 opens a YouTube link and page 2 starts nothing but shows a dialog whose
        // image is then loaded.
        assertEquals("vnd.youtube://VIDEO0001", tap(home, 1).getDataString());
        assertNull(tap(home, 2));
        ImageView ad = ShadowDialog.getLatestDialog().findViewById(R.id.adImage);
        Host.waitFor(() -> ad.getDrawable() != null);

        // reset clears the recorded requests, so the next showAds again waits for exactly one
        // backPub request.
        StandInServer.reset();
        FragmentActivity map = showAds(false, "map", "map");
        // In map, page 0 opens the store, page 1 an SMS to 600000000 whose body is WIFI, and page
        // 2 starts nothing.
        assertEquals("market://details?id=com.example.jeu", tap(map, 0).getDataString());
        Intent sms = tap(map, 1);
        assertEquals("smsto:600000000", sms.getDataString());
        assertEquals("WIFI", sms.getStringExtra("sms_body"));
        assertNull(tap(map, 2));
    }

    private static AdvancedPushData.PushButton button(String lien, String type, String position) {
        AdvancedPushData.PushButton button = new AdvancedPushData.PushButton();
        button.setLien(lien);
        button.setType(type);
        button.setPosition(position);
        return button;
    }

    private PushPopupActivity pushPopup(String lien, String type, String position) {
        // Builds PushPopupActivity from an intent carrying a full AdvancedPushData under the
        // AdvancedPushData extra; only the positive button varies, as the negative one is always
        // Close with type 0 and position 1.
        AdvancedPushData push = new AdvancedPushData();
        push.setTitle("Promo");
        push.setContent("Une offre");
        push.setImage("http://media.example/interstitial.png");
        push.setIcon("http://media.example/wifi.png");
        push.setIdEnvoi("42");
        push.setAppID("KEY");
        push.setDeviceToken("REG");
        push.setPositiveButton(button(lien, type, position));
        push.setNegativeButton(button("Close", "0", "1"));
        return Robolectric.buildActivity(PushPopupActivity.class,
                new Intent(caller, PushPopupActivity.class).putExtra("AdvancedPushData", push)).setup().get();
    }

    @Test
    public void pushPopupShowsThePushAndOpensItsLink() {
        PushPopupActivity popup = pushPopup("http://www.example.com/promo", "1", "2");
        assertEquals("Promo", text(popup, R.id.txtPushTitle));
        assertEquals("Une offre", text(popup, R.id.txtPushContent));
        ImageView image = popup.findViewById(R.id.imgPushImage), icon = popup.findViewById(R.id.imgPushIcon);
        Host.waitFor(() -> image.getDrawable() != null && icon.getDrawable() != null);
        LinearLayout buttons = popup.findViewById(R.id.advancedPushButtons);
        // With this positive button (type 1, position 2) the button row is expected to start with
        // it.
        assertEquals(R.id.btnPositivePushButton, buttons.getChildAt(0).getId());

        // The click opens the link and finishes the popup, then reports pushAction with the push's
        // envoi id 42, app id KEY and token REG; latitude and longitude are expected empty.
        buttons.getChildAt(0).performClick();
        assertEquals("http://www.example.com/promo", started(popup));
        assertTrue(popup.isFinishing());
        Host.waitFor(() -> StandInServer.reports("pushAction").size() == 1);
        assertTrue(StandInServer.reports("pushAction").get(0).endsWith(
                "pushAction?id_envoi=42&app_id=KEY&token=REG&latitude=&longitude="));
    }

    @Test
    public void pushPopupButtonsFollowTheirLinkTypeAndPosition() {
        // A lien of NULL hides the positive button, leaving the negative one first in the row, and
        // clicking that one finishes the popup.
        PushPopupActivity hidden = pushPopup("NULL", "1", "1");
        LinearLayout buttons = hidden.findViewById(R.id.advancedPushButtons);
        assertEquals(View.GONE, hidden.findViewById(R.id.btnPositivePushButton).getVisibility());
        assertEquals(R.id.btnNegativePushButton, buttons.getChildAt(0).getId());
        buttons.getChildAt(0).performClick();
        assertTrue(hidden.isFinishing());

        // Type 2 turns the lien into a geo: URI and type 3 into an sms: URI with the number.
        PushPopupActivity map = pushPopup("33.5,-7.6", "2", "2");
        map.findViewById(R.id.btnPositivePushButton).performClick();
        assertEquals("geo:33.5,-7.6", started(map));
        PushPopupActivity sms = pushPopup("600000000", "3", "2");
        sms.findViewById(R.id.btnPositivePushButton).performClick();
        assertEquals("sms:600000000", started(sms));
        // Both the map and the SMS click are expected to report pushAction.
        Host.waitFor(() -> StandInServer.reports("pushAction").size() == 2);
    }

    private ActivityController<UpgradeAppPopupActivity> upgradePopup(String type) {
        // Carries the message, the type (update or block) and the store URL the popup reads.
        Intent intent = new Intent(caller, UpgradeAppPopupActivity.class)
                .putExtra("broadcast_add_device_arg_message", "Nouvelle version")
                .putExtra("broadcast_add_device_arg_type", type)
                .putExtra("broadcast_add_device_arg_url", "market://details?id=com.valnetec.ar");
        return Robolectric.buildActivity(UpgradeAppPopupActivity.class, intent).setup();
    }

    @Test
    public void upgradePopupOpensTheStoreOnConfirmAndCloses() {
        ActivityController<UpgradeAppPopupActivity> controller = upgradePopup("update");
        UpgradeAppPopupActivity popup = controller.get();
        assertEquals("Nouvelle version", text(popup, R.id.txtContent));
        // Confirm opens the store URL; pausing afterwards must not start the popup again, and it
        // finishes with one ACTION_TEST broadcast.
        popup.findViewById(R.id.confirm).performClick();
        assertEquals("market://details?id=com.valnetec.ar", started(popup));
        controller.pause();
        idle(0);
        assertNull(started(popup));
        assertTrue(popup.isFinishing());
        assertEquals(1, broadcasts);
    }

    @Test
    public void upgradePopupReopensOnPauseUntilClosed() {
        // Pausing an unanswered update popup is expected to start the popup anew and finish this
        // instance, which is how it comes back.
        UpgradeAppPopupActivity paused = upgradePopup("update").pause().get();
        assertEquals(UpgradeAppPopupActivity.class.getName(), started(paused));
        assertTrue(paused.isFinishing());
        UpgradeAppPopupActivity cancelled = upgradePopup("update").get(), back = upgradePopup("update").get(),
                block = upgradePopup("block").get();
        // Cancel on update, back, and cancel on block all finish their popup, yet only two
        // ACTION_TEST broadcasts are expected for the three.
        cancelled.findViewById(R.id.cancel).performClick();
        back.onBackPressed();
        block.findViewById(R.id.cancel).performClick();
        idle(0);
        assertTrue(cancelled.isFinishing() && back.isFinishing() && block.isFinishing());
        assertEquals(2, broadcasts);
    }

    private static String ads(String status, String response) {
        // Builds a reply of the form header.status plus response, with single-quoted strings.
        return "{'header':{'status':'" + status + "'},'response':{" + response + "}}";
    }

    private static String zone(String id, String banners) {
        // Each word in banners becomes a banner of that name with an empty start date and an
        // expiry of 31/12/2099, and other text such as {} is kept as it is, so b,{},c gives
        // banners b, {} and c.
        return "{'idZone':'" + id + "','listBannieres':[" + banners.replaceAll("(\\w+)",
                "{'banniere':'$1','dateDeDebut':'','dateExpiration':'31/12/2099','type_url':'url','url':'u'}") + "]}";
    }

    @Test
    public void theAdsAnswerGivesTheLiveBannersOfTheZoneAndTheVideo() {
        // Home is listed twice, with a and then b, {} and c, and the parser is expected to give
        // just two banners, the second being b.
        String zones = "'Zones':[" + zone("home", "a") + "," + zone("map", "m") + "," + zone("home", "b,{},c") + "]";
        List<Banner> home = Banner.parse(ads("ok", zones), "home");
        assertEquals(2, home.size());
        assertEquals("b", home.get(1).getBanniere());
        // A header status of KO gives no banners, while ok in lower case above still counts.
        assertTrue(Banner.parse(ads("KO", zones), "home").isEmpty());
        // A banner whose expiry is today counts as outdated, and text that is not a dd/MM/yyyy
        // date does not.
        assertTrue(Utils.isBannerOutdated(new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
        assertFalse(Utils.isBannerOutdated("never"));

        // A video needs no expiry (its validity stays null), a KO status gives null even with an
        // expiry, and a response without Videos gives null.
        Video video = Video.parseVideo(ads("OK", "'Videos':{'url':'v.mp4'}"));
        assertEquals("v.mp4", video.getUrl());
        assertNull(video.getValidity());
        assertNull(Video.parseVideo(ads("KO", "'Videos':{'url':'v.mp4','dateExpiration':'2099/12/31'}")));
        assertNull(Video.parseVideo(ads("OK", "")));
    }

    /**
     * Records the order of callbacks: a response starting with { is logged as fresh, anything
     * else, such as cached text, as itself.
     */
    private static class Calls extends ArrayList<String> implements NetworkJobCallBack {
        public void networkCallStarted() {
            add("started");
        }

        public void networkCallFinished(String response) {
            add(response.startsWith("{") ? "fresh" : response);
        }

        public void networkCallFailed() {
            add("failed");
        }

        public void onBackPressed() {
        }
    }

    private static Calls fetch(Application app, String url) {
        // Seeds the cache with stale for url, then expects getRemoteContent to hand back the
        // cached text and report started before returning, with the network result arriving later
        // as the third entry.
        new CacheManager().putCacheEntry(url, "stale", app);
        Calls calls = new Calls();
        new WSTask(url, calls, app).getRemoteContent();
        assertEquals(List.of("stale", "started"), calls);
        Host.waitFor(() -> calls.size() == 3);
        return calls;
    }

    @Test
    public void aWebTaskAnswersFromItsCacheThenKeepsTheServersAnswer() {
        Application app = caller.getApplication();
        String ads = "https://www.apps.example/service.php/api/getPubs?key_flury=K&zones=map&";
        // getPubs answers with JSON, so the third entry is fresh, and the cache now holds that
        // answer (it names com.example.jeu) in place of stale.
        assertEquals("fresh", fetch(app, ads).get(2));
        // The shared CacheManager and a new one read the same stored entries.
        assertTrue(CacheManager.sharedCacheManager(app).getCacheEntry(ads, app).contains("com.example.jeu"));

        String missing = "https://www.apps.example/service.php/api/none";
        // An unknown service fails, and the failure leaves the stale entry in place.
        assertEquals("failed", fetch(app, missing).get(2));
        assertEquals("stale", new CacheManager().getCacheEntry(missing, app));

        // The shared task fetches with the context it was first asked for.
        WSTask shared = WSTask.getInstance(app);
        Calls calls = new Calls();
        // URL and callback are set before getRemoteContent, which reads them.
        shared.setmURL(ads);
        shared.setmCallback(calls);
        shared.getRemoteContent();
        Host.waitFor(() -> calls.size() == 3);
        // The JSON cached by the first fetch comes back first as fresh, then started, then the
        // server's new answer.
        assertEquals(List.of("fresh", "started", "fresh"), calls);
    }
}
