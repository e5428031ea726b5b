package com.lanrozo.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.lanrozo.GlobalApplication;
import com.lanrozo.oauth.GoogleSignInClient;
import com.lanrozo.utils.Utility;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

/**
 * The action named in the LOGIN_ACTION extra runs again every time the activity starts. Success
 * opens Synchronize, and the activity finishes on success or failure.
 */
public class LoginGoogleOAuthActivity extends IruleActivity {
    public static final String INTENT_EXTRA_LOGIN_ACTION = "LOGIN_ACTION";

    public static final String ACTION_SIGN_IN = "SIGN_IN";
    public static final String ACTION_REVOKE_ACCESS = "REVOKE_ACCESS";
    public static final String ACTION_GET_ACCESS_TOKEN = "GET_ACCESS_TOKEN";

    private static final String LOG_TAG = "GOOGLE_OAUTH_LOGIN";

    /**
     * This is used when the extra is absent or null.
     */
    private String login_action = "SIGN_IN";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the app reloads, the OAuth client is not initialized. onStart may then find it
        // null, show the toast and finish.
        if (!super.shouldReloadApp(this)) {
            InitApplication.initializeGoogleOAuthClient(this);

            Bundle b = getIntent().getExtras();
            if (b != null) {
                if (b.getString(INTENT_EXTRA_LOGIN_ACTION) != null ) {
                    login_action = b.getString(INTENT_EXTRA_LOGIN_ACTION);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (GlobalApplication.googleOAuthClient != null) {
            GlobalApplication.googleOAuthClient.onStartActivity();

            // With GoogleSignInClient, the token fetch waits for the sign-in result in
            // onActivityResult rather than starting here.
            if (GoogleSignInClient.class.isInstance(GlobalApplication.googleOAuthClient)) {
                // Request an ID token from Google
                // onActivityResult will be called after Google returns with their info.
                ((GoogleSignInClient)GlobalApplication.googleOAuthClient).getIdToken();
            } else {
                // Only GET_ACCESS_TOKEN keeps the stored credential. Every other action,
                // REVOKE_ACCESS included, deletes it first. AsyncTask.execute runs tasks one after
                // another by default, so the delete finishes before the fetch starts.
                if (login_action.equals(ACTION_GET_ACCESS_TOKEN)) {
                    updateAccessToken();
                } else {
                    // Default action
                    signOut();
                    updateAccessToken();
                }
            }
        } else {
            showUnableToAuthenticateToast();
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (GlobalApplication.googleOAuthClient != null) {
            GlobalApplication.googleOAuthClient.onStopActivity();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves this screen with an empty options menu
        // instead of the base menu.
        return true;
    }

    private void signOut() {
        new DeleteAccessTokenTask().execute();

        // Reset the authentication attempt so that the sync can work the next time.
        Synchronize.authenticationAttempted = false;
        // Clear the Settings cookies
        Utility.clearCookies(LoginGoogleOAuthActivity.this);
    }

    private void updateAccessToken() {
        new AccessTokenTask().execute();
    }

    /**
     * This method creates and shows a Toast saying "Unable to authenticate".
     */
    private void showUnableToAuthenticateToast() {
        Toast.makeText(this, "Unable to authenticate", Toast.LENGTH_SHORT).show();
    }

    /**
     * The callback from Activity.startActivityForResult is returned here
     * get data from intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only the sign-in request code is handled; other results are ignored.
            case GoogleSignInClient.RC_GET_TOKEN:
                // This is the response from Google
                // and therefore is the success/fail of getIdToken()
                GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                Log.d(LOG_TAG, "onActivityResult:GET_TOKEN:success:" + (signInResult.getSignInAccount() != null
                        ? signInResult.getSignInAccount().getEmail() : null));
                // If the client is not a GoogleSignInClient, this result leaves the activity open.
                if (GoogleSignInClient.class.isInstance(GlobalApplication.googleOAuthClient)) {
                    // Pass the login result along to the GoogleSignInClient instance.
                    ((GoogleSignInClient) GlobalApplication.googleOAuthClient).handleSignInResult(signInResult);
                    if (signInResult.isSuccess()) {
                        updateAccessToken();
                    } else {
                        // Show user a toast that the OAuth failed
                        showUnableToAuthenticateToast();
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * AsyncTask gets access token from google. Must not be run from the main thread
     */
    class AccessTokenTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String token = null;
            try {
                GlobalApplication.googleOAuthClient.authorizeExplicitly();
                // The email, a cleared password and the Google login method are saved before the
                // token is requested. They stay saved even if getAccessToken throws.
                String email = SettingsPage.USERNAME = (String) GlobalApplication.googleOAuthClient.getData().get("email");
                SettingsPage.PASSWORD = null;
                SettingsPage.LOGIN_METHOD = "LOGIN_METHOD_GOOGLE";
                SettingsPage.saveSettings();

                token = GlobalApplication.googleOAuthClient.getAccessToken();

                Utility.crashlyticsUserEmail(email);
            } catch (Exception e) {
                Log.v(LOG_TAG, "Unable to get the token");
            }

            return token;
        }

        @Override
        protected void onPostExecute(String token) {
            if (token != null) {
                Log.i(LOG_TAG, "Access token retrieved");

                if (Fabric.isInitialized()) {
                    Answers.getInstance().logCustom(new CustomEvent("GoogleOAuthLogin"));
                }

                Intent i = new Intent(LoginGoogleOAuthActivity.this, Synchronize.class);
                startActivity(i);
            } else {
                // Show user a toast that the OAuth failed
                showUnableToAuthenticateToast();
            }

            finish();
        }
    }

    /**
     * AsyncTask deletes the stored credential
     */
    class DeleteAccessTokenTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A failed delete is only printed, and it does not stop the token fetch that
                // follows.
                GlobalApplication.googleOAuthClient.deleteCredential();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
