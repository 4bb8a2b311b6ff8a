/*
 * Routes the app's start. With no joined conference it goes to StartupActivity, and offline it
 * goes straight to ManageConferencesActivity. Online, it first posts the IDs of the joined
 * conferences to the master server, and the reply's expired list is removed from storage. The
 * number of conferences left then picks the next screen. Every path ends in navigate, which starts
 * the chosen screen and finishes this one.
 */
package com.ixbenor.app.ixbenor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import datacontract.CheckConferences;
import datacontract.ExpiredConferences;
import helper.ClientPostAsync;
import helper.ConferencesHelper;
import helper.ConnectionHelper;
import helper.SharedResources;
import helper.StringHelper;

/**
 * Opened by the launcher. Without a joined conference it opens StartupActivity; otherwise it asks
 * the master server which joined conferences have expired, drops them and opens
 * ManageConferencesActivity, or StartupActivity when none is left.
 */
public class InitializationActivity extends AppCompatActivity {

    //region Private Properties
    private SharedPreferences prefs;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initialization);
        getSupportActionBar().hide();

        initialize();
    }

    //region Private Methods
    private void initialize() {
        // Opens the same preferences file name as the other screens, where the joined conferences
        // are kept.
        prefs = getSharedPreferences("IXBENOR_GAINSECURE", Context.MODE_PRIVATE);

        if (ConferencesHelper.getConferences(prefs).size() == 0) {
            navigate(StartupActivity.class);
        } else if (ConnectionHelper.isConnected(getApplicationContext())) {
            checkConferences();
        } else {
            navigate(ManageConferencesActivity.class);
        }
    }

    private void checkConferences() {
        // The request body is a CheckConferences object built from the stored IDs and serialised
        // with Gson.
        String json = new Gson().toJson(new CheckConferences(ConferencesHelper.getConferencesID(prefs)));

        new ClientPostAsync(SharedResources.masterServerUrl + "Common/CheckConferences/", new ClientPostAsync.OnPostCompleteListener() {
            @Override
            public void onPostCompleted(String result) {
                // No answer keeps every joined conference.
                if (!StringHelper.isNullOrEmpty(result)) {
                    ExpiredConferences expiredConferences = new Gson().fromJson(result, ExpiredConferences.class);
                    ConferencesHelper.removeExpiredConferences(prefs, expiredConferences.expired);
                }

                // Counted again after the removal, because every joined conference may have
                // expired and the user must then join one anew.
                if (ConferencesHelper.getConferences(prefs).size() == 0) {
                    navigate(StartupActivity.class);
                } else {
                    navigate(ManageConferencesActivity.class);
                }
            }
        }).execute(json);
    }

    /**
     * Finishing here keeps this routing screen off the back stack, so back from the next screen
     * leaves the app instead of repeating the check.
     */
    private void navigate(Class<?> screen) {
        startActivity(new Intent(InitializationActivity.this, screen));
        finish();
    }
    //endregion
}
