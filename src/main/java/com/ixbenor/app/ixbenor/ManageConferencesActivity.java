/*
 * Lists the joined conferences by name in a simple ListView, in the order
 * ConferencesHelper.getConferences returns them, so a row's position is also that conference's
 * index. Tapping a row stores that position as SharedResources.currentConferenceIndex and opens
 * SplashscreenActivity. The add button opens StartupActivity to join another conference. Two
 * intent extras decide whether the up arrow shows and whether MainActivity opens at once.
 */
package com.ixbenor.app.ixbenor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import datacontract.ConferenceItem;
import helper.ConferencesHelper;
import helper.SharedResources;

import java.util.ArrayList;

/**
 * Lists the joined conferences by name. A tap makes that conference current and opens it through
 * SplashscreenActivity; the add button joins another one. IxbeNor_REDIRECT_TO_CONFERENCE opens the
 * current conference's MainActivity at once.
 */
public class ManageConferencesActivity extends AppCompatActivity {

    //region Private Properties
    private SharedPreferences prefs;
    private ListView lvConferences;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_conferences);
        // The up arrow shows only when the caller sets the extra to true; without the extra it
        // stays hidden.
        getSupportActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra(SharedResources.MANAGE_CONFERENCE_BACK_ARROW, false));

        initialize();

        // Checked after initialize, so the list is already built beneath MainActivity and pressing
        // back there lands on it.
        if (getIntent().getBooleanExtra(SharedResources.IxbeNor_REDIRECT_TO_CONFERENCE, false)) {
            startActivity(new Intent(ManageConferencesActivity.this, MainActivity.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just closes this screen and returns to whatever opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //region Private Methods
    private void initialize() {
        prefs = getSharedPreferences("IXBENOR_GAINSECURE", Context.MODE_PRIVATE);
        lvConferences = findViewById(R.id.lvConferences);

        ArrayList<String> names = new ArrayList<>();
        for (ConferenceItem conference : ConferencesHelper.getConferences(prefs)) {
            names.add(conference.confDetails.name);
        }

        lvConferences.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lvConferences.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This relies on the list order matching the stored order, so the row position is
                // a valid conference index.
                SharedResources.currentConferenceIndex = position;
                startActivity(new Intent(ManageConferencesActivity.this, SplashscreenActivity.class));
            }
        });
    }
    //endregion

    //region Button Events
    public void onBtnAddConferenceClicked(View view) {
        // This screen is not finished, so backing out of the join flow returns here.
        startActivity(new Intent(ManageConferencesActivity.this, StartupActivity.class));
    }
    //endregion
}
