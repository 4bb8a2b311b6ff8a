package com.ixbenor.app.ixbenor;

import adapter.StaffPagerAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.ixbenor.app.ixbenor.fragments.ContactsFragment;

import datacontract.StaffCategoryItem;
import datacontract.StaffItem;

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
 * Shows the staff contacts of the current conference, one tab per StaffCategoryItem. Cached data
 * is reused when the stored contacts version matches the current one.
 */
public class ContactsActivity extends AppCompatActivity implements ContactsFragment.OnDelegateSelectedListener {

    private TabLayout tlCategory;
    private ViewPager vpCategory;
    private FrameLayout flLoading;
    private Toolbar tbContacts;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Method called to initialize object when view is created
     */
    private void initialize() {
        prefs = getSharedPreferences("IXBENOR_GAINSECURE", Context.MODE_PRIVATE);
        getReferences();
        // getReferences must run first because this colors tbContacts. prefs is already assigned
        // at this point.
        setThemeColor();
        ColorHelper.setThemeColor(prefs, this, false);
        // With no stored contacts version, the cache is skipped and a download starts straight
        // away.
        checkVersion();
    }

    /**
     * Method called to get references of the views
     */
    private void getReferences() {
        tlCategory = findViewById(R.id.tlCategory);
        vpCategory = findViewById(R.id.vpCategory);
        flLoading = findViewById(R.id.flLoading);
        tbContacts = findViewById(R.id.tbContacts);
    }

