/*
 * Shows the current conference's sponsors as one ViewPager page per category, each with a matching
 * tab, and opens a detail screen for a tapped sponsor. Startup applies the theme, finds the views,
 * colours the toolbar and then chooses a data source. A cached sponsorList whose sponsorVersion
 * matches currentVersion is shown directly. Otherwise the list is downloaded for
 * SharedResources.languageCode, stored on the conference and saved through ConferencesHelper. With
 * no connection, the cached list, if any, is shown with an offline notice.
 */
package com.ixbenor.app.ixbenor;

import adapter.SponsorPagerAdapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixbenor.app.ixbenor.fragments.SponsorFragment;

import datacontract.SponsorCategoryItem;
import datacontract.SponsorItem;

import helper.ClientDownloadAsync;
import helper.ColorHelper;
import helper.ConferencesHelper;
import helper.ConnectionHelper;
import helper.SharedResources;
import helper.StringHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SponsorFragment reports a tapped sponsor through sponsorSelected on this listener.
 */
public class SponsorActivity extends AppCompatActivity implements SponsorFragment.OnSponsorSelectedListener {

    private Toolbar tbSponsors;

    private TabLayout tlCategory;
    private ViewPager vpCategory;

    /**
     * Loading overlay. checkOffline can hide it and downloadSponsor show it again within the same
     * pass.
     */
    private FrameLayout flLoading;

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home)
        {
            SponsorActivity.this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initialize() {

        prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);

        ColorHelper.setThemeColor(prefs, this, false);

        getReferences();

        setThemeColor();

        checkVersion();
    }

    private void getReferences() {

        tlCategory = findViewById(R.id.tlCategory);
        vpCategory = findViewById(R.id.vpCategory);

        flLoading = findViewById(R.id.flLoading);

        tbSponsors = findViewById(R.id.tbSponsors);

    }


    /**
     * Posted from setupTabRecyclerView so it runs after the tabs exist. Screen width is converted
     * to dp and divided by the minimum tab width of 100. A 1080 px screen at density 2.625 is
     * about 411 dp, giving about 4.1, so 4 tabs use fixed mode and 5 or more become scrollable.
     */
    Runnable tabLayoutConfig = new Runnable() {
        @Override
        public void run() {
            DisplayMetrics displayMetrics = SponsorActivity.this.getResources().getDisplayMetrics();

            float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;

            tlCategory.setMinimumWidth(100);

            if (tlCategory.getTabCount() < (screenWidthDp / tlCategory.getMinimumWidth())) {
                tlCategory.setTabMode(TabLayout.MODE_FIXED);
                tlCategory.setTabGravity(TabLayout.GRAVITY_FILL);

                ViewGroup.LayoutParams layoutParams = tlCategory.getLayoutParams();
                // Fill gravity spreads tabs only across the TabLayout's own width, so the layout
                // is stretched to its parent.
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                tlCategory.setLayoutParams(layoutParams);

            } else {
                tlCategory.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
        }
    };

    /**
     * A null list means nothing is cached for this conference, so the version check is skipped. An
     * empty non-null list still goes through checkOffline, which then downloads.
     */
    private void checkVersion() {
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).sponsorList != null) {
            checkOffline();
        } else {
            downloadSponsor();
        }
    }

    private void downloadSponsor() {
        // When offline, this falls back to getOfflineSponsor. Because this method is also reached
        // on a version mismatch, a list cached for an older version can still be shown when
        // offline.
        if (ConnectionHelper.isConnected(getApplicationContext())) {
            showLoading(true);

            ClientDownloadAsync clientDownloadAsync = new ClientDownloadAsync(new ClientDownloadAsync.OnDownloadCompleteListener() {
                @Override
                public void onDownloadCompleted(String result) {
                    if (!StringHelper.isNullOrEmpty(result)) {
                        deserializeSponsor(result);
                    } else {
                        showLoading(false);

                        showToast(getResources().getString(R.string.serverConnectUnable));
                    }
                }
            });
            // The current language is sent in the lang query parameter, appended to the
            // conference's api base.
            clientDownloadAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.api + "sponsors.svc/?lang=" + SharedResources.languageCode);
        } else {
            getOfflineSponsor(false);
        }
    }


    private void deserializeSponsor(String result) {
        JSONObject dataJson = null;
        try {
            dataJson = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (dataJson != null) {
            boolean success = false;
            try {
                success = dataJson.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (success) {
                String sponsorList = "";

                try {
                    // categories is read with getString, so a JSON array comes back as its text
                    // and Gson parses it below.
                    sponsorList = dataJson.getString("categories");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!StringHelper.isNullOrEmpty(sponsorList)) {
                    // The anonymous TypeToken subclass keeps the generic type
                    // ArrayList<SponsorCategoryItem>, which Gson needs to build the right element
                    // class.
                    Type type = new TypeToken<ArrayList<SponsorCategoryItem>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // The parsed list replaces the cached one in memory even when it is empty. It
                    // is saved and shown only when it has at least one category, so an empty array
                    // leaves no tabs and just hides the overlay.
                    ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).sponsorList = gson.fromJson(sponsorList, type);
                    if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).sponsorList != null && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).sponsorList.size() > 0) {
                        ConferencesHelper.saveConferences(prefs);
                        // Setting the adapter and tabs are view operations, so they are posted to
                        // the UI thread from the download callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                setupTabRecyclerView();
                            }
                        });
                    }
                    showLoading(false);
                } else {
                    showLoading(false);
                }
            } else {
                showAPIError(dataJson);

                showLoading(false);
            }
        } else {
            showLoading(false);

            showToast(getResources().getString(R.string.serverConnectUnable));
        }
    }

    private void checkOffline() {
        showLoading(true);
        // Both version strings must be non-empty and equal when case is ignored: "v2" and "V2"
        // match, but "v2" and "v3" do not. Any other outcome downloads again. The overlay is
        // hidden before downloadSponsor, which shows it again only when there is a connection.
        if (!StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).sponsorVersion) && !StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).currentVersion)) {
            if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).sponsorVersion.toUpperCase().equals(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).currentVersion.toUpperCase())) {
                if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).sponsorList != null && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).sponsorList.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupTabRecyclerView();
                        }
                    });
                    showLoading(false);
                } else {
                    showLoading(false);
                    downloadSponsor();
                }
            } else {
                showLoading(false);
                downloadSponsor();
            }
        } else {
            showLoading(false);
            downloadSponsor();
        }
    }

    /**
     * Checks for an empty list again because it is reached from three paths. setupWithViewPager
     * creates one tab per adapter page, and tabLayoutConfig is posted so the tab count is final
     * when it runs.
     */
    private void setupTabRecyclerView() {
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).sponsorList != null && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).sponsorList.size() > 0) {
            SponsorPagerAdapter sponsorPagerAdapter = new SponsorPagerAdapter(getSupportFragmentManager(), ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).sponsorList);
            vpCategory.setAdapter(sponsorPagerAdapter);
            tlCategory.setupWithViewPager(vpCategory);

            tlCategory.post(tabLayoutConfig);
        }
    }

    /**
     * silently suppresses the toasts, and the only call in this class passes false. The overlay is
     * shown and then hidden within this method whether or not a cached list exists.
     */
    private void getOfflineSponsor(boolean silently) {
        showLoading(true);
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).sponsorList != null && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).sponsorList.size() > 0) {
            if (!silently) {
                showToast(getResources().getString(R.string.offline) + " " + getResources().getString(R.string.mpOfflineDataUsed));
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupTabRecyclerView();
                }
            });
        } else {
            if (!silently) {
                showToast(getResources().getString(R.string.offline));
            }
        }
        showLoading(false);
    }

    /*    error display    */
    private void showToast(final String message) {
        // Uses the activity as context and posts to the UI thread, so it can be called from the
        // download callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SponsorActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Prefers the server's error text and falls back to the generic connection message when that
     * field is missing or empty.
     */
    private void showAPIError(JSONObject dataJson) {
        String APIError = "";
        try {
            APIError = dataJson.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!StringHelper.isNullOrEmpty(APIError)) {
            showToast(APIError);
        } else {
            showToast(this.getResources().getString(R.string.serverConnectUnable));
        }
    }

    private void showLoading(final boolean isVisible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flLoading.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        });
    }


    /**
     * Uri.parse does not check the string, so the app that opens depends on the scheme of website.
     */
    public void onWebsiteClicked(String website) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
        startActivity(intent);
    }


    @Override

    public void sponsorSelected(SponsorItem sponsorItem) {
        // putExtra with the whole SponsorItem compiles only because SponsorItem is Parcelable or
        // Serializable. Logo, title, description and website are also sent as separate extras.
        Intent intent = new Intent(getApplicationContext(), SponsorDetails.class);
        intent.putExtra("detail", sponsorItem);
        intent.putExtra("logo", sponsorItem.photo);
        intent.putExtra("title", sponsorItem.name);
        intent.putExtra("description", sponsorItem.description);
        intent.putExtra("website", sponsorItem.website);
        startActivity(intent);
    }

    private void setThemeColor() {

        // On the path from initialize, prefs is already set, so this branch is skipped there.
        if (prefs == null) {

            prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);

        }

        int color = ColorHelper.getThemeColor(prefs);

        // -1 means no saved colour and falls back to R.color.primary.
        if (color == -1) {

            color = SponsorActivity.this.getResources().getColor(R.color.primary);

        }

        // -1 is also opaque white (0xFFFFFFFF), so if the saved or primary colour is white, the
        // toolbar is left uncoloured.
        if (color != -1) {

            tbSponsors.setBackgroundColor(color);

        }

    }
}
