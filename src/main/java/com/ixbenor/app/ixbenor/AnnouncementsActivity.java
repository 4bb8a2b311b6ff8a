package com.ixbenor.app.ixbenor;

import adapter.AnnouncementRecyclerAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.AnnouncementItem;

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
 * Shows the announcements of the conference at SharedResources.currentConferenceIndex, downloading
 * them when online and otherwise falling back to the list cached in that conference.
 */
public class AnnouncementsActivity extends AppCompatActivity {

    private RecyclerView rvAnnouncement;
    private FrameLayout flLoading;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announment);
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
        getReferences();
        // Every activity here uses the same preferences file name. Conference data is read from
        // this file and saved back to it.
        prefs = getSharedPreferences("IXBENOR_GAINSECURE", Context.MODE_PRIVATE);
        ColorHelper.setThemeColor(prefs, this, false);
        // Must run after prefs is assigned and the views are found, because the download path
        // reads the conference from prefs and toggles flLoading.
        downloadAnnouncement();
    }

    /**
     * Method called to get references of the views
     */
    private void getReferences() {
        flLoading = findViewById(R.id.flLoading);
        rvAnnouncement = findViewById(R.id.rvAnnouncement);
    }

    /**
     * Method called to check whether the app is connected to the internet. If YES, data are downloaded from server and parsed. Otherwise, data are pulled from the local cache.
     */
    private void downloadAnnouncement() {
        if (ConnectionHelper.isConnected(getApplicationContext())) {
            showHideProgress(true);
            // The api base is joined directly to the path, so it is expected to end with a slash.
            // THREAD_POOL_EXECUTOR runs this download in parallel with other AsyncTasks instead of
            // queueing it on the serial default.
            new ClientDownloadAsync(new ClientDownloadAsync.OnDownloadCompleteListener() {
                @Override
                public void onDownloadCompleted(String result) {
                    if (!StringHelper.isNullOrEmpty(result))
                        deserializeAnnouncement(result);
                    else {
                        showToast(getResources().getString(R.string.serverConnectUnable));
                        showHideProgress(false);
                        // Passing true keeps the cache fallback silent, because a
                        // connection-failure toast was just shown.
                        checkOfflineAnnouncements(true);
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.api + "announcements.svc/");
        } else
            checkOfflineAnnouncements(false);
    }

    /**
     * Method called to check for announcement data in the local cache
     *
     * @param auto True if checks is done automatically, false otherwise
     */
    private void checkOfflineAnnouncements(boolean auto) {
        // Only null is checked here. An empty cached list still takes this branch, so the
        // offline-data toast is shown although nothing gets listed.
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).announcementList != null) {
            getOfflineAnnouncement();
            if (!auto)
                showToast(getResources().getString(R.string.offline) + " " + getResources().getString(R.string.mpOfflineDataUsed));
        } else if (!auto) {
            showToast(getResources().getString(R.string.offline));
        }
    }

    /**
     * Method called to get local announcement data
     */
    private void getOfflineAnnouncement() {
        showHideProgress(true);
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).announcementList != null
                && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).announcementList.size() > 0) {
            setupTabRecyclerView();
            showHideProgress(false);
        } else
            showHideProgress(false);
    }

    /**
     * Method called to parse json of announcement list
     *
     * @param result Json data result from the server
     */
    private void deserializeAnnouncement(String result) {
        JSONObject dataJson = null;
        try {
            dataJson = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If the body is not valid JSON, dataJson stays null and it is handled as an empty response.
        if (dataJson != null) {
            String announcementList = "";
            boolean isSuccess = false;

            try {
                // A missing or non-boolean "success" counts as failure and is routed to
                // showAPIError.
                isSuccess = dataJson.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (isSuccess) {
                try {
                    announcementList = dataJson.getString("announcementList");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!StringHelper.isNullOrEmpty(announcementList)) {
                    Type listType = new TypeToken<ArrayList<AnnouncementItem>>() {
                    }.getType();
                    // The parsed list replaces the in-memory cache even when it is empty, but it
                    // is saved to prefs only when it has at least one item.
                    ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).announcementList = new Gson().fromJson(announcementList, listType);
                    if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).announcementList != null && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).announcementList.size() > 0) {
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
            checkOfflineAnnouncements(true);
        }
    }

    /**
     * Method called to setup the recyclerview to display announcement list
     */
    private void setupTabRecyclerView() {
        // Re-checks the cache so any caller may invoke it, and builds a fresh adapter on each
        // call.
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).announcementList != null && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).announcementList.size() > 0) {
            rvAnnouncement.setLayoutManager(new LinearLayoutManager(rvAnnouncement.getContext()));
            rvAnnouncement.setAdapter(new AnnouncementRecyclerAdapter(prefs, getApplicationContext(), ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).announcementList));
            rvAnnouncement.invalidate();
        }
    }

    /**
     * Method called to show error returned from the server when getting announcement data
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

        // The server's own error text is preferred. A missing or empty "error" falls back to the
        // generic message.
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
        // Posting to the UI thread lets this be called from the download callback as well as from
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flLoading.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Method called to show toast message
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

}