    /**
     * Method called to check speaker list version of the client app to make sure the client app uses the latest data. If the version in app is different than version in the server, then downloadStaff process will be started.
     */
    private void checkVersion() {
        // Check version
        if (!StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).contactsVersion))
            checkOffline();
        else
            downloadStaff();
    }

    /**
     * Method called to check whether the app is connected to the internet. If YES, data are downloaded from server and parsed. Otherwise, data are pulled from the local cache.
     */
    private void downloadStaff() {
        // The staff list is requested for SharedResources.languageCode, and the api base is joined
        // directly to the path.
        if (ConnectionHelper.isConnected(getApplicationContext())) {
            showHideProgress(true);
            new ClientDownloadAsync(new ClientDownloadAsync.OnDownloadCompleteListener() {
                @Override
                public void onDownloadCompleted(String result) {
                    // Unlike the offline path, an empty response only reports the failure. Cached
                    // staff is not shown here.
                    if (!StringHelper.isNullOrEmpty(result))
                        deserializeStaff(result);
                    else {
                        showToast(getResources().getString(R.string.serverConnectUnable));
                        showHideProgress(false);
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.api + "Speakers.svc/?lang=" + SharedResources.languageCode);
        } else
            getOfflineStaff(false);
    }

    /**
     * Method called to parse json of contacts list
     *
     * @param result Json data result from the server
     */
    private void deserializeStaff(String result) {
        JSONObject dataJson = null;
        try {
            dataJson = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (dataJson != null) {
            String staffList = "";
            boolean isSuccess = false;

            try {
                isSuccess = dataJson.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (isSuccess) {
                try {
                    staffList = dataJson.getString("staffList");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                if (!StringHelper.isNullOrEmpty(staffList)) {

                    Type listType = new TypeToken<ArrayList<StaffCategoryItem>>() {
                    }.getType();
                    // The parsed list replaces the in-memory cache even when it is empty, but it
                    // is saved to prefs only when it has items.
                    ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).staffList = new Gson().fromJson(staffList, listType);

                    if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).staffList != null && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).staffList.size() > 0) {
                        ConferencesHelper.saveConferences(prefs);
                        // setupTabRecyclerView touches views, so it goes through runOnUiThread,
                        // while showHideProgress and showToast post themselves.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setupTabRecyclerView();
                            }
                        });
                        showHideProgress(false);
                    } else
                        showHideProgress(false);
                } else
                    showHideProgress(false);
            } else {
                showAPIError(dataJson);
                showHideProgress(false);
            }
        } else {
            showToast(getResources().getString(R.string.serverConnectUnable));
            showHideProgress(false);
        }
    }

    /**
     * Method called to setup the view pager and tabs to display contacts data
     */
    private void setupTabRecyclerView() {
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).staffList != null && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).staffList.size() > 0) {
            vpCategory.setAdapter(new StaffPagerAdapter(getSupportFragmentManager(), ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).staffList));
            tlCategory.setupWithViewPager(vpCategory);
            // Posted so the tab mode is decided after setupWithViewPager has created one tab per
            // category.
            tlCategory.post(tabLayoutConfig);
        }
    }

    /**
     * Method called to check contacts data in the local cache before displaying the data
     */
    private void checkOffline() {
        showHideProgress(true);

        // The cache is used only when both versions are present. If either is missing, a fresh
        // download is made.
        if (StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).contactsVersion) || StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).currentVersion)) {
            showHideProgress(false);
            downloadStaff();
        } else {
            // The versions are compared ignoring case. A match means the cached staff list is
            // shown.
            if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).contactsVersion.toUpperCase().equals(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).currentVersion.toUpperCase())) {
                // With auto true, an empty cache starts a download instead of showing an offline
                // toast.
                getOfflineStaff(true);
            } else {
                showHideProgress(false);
                downloadStaff();
            }
        }
    }

    /**
     * Method called to get local contacts data
     *
     * @param auto True if checks is done automatically, false otherwise
     */
    private void getOfflineStaff(boolean auto) {
        showHideProgress(true);
        // If data stored in local cache is available
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).staffList != null && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).staffList.size() > 0) {
            setupTabRecyclerView();
            showHideProgress(false);
            if (!auto)
                showToast(getResources().getString(R.string.offline) + " " + getResources().getString(R.string.mpOfflineDataUsed));
        } else {
            showHideProgress(false);
            // When offline, downloadStaff calls back here with auto false. That call only shows a
            // toast, so the two methods cannot loop.
            if (auto)
                downloadStaff();
            else
                showToast(getResources().getString(R.string.offline));
        }
    }

    /**
     * Method called to show popup toast (short duration)
     *
     * @param message Message to be displayed
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Method called to show error returned from the server when getting contacts data
     *
     * @param dataJson Json object of data result from the server
     */
    private void showAPIError(JSONObject dataJson) {
        String error = "";
        try {
            error = dataJson.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!StringHelper.isNullOrEmpty(error))
            showToast(error);
        else
            showToast(this.getResources().getString(R.string.serverConnectUnable));
    }

    /**
     * Method called to show or hide loading indicator
     *
     * @param show True to show loading indicator, false to hide loading indicator
     */
    private void showHideProgress(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flLoading.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Method called when contact person is clicked
     *
     * @param staffItem StaffItem instance holding contact person information
     */
    @Override
    public void onDelegateSelected(StaffItem staffItem) {
        if (staffItem != null) {
            Intent intent = new Intent(getApplicationContext(), DetailsBiographyActivity.class);
            // The key "detail" must match the one DetailsBiographyActivity reads with
            // getParcelable.
            intent.putExtra("detail", staffItem);
            startActivity(intent);
        }
    }

    /**
     * TabLayout configuration runnable. Tabs fill the width when they all fit on screen at the minimum tab width; otherwise the tab layout becomes scrollable.
     */
    Runnable tabLayoutConfig = new Runnable() {
        @Override
        public void run() {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // This is the screen width in dp. For example, a 1080-pixel screen at density 3.0
            // gives 360.
            float screenWidthDp = (metrics.widthPixels / metrics.density);
            tlCategory.setMinimumWidth(100);
            // This is how many 100-wide tabs fit. For example, 360 / 100 = 3.6, so up to three
            // tabs fill the width and four or more make the layout scroll.
            float maxFixedTabs = screenWidthDp / tlCategory.getMinimumWidth();
            if (tlCategory.getTabCount() < maxFixedTabs) {
                tlCategory.setTabMode(TabLayout.MODE_FIXED);
                tlCategory.setTabGravity(TabLayout.GRAVITY_FILL);
                ViewGroup.LayoutParams layoutParams = tlCategory.getLayoutParams();
                // MATCH_PARENT lets GRAVITY_FILL spread the fixed tabs across the full layout
                // width.
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                tlCategory.setLayoutParams(layoutParams);
            } else {
                tlCategory.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
        }
    };

    /**
     * Set default themecolor to toolbar
     */
    private void setThemeColor() {
        // initialize assigns prefs before this runs, so this fallback only matters for other
        // callers.
        if (prefs == null)
            prefs = getSharedPreferences("IXBENOR_GAINSECURE", Context.MODE_PRIVATE);

        // Set themecolor
        int color = ColorHelper.getThemeColor(prefs);
        // A value of -1 is taken to mean no theme color is stored, so the primary resource color
        // is used.
        if (color == -1)
            color = getResources().getColor(R.color.primary);

        if (color != -1) {
            tbContacts.setBackgroundColor(color);
        }
    }

}
