/*
 * Talks to the backend: each public method packs its arguments into a string map, posts it
 * form-encoded through callWebServiceAtUrl, and then prints, checks or parses the JSON reply.
 * callWebServiceAtUrl builds a fresh connection manager per call with getThreadSafeClient, retries
 * failed posts with growing sleeps, and shuts the manager down before returning, so calls share
 * nothing but the Random in Constants. Because one call can sleep for tens of seconds, every
 * method blocks its caller; synchronise also writes shared preferences and then broadcasts the
 * same values.
 */
package com.valnetec.ar.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valnetec.ar.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class Services {
    
    /**
     * Registers device into our backend
     * @param mContext the given context
     */
    public static void registerDevice(Context mContext, final String facebookID , final String token) {
        HashMap<String, String> mParams = new HashMap<String, String>() {
            private static final long serialVersionUID = 1L;

            {
                put("facebook_id", facebookID);
                put("device_token", token);
                put("device_type", "Android");
            }
        };
        // The reply is only printed; the caller gets no result, and a failure leaves nothing but
        // the retry log lines.
        String response = callWebServiceAtUrl(mContext, Constants.URL_PUSH_REGISTER, mParams);
        if (response != null) {
            System.out.println(response);
        }
    }

    /**
     * Returns false both when the header check fails and when no reply arrives after every retry,
     * so callers cannot tell the two apart.
     */
    public static Boolean signIn(Context mContext, final String fbId, final String fbToken, final String firstName,
            final String lastName, final String email, final String sexe) {

        Boolean mIsSuccessfull = false;
        Map<String, String> mParams = new HashMap<String, String>() {
            private static final long serialVersionUID = 1L;
            {
                put("facebook_id", fbId);
                put("facebook_token", fbToken);
                // Joins the names with one space, e.g. Ann and Lee give "Ann Lee"; a null part
                // becomes the text null through string concatenation.
                put("fullname", firstName + " " + lastName);
                put("sexe", sexe);
                put("email", email);
            }
        };
        String response = callWebServiceAtUrl(mContext, Constants.URL_AUTHENTICATION, mParams);
        if (response != null) {
            System.out.println(response);
            mIsSuccessfull = Utils.checkJsonResponseHeader(response);
        }
        return mIsSuccessfull;
    }

    /**
     * Unlike signIn, the result starts as null and stays null when no reply arrives, giving three
     * outcomes; a caller unboxing it to boolean without a null check would throw
     * NullPointerException.
     */
    public static Boolean doesFacebookExist(Context mContext, final String fbId, final String token) {
        Boolean mIsSuccessfull = null;
        Map<String, String> mParams = new HashMap<String, String>() {
            private static final long serialVersionUID = 1L;
            {
                put("facebook_id", fbId);
                put("facebook_token", token);
            }
        };
        String response = callWebServiceAtUrl(mContext, Constants.URL_FACEBOOK_AUTHENTICATION, mParams);
        if (response != null) {
            System.out.println(response);
            mIsSuccessfull = Utils.checkJsonResponseHeader(response);
        }
        return mIsSuccessfull;
    }

    public static void synchronise(Context mContext, final String fbId) {
        Map<String, String> mParams = new HashMap<String, String>() {
            private static final long serialVersionUID = 1L;
            {
                put("facebook_id", fbId);
            }
        };
        String response = callWebServiceAtUrl(mContext, Constants.URL_SYNCHRONIZE, mParams);
        if (response != null) {
            JSONObject mJsonResponse;
            try {
                // All reads sit in one try: a missing about, wifi_page, share_title or
                // share_description key, a missing app object, or a missing actif or message
                // throws before anything is saved, so a malformed reply leaves preferences
                // untouched and sends no broadcast.
                mJsonResponse = new JSONObject(response).getJSONObject("response");
                String mAboutString = mJsonResponse.getString("about");
                String mWifi7dakString = mJsonResponse.getString("wifi_page");
                String mShareTitleString = mJsonResponse.getString("share_title");
                String mDescriptionString = mJsonResponse.getString("share_description");
                int mLivesCount = 0;
                // lives is optional and defaults to 0 when absent, while getInt still throws if it
                // is present but cannot be read as a number.
                if (mJsonResponse.has("lives"))
                    mLivesCount = mJsonResponse.getInt("lives");
                // The variable is repointed to the nested app object, so every top-level key has
                // to be read before this line.
                mJsonResponse = mJsonResponse.getJSONObject("app");
                boolean mOperationState = false;
                // Only the exact string OK marks the operation as active; any other value,
                // including lowercase ok, leaves it false.
                if (mJsonResponse.getString("actif").equals("OK"))
                    mOperationState = true;
                String mStopMessageString = mJsonResponse.getString("message");
                // Preferences are written before the broadcast so receivers that reread them see
                // the new values; the stop message and operation state travel only in the intent,
                // not in preferences.
                Utils.saveToSharedPreferences(mContext, Constants.SHARED_PREFERENCES_LIVES, String.valueOf(mLivesCount));
                Utils.saveToSharedPreferences(mContext, Constants.SHARED_PREFERENCES_ABOUT_APP, mAboutString);
                Utils.saveToSharedPreferences(mContext, Constants.SHARED_PREFERENCES_ABOUT_OPP, mWifi7dakString);
                Utils.saveToSharedPreferences(mContext, Constants.SHARED_PREFERENCES_SHARE_SUBJECT, mShareTitleString);
                Utils.saveToSharedPreferences(mContext, Constants.SHARED_PREFERENCES_SHARE_MESSAGE, mDescriptionString);
                Intent mIntent = new Intent(Constants.BROADCAST_SYNCHRONIZE_DATA);
                mIntent.putExtra(Constants.BROADCAST_SYNCHRONIZE_DATA_LIVES, mLivesCount);
                mIntent.putExtra(Constants.BROADCAST_SYNCHRONIZE_DATA_ABOUT_APP, mAboutString);
                mIntent.putExtra(Constants.BROADCAST_SYNCHRONIZE_DATA_ABOUT_OPP, mWifi7dakString);
                mIntent.putExtra(Constants.BROADCAST_SYNCHRONIZE_DATA_OP_STATUS, mOperationState);
                mIntent.putExtra(Constants.BROADCAST_SYNCHRONIZE_DATA_MESSAGE, mStopMessageString);
                Utils.sendBroadcast(mContext, mIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The raw reply is printed even when parsing failed.
            System.out.println(response);
        }
    }

    /**
     * Shows a server message as a toast either way and returns the header check; with no reply at
     * all it returns false and shows nothing.
     */
    public static Boolean share(Context mContext, final String fbId) {
        Boolean mIsSuccessfull = false;
        Map<String, String> mParams = new HashMap<String, String>() {
            private static final long serialVersionUID = 1L;
            {
                put("facebook_id", fbId);
            }
        };
        String response = callWebServiceAtUrl(mContext, Constants.URL_SHARE, mParams);
        if (response != null) {
            System.out.println(response);
            boolean checkJson = Utils.checkJsonResponseHeader(response);
            if (checkJson) {
                JSONObject resultObject;
                try {
                    // Success messages come from response.message and failures from
                    // header.messages; a missing key only prints a stack trace and skips the
                    // toast.
                    resultObject = new JSONObject(response).getJSONObject("response");
                    Utils.showToastOnUiThread(mContext, resultObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONObject resultObject = new JSONObject(response).getJSONObject("header");
                    Utils.showToastOnUiThread(mContext, resultObject.getString("messages"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The header is checked a second time to produce the return value, which matches the
            // branch taken above.
            mIsSuccessfull = Utils.checkJsonResponseHeader(response);
        }
        return mIsSuccessfull;
    }

    /**
     * Posts the given parameters to the url, retrying with exponential backoff.
     * @return the response body, or null if every attempt failed
     */
    private static String callWebServiceAtUrl(Context mContext, String url, Map<String, String> propertiesMap) {
        // A new client with its own connection manager is made for every call and shut down in the
        // finally block on whichever path the method leaves by.
        DefaultHttpClient httpclient = Services.getThreadSafeClient();
        try {
            HttpPost httpost = new HttpPost(url);
            // A null map sends a post with no body; otherwise each entry becomes one form field,
            // in HashMap iteration order, which is not fixed.
            if (propertiesMap != null) {
                Set<Entry<String, String>> set = propertiesMap.entrySet();
                Iterator<Entry<String, String>> iterator = set.iterator();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                while (iterator.hasNext()) {
                    Entry<String, String> param = iterator.next();
                    nameValuePairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
                }
                // UrlEncodedFormEntity can throw UnsupportedEncodingException, an IOException
                // caught by the outer handler, which then returns null before any attempt.
                httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            }
            // Jitter is drawn once per call, not per attempt, so later delays are exact doubles of
            // the first, e.g. 2731, 5462, 10924 and 21848 ms.
            long backoff = Constants.random.nextInt(1000) + Constants.BACKOFF_MILLI_SECONDS;
            // Retry if connection fails with exponential backoff 
            for (int i = 1; i <= Constants.MAX_WS_CALL_ATTEMPTS; i++) {
                // mContext serves only as the source of the log tag, yet it has to be non-null or
                // this line throws.
                Log.d(mContext.getString(R.string.app_name), "Attempt #" + i + " to call service : " + url);
                try {
                    HttpResponse resp = httpclient.execute(httpost);
                    // get the status code from the http response
                    int status = resp.getStatusLine().getStatusCode();
                    // Any response code != 200 is considered an error
                    if (status != HttpStatus.SC_OK) {
                        // Releases the connection, so the retries don't wait for one forever
                        if (resp.getEntity() != null) {
                            resp.getEntity().consumeContent();
                        }
                        // Turning a non-200 status into an IOException sends it through the same
                        // retry path as a network failure.
                        throw new IOException("Post failed with error code " + status);
                    }
                    HttpEntity entity = resp.getEntity();
                    // get the message from the response
                    String response = Utils.convertStreamToString(entity.getContent());
                    // The body is read to a string first, because consumeContent drains the stream
                    // and frees the connection.
                    entity.consumeContent();
                    return response;
                } catch (IOException e) {
                    // Stop retry if it's the last attempt
                    if (i == Constants.MAX_WS_CALL_ATTEMPTS) {
                        // Breaking instead of sleeping avoids a delay after the final failure;
                        // control falls through to the closing return null.
                        break;
                    }
                    try {
                        Log.d(mContext.getString(R.string.app_name), "Sleeping for " + backoff + " ms before retry");
                        Thread.sleep(backoff);
                    } catch (InterruptedException e1) {
                        Log.d(mContext.getString(R.string.app_name), "Thread interrupted: abort remaining retries!");
                        // Restoring the interrupt flag lets the caller still see the interruption
                        // after this method returns null.
                        Thread.currentThread().interrupt();
                        return null;
                    }
                    // increase backoff exponentially
                    backoff *= 2;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * We create a thread safe client for http
     * @return the threadSafeClient
     */
    private static DefaultHttpClient getThreadSafeClient() {

        // The first client only supplies default parameters and a scheme registry; the returned
        // client wraps them in a ThreadSafeClientConnManager so one client could serve several
        // threads.
        DefaultHttpClient client = new DefaultHttpClient();
        ClientConnectionManager mgr = client.getConnectionManager();
        HttpParams params = client.getParams();
        client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
        return client;
    }

}
