/*
 * Shows a login screen where the user either signs in with Facebook or skips straight to
 * MainActivity. onCreate starts LocationService and wires the views. onResume registers
 * mFacebookCallBack and starts a LoadingTask; when that task ends, onTaskFinished opens
 * MainActivity if a Facebook ID was saved earlier. A Facebook broadcast stores the user in
 * mGraphUser and runs SignInTask. If the backend already knows the account, an existing-account
 * dialog follows; otherwise a sign-up dialog collects an email and runs SignUpTask. Success saves
 * the ID, token and name to shared preferences and launches MainActivity, while the shared
 * isLoggedIn flag keeps one check running at a time.
 */
package com.valnetec.ar;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.flurry.android.FlurryAgent;
import com.valnetec.ar.beans.User;
import com.valnetec.ar.callbacks.OnFacebookUserInfosChanged;
import com.valnetec.ar.utils.Constants;
import com.valnetec.ar.utils.LoadingTask;
import com.valnetec.ar.utils.Utils;
import com.valnetec.ar.views.MyButton;
import com.valnetec.ar.views.MyEditText;
import com.valnetec.ar.views.MyTextView;
import com.zenlenor.pushlibrary.utils.Services;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends Activity implements View.OnClickListener, LoadingTask.LoadingTaskFinishedListener {

    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    private UiLifecycleHelper mUiHelper;
    /**
     * Set from the broadcast extra before SignInTask starts; both tasks, both dialogs and
     * saveUserInfosToSharedPreferences read it, so none of them may run before a broadcast has
     * arrived.
     */
    private User mGraphUser;
    /**
     * Set true once SignInTask starts, and put back to false by SignInTask's cancel or null
     * result, both dialogs' dismiss listeners and the existing-account cancel button.
     */
    private Boolean isLoggedIn = false;

    private RelativeLayout mSkipAuthenticationButton;
    private MyTextView mSkipMessage;
    private LoginButton mFacebookLoginButton;
    private MyTextView mLoginMessage;

    /**
     * Rebuilt on every isEmailValid call, so they hold only the last check's state.
     */
    private Pattern pattern;
    private Matcher matcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The helper receives this activity's lifecycle calls below (onCreate, onPause, onDestroy,
        // onActivityResult, onSaveInstanceState) so the Facebook session can follow them; the null
        // argument sets no session state callback.
        mUiHelper = new UiLifecycleHelper(this, null);

        mUiHelper.onCreate(savedInstanceState);

        // With BuildConfig.DEBUG fixed at false, Crashlytics always starts here.
        if (!BuildConfig.DEBUG) {
            Crashlytics.start(this);
        }

        setContentView(R.layout.activity_login);

        // Starts LocationService each time this screen is created, before the views are wired.
        this.startService(new Intent(this, LocationService.class));

        init();

    }

    private void init() {

        try {
            // For each signing certificate, computes its SHA-1 digest, Base64-encodes it and
            // prints it to standard error and the debug log; Facebook login matches the app
            // against this key hash.
            PackageInfo info = getPackageManager().getPackageInfo("com.valnetec.ar", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String mKeyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                System.err.println(mKeyHash);
                Log.d("KeyHash:", mKeyHash);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

        }

        mFacebookLoginButton = (LoginButton) findViewById(R.id.facebook);
        mSkipAuthenticationButton = (RelativeLayout) findViewById(R.id.skip_authentication);
        mSkipMessage = (MyTextView) findViewById(R.id.skip_message);
        mLoginMessage = (MyTextView) findViewById(R.id.login_message);

        mSkipAuthenticationButton.setOnClickListener(this);

        // Asks Facebook for email, photos and birthday read permissions, and sets the default
        // audience to everyone.
        mFacebookLoginButton.setReadPermissions(Arrays.asList("email", "user_photos", "user_birthday"));
        mFacebookLoginButton.setDefaultAudience(SessionDefaultAudience.EVERYONE);

        mFacebookLoginButton.setUserInfoChangedCallback(new OnFacebookUserInfosChanged(this));

        // With a saved Facebook ID, onTaskFinished will open MainActivity by itself, so the login
        // and skip buttons are hidden; otherwise the login button slides in.
        if (Utils.readFromSharedPreferences(LoginActivity.this, Constants.SHARED_PREFERENCES_FACEBOOK_ID_KEY) == null) { // No saved Facebook account
            animateView();
        } else { // Saved Facebook account : hide views
            mFacebookLoginButton.setVisibility(View.GONE);
            mSkipAuthenticationButton.setVisibility(View.GONE);
        }

    }

    /**
     * True when a Facebook ID is stored, as saveUserInfosToSharedPreferences does after a login
     * here; no network check is made.
     */
    private boolean offLineAuthentication() {

        String mFacebookID = Utils.readFromSharedPreferences(LoginActivity.this, Constants.SHARED_PREFERENCES_FACEBOOK_ID_KEY);
        return mFacebookID != null;

    }

    protected void onResume() {

        super.onResume();

        // Registered in onResume and removed in onPause, so Facebook results are handled only
        // while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mFacebookCallBack, new IntentFilter(Constants.BROADCAST_FACEBOOK_INTENT_FILTER));

        // Runs on every resume; its completion calls onTaskFinished, which may leave for
        // MainActivity.
        new LoadingTask(null, this).execute();

        // This is the push library's Services, which differs from the app's own utils.Services
        // used by the tasks.
        Services.startGCM(LoginActivity.this, Constants.SENDER_ID, Constants.FLURRY_APP_ID);

    }

    protected void onPause() {

        super.onPause();

        mUiHelper.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFacebookCallBack);

    }

    protected void onDestroy() {

        super.onDestroy();

        mUiHelper.onDestroy();

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        mUiHelper.onActivityResult(requestCode, resultCode, data);

    }

    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        mUiHelper.onSaveInstanceState(outState);

        // Stores the active Facebook session in the bundle alongside the helper's own state.
        Session.saveSession(Session.getActiveSession(), outState);

    }

    private BroadcastReceiver mFacebookCallBack = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The broadcast can arrive more than once per login. Only the first starts SignInTask.
            // The dialogs' dismiss listeners and a failed check reset the flag to false, so a later
            // login is handled again.
            if (!isLoggedIn) {

                mGraphUser = (User) intent.getSerializableExtra("FacebookUser");

                new SignInTask().execute();

                isLoggedIn = true;

            }

        }

    };

    /**
     * Registers the Facebook user with the backend after SignInTask found no account; the sign-up
     * dialog's confirm button starts it once the email is valid.
     */
    private class SignUpTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            mProgressDialog = Utils.getProgressDialog(LoginActivity.this, getString(R.string.loading_message_sign_in_text));
            mProgressDialog.show();

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // When offline, the toast is posted to the UI thread and the task is cancelled, so
            // onCancelled runs instead of onPostExecute.
            if (Utils.isOnline(LoginActivity.this)) {

                return com.valnetec.ar.utils.Services.signIn(LoginActivity.this, mGraphUser.getFacebookID(), mGraphUser.getFacebookAccessToken(), mGraphUser.getFirstname(), mGraphUser.getLastname(),
                        mGraphUser.getEmail(), mGraphUser.getSexe());

            } else {

                Utils.showToastOnUiThread(LoginActivity.this, getString(R.string.unavailable_internet_connectivity));
                cancel(true);
                return null;

            }

        }

        @Override
        protected void onCancelled() {

            super.onCancelled();
            // Only the dialog is closed here; the sign-up dialog's dismiss listener has already
            // reset isLoggedIn.
            mProgressDialog.dismiss();

        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);

            mProgressDialog.dismiss();

            if (result == null) {

                Utils.showToastOnUiThread(LoginActivity.this, getString(R.string.unavailable_internet_connectivity));

            } else {

                if (result) {

                    FlurryAgent.onEvent("FR OK");
                    // Saving before launchApp lets a later start skip this screen through
                    // onTaskFinished.
                    saveUserInfosToSharedPreferences();
                    launchApp();

                } else {

                    Utils.showToastOnUiThread(LoginActivity.this, getString(R.string.unavailable_internet_connectivity));

                }

            }

        }

    }

    /**
     * Asks the backend whether this Facebook ID and token already have an account: true leads to
     * the existing-account dialog, false to the sign-up dialog.
     */
    private class SignInTask extends AsyncTask<Void, Integer, Boolean> {

        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            mProgressDialog = Utils.getProgressDialog(LoginActivity.this, getString(R.string.loading_message_sign_in_text));
            mProgressDialog.show();

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            if (Utils.isOnline(LoginActivity.this)) {

                return com.valnetec.ar.utils.Services.doesFacebookExist(LoginActivity.this, mGraphUser.getFacebookID(), mGraphUser.getFacebookAccessToken());

            } else {

                Utils.showToastOnUiThread(LoginActivity.this, getString(R.string.unavailable_internet_connectivity));
                cancel(true);
                return null;

            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);

            System.err.println(values);

        }

        @Override
        protected void onCancelled() {

            super.onCancelled();

            mProgressDialog.dismiss();
            // Lets the next Facebook broadcast start a new check.
            isLoggedIn = false;

        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);

            // When the activity is finishing, for instance after onTaskFinished has launched
            // MainActivity, the result is dropped and no dialog is shown.
            if (!isFinishing()) {

                mProgressDialog.dismiss();

                if (result == null) {

                    Utils.showToastOnUiThread(LoginActivity.this, getString(R.string.unavailable_internet_connectivity));
                    isLoggedIn = false;

                } else {

                    if (result) {

                        // Fills the "+_username_+" placeholder in the resource text with the
                        // user's full name.
                        String message = getString(R.string.account_facebook_already_exists).replace("+_username_+", mGraphUser.getFullName());
                        showExistingAccountDialog(message, "Facebook");

                    } else {

                        showSignUpDialog();
                    }

                }

            }

        }

    }

    private void showSignUpDialog() {

        final Dialog mDialog = new Dialog(LoginActivity.this, android.R.style.Theme_Translucent_NoTitleBar);

        LayoutInflater inflater = (LayoutInflater) LoginActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_sign_up, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, 20 on each side.
        params.setMargins(20, 20, 20, 20);

        dialogView.setLayoutParams(params);

        MyTextView mFullNameTextView = (MyTextView) dialogView.findViewById(R.id.fullname);
        ImageView mAvatarImageView = (ImageView) dialogView.findViewById(R.id.avatar);
        final MyEditText mEmailEditText = (MyEditText) dialogView.findViewById(R.id.email);
        MyButton mConfirmButton = (MyButton) dialogView.findViewById(R.id.confirm);

        mFullNameTextView.setText(mGraphUser.getFullName());
        // Facebook may return no email; the field is then empty and the user must type one.
        mEmailEditText.setText((mGraphUser.getEmail() == null) ? "" : mGraphUser.getEmail());
        Utils.displayImage(LoginActivity.this, Constants.URL_FACEBOOK_BIG_AVATAR.replace("+_UserFacebookID_+", mGraphUser.getFacebookID()), mAvatarImageView);

        mConfirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty or invalid email leaves the dialog open and shows no message.
                if (isEmailValid(mEmailEditText)) {

                    // A typed email is stored on the user only when Facebook supplied none; an
                    // edited Facebook address is validated but not sent.
                    if (mGraphUser.getEmail() == null) {

                        mGraphUser.setEmail(mEmailEditText.getText().toString());

                    }

                    new SignUpTask().execute();
                    // Dismissing also fires the dismiss listener below, which closes the Facebook
                    // session and resets isLoggedIn while SignUpTask runs.
                    mDialog.dismiss();
                }

            }

        });

        // Runs on every dismissal, whether from confirm or a back press, so each sign-up attempt
        // ends the session and allows a new login broadcast.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                Session.getActiveSession().closeAndClearTokenInformation();
                isLoggedIn = false;

            }

        });

        mDialog.setContentView(dialogView);
        mDialog.show();

    }

    private void showExistingAccountDialog(String message, final String socialNetwork) {

        final Dialog mDialog = new Dialog(LoginActivity.this, android.R.style.Theme_Translucent_NoTitleBar);

        LayoutInflater inflater = (LayoutInflater) LoginActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_account_exists, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 20, 20, 20);

        dialogView.setLayoutParams(params);

        MyButton mOkButton = (MyButton) dialogView.findViewById(R.id.ok);
        MyButton mCancelButton = (MyButton) dialogView.findViewById(R.id.cancel);
        ImageView mAvatarImageView = (ImageView) dialogView.findViewById(R.id.avatar);
        MyTextView mMessageText = (MyTextView) dialogView.findViewById(R.id.message);

        mMessageText.setText(message);
        // Builds the avatar URL by replacing the "+_UserFacebookID_+" placeholder with the
        // Facebook ID.
        Utils.displayImage(LoginActivity.this, Constants.URL_FACEBOOK_BIG_AVATAR.replace("+_UserFacebookID_+", mGraphUser.getFacebookID()), mAvatarImageView);

        mOkButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                FlurryAgent.onEvent("FR OK");
                // Dismissing first fires the dismiss listener, which closes the session before the
                // user's details are saved and MainActivity starts.
                mDialog.dismiss();
                saveUserInfosToSharedPreferences();
                launchApp();

            }

        });

        mCancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Session session = Session.getActiveSession();
                // Only this handler checks the session for null, and it resets isLoggedIn only
                // when a session exists; the dismiss listener runs afterwards as well.
                if (session != null) {

                    session.closeAndClearTokenInformation();
                    isLoggedIn = false;
                }


                mDialog.dismiss();
                // The "+_socialNetwork_+" placeholder takes the name passed in, which SignInTask
                // gives as "Facebook".
                Utils.showToastOnUiThread(LoginActivity.this, getString(R.string.use_another_account_to_authenticate_text).replace("+_socialNetwork_+", socialNetwork));

            }

        });

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                Session.getActiveSession().closeAndClearTokenInformation();
                isLoggedIn = false;

            }

        });

        mDialog.setContentView(dialogView);
        mDialog.show();

    }

    /**
     * finish removes this screen from the back stack, so pressing back in MainActivity does not
     * return to login.
     */
    private void launchApp() {

        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private boolean isEmailValid(MyEditText email) {

        boolean valid = false;

        // A null or empty field returns false without compiling the pattern.
        if (email.getText() != null && !email.getText().toString().equals("")) {

            pattern = Pattern.compile(EMAIL_PATTERN);
            matcher = pattern.matcher(email.getText().toString());

            if (matcher.matches()) {

                valid = true;

            }

        }

        return valid;

    }

    private void animateView() {

        mFacebookLoginButton.measure(mFacebookLoginButton.getWidth(), mFacebookLoginButton.getHeight());

        // TranslateAnimation deltas are offsets from the view's own position: X stays at its left
        // offset while Y moves from a full display height down to its top offset, so the button
        // slides up from below the screen over 1000 ms.
        TranslateAnimation mTranslateAnimation = new TranslateAnimation(mFacebookLoginButton.getLeft(), mFacebookLoginButton.getLeft(),
                getWindowManager().getDefaultDisplay().getHeight(), mFacebookLoginButton.getTop());

        mTranslateAnimation.setDuration(1000l);
        mFacebookLoginButton.startAnimation(mTranslateAnimation);

        mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The skip and login messages appear only after the slide ends.
                mSkipMessage.setVisibility(View.VISIBLE);
                mLoginMessage.setVisibility(View.VISIBLE);

            }

        });

    }

    @Override
    public void onClick(View view) {

        // Only the skip button is registered with this listener; skipping saves nothing, so the
        // next start shows this screen again.
        switch (view.getId()) {
            case R.id.skip_authentication:
                FlurryAgent.onEvent("FR IGNORE");
                launchApp();
                break;
        }

    }

    /**
     * Stores the ID, token and full name; on later starts, offLineAuthentication looks only at the
     * ID.
     */
    protected void saveUserInfosToSharedPreferences() {

        Utils.saveToSharedPreferences(LoginActivity.this, Constants.SHARED_PREFERENCES_FACEBOOK_ID_KEY, mGraphUser.getFacebookID());
        Utils.saveToSharedPreferences(LoginActivity.this, Constants.SHARED_PREFERENCES_FACEBOOK_TOKEN, mGraphUser.getFacebookAccessToken());
        Utils.saveToSharedPreferences(LoginActivity.this, Constants.SHARED_PREFERENCES_FACEBOOK_FULL_NAME, mGraphUser.getFullName());

    }

    @Override
    public void onTaskFinished() {

        // With a saved Facebook ID, the user goes straight to MainActivity without contacting
        // Facebook; otherwise this screen stays for login or skip.
        if (offLineAuthentication()) {

            launchApp();

        }

    }

    public void onStart() {

        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.code_flurry));
        // Flurry continues the same session if the app returns within 10 * 1000 = 10,000 ms.
        FlurryAgent.setContinueSessionMillis(10 * 1000);

    }

    public void onStop() {

        super.onStop();
        // Pairs with onStartSession in onStart.
        FlurryAgent.onEndSession(this);

    }

}
