/*
 * Shows an about screen for the conference at SharedResources.currentConferenceIndex, read from
 * private shared preferences through ConferencesHelper. onCreate calls initialize, which applies
 * the stored theme, looks up the views, colours two of them, fills in the conference text and then
 * loads the about image with Picasso. bindData and setAssets fetch the conference again from prefs
 * on every access instead of keeping a copy, so both see whatever index and stored data are
 * current at that moment. The action bar's up arrow closes the screen, and a public click handler
 * opens a fixed web address.
 */
package com.ixbenor.app.ixbenor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import helper.ColorHelper;
import helper.ConferencesHelper;
import helper.SharedResources;
import helper.StringHelper;

public class AboutActivity extends AppCompatActivity {

    //region private variables
    private SharedPreferences prefs = null;
    /**
     * The view fields stay null until getReferences runs, so anything that touches them must come
     * after it in initialize.
     */
    private TextView tvConferenceName;
    private TextView tvDate;
    private TextView tvVenue;
    private TextView tvDescription;
    private ImageView ivAbout;

    private static final String LOGO_URL = "http://www.eventvendor.example/?s=app";
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Shows the up arrow, whose android.R.id.home item is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this activity, returning to whatever screen lies beneath it,
        // instead of going through the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //region initialization

    /**
     * Initialize methods
     */
    private void initialize() {
        // prefs must be loaded first because the theme, bindData and setAssets all read the
        // conference and colour from it.
        prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);
        ColorHelper.setThemeColor(prefs, AboutActivity.this, false);
        // Views are looked up before setThemeColor and bindData, which would otherwise call
        // methods on null references.
        getReferences();
        setThemeColor();
        bindData();
        setAssets();
    }

    /**
     * This method will initialize the views
     */
    private void getReferences() {
        tvConferenceName = findViewById(R.id.tvConferenceName);
        tvDate = findViewById(R.id.tvDate);
        tvVenue = findViewById(R.id.tvVenue);
        tvDescription = findViewById(R.id.tvDescription);
        ivAbout = findViewById(R.id.ivAbout);
    }

    /**
     * This is handle logo button click
     *
     * @param view {@link View}
     */
    public void onBtnLogoClicked(View view) {
        // Opens LOGO_URL in whichever app handles ACTION_VIEW for that address, usually a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LOGO_URL));
        startActivity(intent);
    }

    /**
     * This method will bind the data to the view
     */
    private void bindData() {
        // When the conference has no details, nothing is set and every view keeps the text from
        // the layout.
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails != null) {
            String name = "";

            if (!StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.name))
                name = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.name;

            // Name, venue and description are only set when non-empty, so a missing value leaves
            // the layout's text rather than blanking it.
            if (!StringHelper.isNullOrEmpty(name))
                tvConferenceName.setText(name);

            String venue = "";
            if (!StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.venue))
                venue = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.venue;

            if (!StringHelper.isNullOrEmpty(venue))
                tvVenue.setText(venue);

            String sDate = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.startDate;
            String eDate = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.endDate;
            // Equal dates, ignoring case, show once: "12 May" and "12 MAY" give "12 May".
            // Differing dates give "12 May - 14 May", and a missing end date shows the start
            // alone. A missing start date clears the field even when an end date exists.
            if (!StringHelper.isNullOrEmpty(sDate)) {
                if (!StringHelper.isNullOrEmpty(eDate)) {
                    if (sDate.toUpperCase().equals(eDate.toUpperCase())) {
                        tvDate.setText(sDate);
                    } else {
                        tvDate.setText(sDate + " - " + eDate);
                    }
                } else {
                    tvDate.setText(sDate);
                }
            } else {
                tvDate.setText("");
            }

            String description = "";
            if (!StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.description))
                description = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.description;

            if (!StringHelper.isNullOrEmpty(description))
                tvDescription.setText(description);
        }
    }

    /**
     * This method will load the images.
     * The cached image is tried first; on a miss the image is downloaded
     * and shown once the download has finished.
     */
    private void setAssets() {
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails != null
                && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.assets != null) {
            if (!StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.assets.aboutScreen)) {
                // The first attempt uses the OFFLINE and NO_CACHE policies and does nothing more
                // on success. Any failure falls through to onError below.
                Picasso.get().load(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.assets.aboutScreen).networkPolicy(NetworkPolicy.OFFLINE, NetworkPolicy.NO_CACHE).into(ivAbout, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        // fetch downloads the image without a target. Only when it succeeds is the
                        // address loaded again, now with the default policy, into ivAbout. A
                        // failed download leaves the view unchanged.
                        Picasso.get().load(ConferencesHelper.getConference(prefs,
                                SharedResources.currentConferenceIndex).confDetails.assets.aboutScreen).fetch(new Callback() {
                            @Override
                            public void onSuccess() {
                                Picasso.get().load(ConferencesHelper.getConference(prefs,
                                        SharedResources.currentConferenceIndex).confDetails.assets.aboutScreen).into(ivAbout);
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * This method will set the theme color for text views
     */
    private void setThemeColor() {
        // This check only matters if the method is called before initialize has loaded prefs.
        if (prefs == null)
            prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);

        int color = ColorHelper.getThemeColor(prefs);

        // -1 from ColorHelper means no theme colour is stored, so the app's primary colour is used
        // instead.
        if (color == -1)
            color = getResources().getColor(R.color.primary);

        if (color != -1) {
            // Only the date and venue take the theme colour, while the name and description keep
            // their layout colours.
            tvDate.setTextColor(color);
            tvVenue.setTextColor(color);
        }
    }
    //endregion
}
