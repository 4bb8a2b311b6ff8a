/*
 * Posts a conference code to the master server's CheckConferenceCode endpoint and reads the JSON
 * reply. On success the returned conference is looked up among the stored ones and added if new.
 * Its index becomes SharedResources.currentConferenceIndex before SplashscreenActivity starts. A
 * false success flag, an empty reply or a reply that fails to parse ends in a toast instead. Each
 * outcome, including being offline, finishes this screen and returns the user to whatever opened
 * it.
 */
package com.ixbenor.app.ixbenor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import datacontract.CheckConferenceCodeItem;
import datacontract.ConferenceBasicItem;
import helper.ClientPostAsync;
import helper.ConferencesHelper;
import helper.ConnectionHelper;
import helper.SharedResources;
import helper.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves a conference code (IxbeNor_CONFERENCE_TAG, or SharedResources.conferenceCode when the
 * app serves a single conference) with the master server, joins that conference, makes it current
 * and opens SplashscreenActivity. On failure it shows why and goes back.
 */
public class LoadingConferenceActivity extends AppCompatActivity {

    //region Private Properties
    private SharedPreferences prefs;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_conference);
        getSupportActionBar().hide();

        initialize();
    }

    //region Private Methods
    private void initialize() {
        prefs = getSharedPreferences("IXBENOR_GAINSECURE", Context.MODE_PRIVATE);

        String code = getIntent().getStringExtra(SharedResources.IxbeNor_CONFERENCE_TAG);
        // Only a missing extra selects the built-in code; an empty extra is posted as it is.
        if (code == null) {
            code = SharedResources.conferenceCode;
        }

        if (ConnectionHelper.isConnected(getApplicationContext())) {
            checkConferenceCode(code);
        } else {
            showToast(getResources().getString(R.string.offline));
            finish();
        }
    }

    private void checkConferenceCode(String code) {
        CheckConferenceCodeItem item = new CheckConferenceCodeItem();
        item.code = code;

        new ClientPostAsync(SharedResources.masterServerUrl + "Common/CheckConferenceCode/", new ClientPostAsync.OnPostCompleteListener() {
            @Override
            public void onPostCompleted(String result) {
                if (!StringHelper.isNullOrEmpty(result)) {
                    deserializeConference(result);
                } else {
                    showToast(getResources().getString(R.string.serverConnectUnable));
                }
                // Runs whether or not the code was accepted, after deserializeConference may
                // already have started the next screen, so this screen never stays on the stack.
                finish();
            }
        }).execute(new Gson().toJson(item));
    }

    private void deserializeConference(String result) {
        try {
            JSONObject dataJson = new JSONObject(result);

            // getBoolean throws JSONException when success is missing or not a boolean, and that
            // case ends in the generic message below.
            if (dataJson.getBoolean("success")) {
                ConferenceBasicItem conference = new Gson().fromJson(dataJson.getJSONObject("conference").toString(), ConferenceBasicItem.class);

                // Rejoining reuses the existing entry's index, so joining the same conference
                // twice does not add a second entry.
                if (ConferencesHelper.doesConferenceExist(prefs, conference)) {
                    SharedResources.currentConferenceIndex = ConferencesHelper.getConferenceIndex(prefs, conference.id);
                } else {
                    // The value addConference returns is taken as the new entry's index.
                    SharedResources.currentConferenceIndex = ConferencesHelper.addConference(prefs, conference);
                }

                startActivity(new Intent(LoadingConferenceActivity.this, SplashscreenActivity.class));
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
        // optString returns an empty string when error is absent, and the fallback message covers
        // that case.
        String error = dataJson.optString("error");

        if (!StringHelper.isNullOrEmpty(error)) {
            showToast(error);
        } else {
            showToast(getResources().getString(R.string.serverConnectUnable));
        }
    }

    /**
     * Goes through runOnUiThread, so it can be called from any thread, including the post
     * callback.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
    //endregion
}
