/*
 * Works on the conference at SharedResources.currentConferenceIndex. Login posts a LoginItem with
 * the trimmed e-mail and a device tag to that conference's own API, and a loading overlay shows
 * until the reply arrives. On success the reply's user is stored on the conference and saved
 * before TutorialActivity opens. On failure the screen shows the server's error or a generic
 * message and stays open for another try. A guest skips login and goes straight to MainActivity,
 * and the register button opens the conference's registration link in another app.
 */
package com.ixbenor.app.ixbenor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import datacontract.ConferenceItem;
import datacontract.LoginItem;
import datacontract.userItem;
import helper.ClientPostAsync;
import helper.ConferencesHelper;
import helper.ConnectionHelper;
import helper.Helper;
import helper.SharedResources;
import helper.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a delegate into the current conference by e-mail and goes on to the tutorial, or lets a
 * guest straight into MainActivity. The register button shows only when the conference has a
 * registration link.
 */
public class WelcomeActivity extends AppCompatActivity {

    //region Private Properties
    private SharedPreferences prefs;
    private EditText txtEmail;
    private Button btnRegister;
    private FrameLayout frLoading;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        getSupportActionBar().hide();

        initialize();
    }

    //region Private Methods
    private void initialize() {
        prefs = getSharedPreferences("IXBENOR_GAINSECURE", Context.MODE_PRIVATE);
        txtEmail = findViewById(R.id.txtEmail);
        btnRegister = findViewById(R.id.btnRegister);
        frLoading = findViewById(R.id.frLoading);

        // Decided once at start, from the current conference's stored link.
        String registrationLink = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).registrationLink;
        btnRegister.setVisibility(StringHelper.isNullOrEmpty(registrationLink) ? View.GONE : View.VISIBLE);
    }

    private void login(String email) {
        LoginItem loginItem = new LoginItem();
        loginItem.email = email;
        loginItem.notificationTag = Helper.generateDeviceTag(prefs);

        String url = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.api + "Authentications.svc/login/" + "?lang=" + SharedResources.languageCode;

        // Shown before the post and hidden first thing in the callback, whatever the result.
        showHideProgress(true);
        new ClientPostAsync(url, new ClientPostAsync.OnPostCompleteListener() {
            @Override
            public void onPostCompleted(String result) {
                showHideProgress(false);
                if (!StringHelper.isNullOrEmpty(result)) {
                    deserializeUser(result);
                } else {
                    showToast(getResources().getString(R.string.serverConnectUnable));
                }
            }
        }).execute(new Gson().toJson(loginItem));
    }

    private void deserializeUser(String result) {
        try {
            JSONObject dataJson = new JSONObject(result);

            // A missing or non-boolean success field throws JSONException and is reported with the
            // generic message.
            if (dataJson.getBoolean("success")) {
                ConferenceItem conference = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex);
                conference.user = new Gson().fromJson(dataJson.getJSONObject("user").toString(), userItem.class);
                ConferencesHelper.saveConferences(prefs);

                // Finishing removes the login screen, so back from the tutorial does not return to
                // it.
                startActivity(new Intent(WelcomeActivity.this, TutorialActivity.class));
                finish();
            } else {
                showAPIError(dataJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(getResources().getString(R.string.serverConnectUnable));
        }
    }

    /**
     * The server's "error" text is shown when present, and the generic connection message
     * otherwise.
     */
    private void showAPIError(JSONObject dataJson) {
        String error = dataJson.optString("error");

        if (!StringHelper.isNullOrEmpty(error)) {
            showToast(error);
        } else {
            showToast(getResources().getString(R.string.serverConnectUnable));
        }
    }

    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Goes through runOnUiThread, so the post callback can call it.
     */
    private void showHideProgress(final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                frLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }
    //endregion

    //region Button Events
    public void onBtnLoginClicked(View view) {
        String email = txtEmail.getText().toString().trim();

        // The empty check runs before the connection check, so a blank field never leads to a
        // connection test or a post.
        if (StringHelper.isNullOrEmpty(email)) {
            showToast("Please enter your e-mail.");
        } else if (ConnectionHelper.isConnected(getApplicationContext())) {
            login(email);
        } else {
            showToast(getResources().getString(R.string.offline));
        }
    }

    /**
     * A guest leaves no user on the conference, and this screen is finished just as it is after a
     * login.
     */
    public void onBtnGuestClicked(View view) {
        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
        finish();
    }

    public void onBtnRegisterClicked(View view) {
        String registrationLink = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).registrationLink;
        // ACTION_VIEW hands the link to whichever app handles it; the button is only visible when
        // the link is non-empty.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(registrationLink)));
    }
    //endregion
}
