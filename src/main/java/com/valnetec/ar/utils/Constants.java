/*
 * Holds the app's shared constant values: preference keys, broadcast actions and their extra keys,
 * fragment tags, font paths, service endpoints built on one base URL, retry settings and map point
 * lists. Everything is reached through static members, and Services reads the endpoints, the retry
 * limits and the shared Random to post requests and space out retries. The image-loader fields are
 * the only mutable state; nothing here assigns them, so they stay null until set elsewhere.
 */
package com.valnetec.ar.utils;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class Constants {

    public static final String APP_NAME = "WIFI7DAK";

    /**
     * One shared generator; Services draws the first retry delay's jitter from it as
     * nextInt(1000), a value from 0 to 999 added to BACKOFF_MILLI_SECONDS.
     */
    public static final Random random = new Random();

    /**
     * Each constant carries an ARGB int from Color.rgb, which sets alpha to 255; the enclosing
     * class reads the private color field directly, which Java allows for a nested type, to fill
     * HEATMAP_COLORS.
     */
    public static enum HeatmapColors {
        PINK(Color.rgb(194, 53, 137)),
        RED(Color.rgb(238, 44, 44)),
        BLUE(Color.rgb(60, 80, 255)),
        GREEN(Color.rgb(20, 170, 50)),
        GREY(Color.rgb(100, 100, 100));


        private final int color;

        HeatmapColors(int color) {
            this.color = color;
        }
    }
    
    /**
     * Upper bound on posts per service call in Services, counting the first try, so at most four
     * sleeps fall between five attempts.
     */
    public static final int MAX_WS_CALL_ATTEMPTS = 5;
    
    /**
     * Base delay before the first retry; with the 0 to 999 ms jitter the first sleep is 2000 to
     * 2999 ms and then doubles, e.g. 2500, 5000, 10000 and 20000 ms, or 37.5 s of sleeping before
     * the last attempt.
     */
    public static final int BACKOFF_MILLI_SECONDS = 2000;
    
    /**
     * SHARED PREFERENCES
     * */

    public static final String SHARED_PREFERENCES_NAME = "wifi_7dak_preferences";

    /**
     * synchronise in Services writes the lives, about, share subject and share message keys into
     * this file, storing lives as a decimal string rather than an int.
     */
    public static final String SHARED_PREFERENCES_BACKGROUND_IMAGE = "wifi_7dak_preferences_background_image";

    public static final String SHARED_PREFERENCES_FACEBOOK_ID_KEY = "wifi_7dak_preferences_facebook_id";

    public static final String SHARED_PREFERENCES_FACEBOOK_TOKEN = "wifi_7dak_preferences_facebook_token";
    
    public static final String SHARED_PREFERENCES_FACEBOOK_FULL_NAME = "wifi_7dak_preferences_facebook_full_name";

    public static final String SHARED_PREFERENCES_GCM_TOKEN = "wifi_7dak_preferencesgcm_token";

    public static final String SHARED_PREFERENCES_GCM_TOKEN_VERSION = "wifi_7dak_preferencesgcm_token_version";

    public static final String SHARED_PREFERENCES_GEONODES = "wifi_7dak_preferences_geonodes";

    public static final String SHARED_PREFERENCES_ABOUT_APP = "wifi_7dak_preferences_about_app";
    
    public static final String SHARED_PREFERENCES_ABOUT_OPP = "wifi_7dak_preferences_about_opp";
    
    public static final String SHARED_PREFERENCES_SHARE_MESSAGE = "wifi_7dak_preferences_share_message";
    
    public static final String SHARED_PREFERENCES_SHARE_SUBJECT = "wifi_7dak_preferences_share_subject";

    public static final String SHARED_PREFERENCES_LIVES = "wifi_7dak_preferences_lives";
    
    /**
     * BROADCASTS
     * */
    
    public static final String BROADCAST_SYNCHRONIZE_DATA = "broadcast_synch_data";
    
    /**
     * Extra keys on the BROADCAST_SYNCHRONIZE_DATA intent; lives is put as an int and the
     * operation status as a boolean, so receivers have to read them with the matching typed
     * getters or they get the default value.
     */
    public static final String BROADCAST_SYNCHRONIZE_DATA_LIVES = "broadcast_synch_data_lives";
    
    public static final String BROADCAST_SYNCHRONIZE_DATA_ABOUT_APP = "broadcast_synch_data_about_app";

    public static final String BROADCAST_SYNCHRONIZE_DATA_ABOUT_OPP = "broadcast_synch_data_about_opp";

    public static final String BROADCAST_SYNCHRONIZE_DATA_MESSAGE = "broadcast_synch_data_message";

    public static final String BROADCAST_SYNCHRONIZE_DATA_OP_STATUS = "broadcast_synch_data_op_status";

    /**
     * Fragment Tags
     */
    public static final String FRAGMENT_TAG_HOME = "fragment_tag_home";
    
    public static final String FRAGMENT_TAG_WIFI_7DAK = "fragment_tag_wifi_7dak";

    public static final String FRAGMENT_TAG_ABOUT = "fragment_tag_apropos";
    
    public static final String FRAGMENT_ARGUMENT_TITLE = "fragment_argument_title";
    
    public static final String FRAGMENT_ARGUMENT_ARTICLE = "fragment_argument_article";

    /**
     * APPLICATION
     * */
    public static final String APP_ID = "24";

    /**
     * FONTS
     * */
    public static final String FONT_NAME_LIGHT = "fonts/Omnes-Light.otf";

    public static final String FONT_NAME_REGULAR = "fonts/Omnes-Medium.otf";

    public static final String FONT_NAME_BOLD = "fonts/Omnes-Semibold.ttf";

    /**
     * The codes 1 to 3 pair with the three font paths above in the same light, regular, bold
     * order.
     */
    public static final int FONT_STYLE_LIGHT = 1;

    public static final int FONT_STYLE_REGULAR = 2;

    public static final int FONT_STYLE_BOLD = 3;
    
    /**
     * SERVICES
     * */
    
    public static final String URL_BASE = "https://backend.example/";

    /**
     * Every endpoint is URL_BASE followed by a path starting with a slash; Services posts form
     * parameters to these through callWebServiceAtUrl.
     */
    public static final String URL_PUSH_REGISTER = URL_BASE+"/json.php/register/saveToken";
    
    public static final String URL_AUTHENTICATION = URL_BASE+"/json.php/register/signup";

    public static final String URL_FACEBOOK_AUTHENTICATION = URL_BASE+"/json.php/register/signin";

    public static final String URL_SYNCHRONIZE = URL_BASE+"/json.php/page/synchonise";

    public static final String URL_POIS = URL_BASE+"/json.php/POI/list";

    public static final String URL_SHARE = URL_BASE+"/json.php/share/shareOnFacebook";
    
    public static final String URL_FACEBOOK_BIG_AVATAR = "http://graph.facebook.com/+_UserFacebookID_+/picture?type=large&width=1200&height=1200";

    public static final String URL_FACEBOOK_SMALL_AVATAR = "http://graph.facebook.com/+_UserFacebookID_+/picture?type=square";


    public static final String BROADCAST_FACEBOOK_CONNECT = "facebook_connected_callback";
    
    public static final String  BROADCAST_FACEBOOK_INTENT_FILTER    = "facebook_authorization_callback";
    
    public static final String  BROADCAST_BACKGROUND_URL    = "broadcast_background_url";

    /**
     * IMAGE LOADER
     * */
    public static File cacheDir;
    
    /**
     * Non-final statics with no initializer, so one configuration, option set and loader instance
     * is shared by all image-loading code once assigned.
     */
    public static ImageLoaderConfiguration config;
    
    public static DisplayImageOptions    options;
    
    public static ImageLoader            mImageLoader;
    
    
    /**
     * ANALYTICS
     * */
    
    public static final String  FLURRY_APP_ID   = "KEY_FLURRY_FAKE_123456789012";
    
    /**
     * Google Cloud Messaging 
     * */
    
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    

    /**
     * Index order follows the listing, so index 0 is PINK and index 4 is GREY; the final reference
     * does not stop any caller from overwriting the array's elements.
     */
    public static final int[] HEATMAP_COLORS = {
            HeatmapColors.PINK.color,
            HeatmapColors.RED.color,
            HeatmapColors.BLUE.color,
            HeatmapColors.GREEN.color,
            HeatmapColors.GREY.color,
    };

    // Polygons 
    public static final ArrayList<LatLng> POLYGON_DERB_GHALEF = new ArrayList<LatLng>() {
	{
            // Derb Ghallef
            add(new LatLng(33.572204, -7.630321));
            add(new LatLng(33.571864, -7.629165));
            add(new LatLng(33.569480, -7.627776));
            add(new LatLng(33.570005, -7.631274));
            add(new LatLng(33.571131, -7.631276));

        }
    };
    
    /**
     * Each polygon list is an anonymous ArrayList subclass filled in its instance initializer,
     * with points as LatLng(latitude, longitude) in outline order; the final field only fixes the
     * reference, so callers can still add or remove points.
     */
    public static final ArrayList<LatLng> POLYGON_MAARIF = new ArrayList<LatLng>() {
	{
            // Maarif
            add(new LatLng(33.586854, -7.635805));
            add(new LatLng(33.587239, -7.631744));
            add(new LatLng(33.586635, -7.631905));
            add(new LatLng(33.586640, -7.633546));
            add(new LatLng(33.586117, -7.634254));
            add(new LatLng(33.585447, -7.633519));
            add(new LatLng(33.585013, -7.634056));
            add(new LatLng(33.585737, -7.634887));
            add(new LatLng(33.586533, -7.634077));
            add(new LatLng(33.586546, -7.635767));
        }
    };

    /**
     * Four points, and like the others the first point is not repeated at the end.
     */
    public static final ArrayList<LatLng> POLYGON_PLACE_MED5 = new ArrayList<LatLng>() {
	{
            add(new LatLng(33.592543, -7.620858));
            add(new LatLng(33.591493, -7.617881));
            add(new LatLng(33.590543, -7.618385));
            add(new LatLng(33.591488, -7.621411));
        }
    };

    /**
     * Nine points, again without repeating the first point as the last.
     */
    public static final ArrayList<LatLng> POLYGON_PLACE_NATIONS_UNIS = new ArrayList<LatLng>() {
	{
            add(new LatLng(33.596565, -7.617822));
            add(new LatLng(33.596574, -7.616663));
            add(new LatLng(33.595430, -7.617822));
            add(new LatLng(33.594456, -7.618165));
            add(new LatLng(33.594648, -7.618643));
            add(new LatLng(33.594233, -7.618964));
            add(new LatLng(33.594858, -7.619769));
            add(new LatLng(33.595214, -7.619917));
            add(new LatLng(33.595483, -7.618935));
        }
    };

}
