/*
 * Shows the venue layout and applies the theme colour stored in the shared preferences file to
 * this activity through ColorHelper.
 */
package com.ixbenor.app.ixbenor;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import helper.ColorHelper;

public class DetailsVenueActivity extends AppCompatActivity {

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_venue);
        initialize();
    }

    private void initialize(){
        // This is the same preferences file the other screens read, so every screen picks up one
        // stored theme.
        prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);
        ColorHelper.setThemeColor(prefs, this, true);
    }
}
