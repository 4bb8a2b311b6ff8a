/*
 * Loads the live poll questions for one activity and shows them in a ViewPager with a linked tab
 * strip. The activity ID comes from the IxbeNor_ACTIVITY_ID extra. getExtras starts the download,
 * deserializePolling parses the reply into pollingList, and bindData connects the pager, the tabs
 * and the tab sizing. An empty ID closes the screen with a toast. Errors and the offline state are
 * shown as toasts, and the loading overlay is switched through runOnUiThread.
 */
package com.ixbenor.app.ixbenor;

import adapter.PollingPagerAdapter;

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
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.PollingItem;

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

public class PollingActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    // Fixed tabs filling the width when they fit on screen, scrollable tabs otherwise
    private Runnable tabLayoutConfig = new Runnable() {
        @Override
        public void run() {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float dpWidth = metrics.widthPixels / metrics.density;
            tlPolling.setMinimumWidth(100);
            // Example: 1080 px at density 2.625 is about 411 dp, and dividing by the minimum width
            // of 100 gives 4.11. So up to 4 tabs are fixed, and 5 or more scroll.
            if (tlPolling.getTabCount() < (dpWidth / tlPolling.getMinimumWidth())) {
                tlPolling.setTabMode(TabLayout.MODE_FIXED);
                tlPolling.setTabGravity(TabLayout.GRAVITY_FILL);
                // In fixed mode the strip is stretched to the parent's width so that GRAVITY_FILL
                // spreads the tabs across the screen.
                ViewGroup.LayoutParams params = tlPolling.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                tlPolling.setLayoutParams(params);
            } else {
                tlPolling.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
        }
    };

    //shared resources
    private SharedPreferences prefs;

    //references
    private ViewPager vpPolling;
    private TabLayout tlPolling;
    private FrameLayout flLoading;

    //datas
    private String activityId;
    /**
     * Poll items parsed from the reply and handed to PollingPagerAdapter; null until a successful
     * reply arrives.
     */
    private ArrayList<PollingItem> pollingList;

    private PollingPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polling);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home and back both end the screen through stopActivity.
            stopActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        stopActivity();
    }

    private void initialize() {
        prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);
        ColorHelper.setThemeColor(prefs, PollingActivity.this, false);
        getReferences();
        setThemeColor();
        // getExtras runs last because it can start the download, whose result uses the views found
        // above.
        getExtras();
    }

    private void getReferences() {
        vpPolling = findViewById(R.id.vpPolling);
        tlPolling = findViewById(R.id.tlPolling);
        flLoading = findViewById(R.id.flLoading);
    }

    private void saveAnswers() {

    }

    private void getExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key gives the empty default, which is handled the same way as an empty ID.
            activityId = bundle.getString("IxbeNor_ACTIVITY_ID", "");
            if (!StringHelper.isNullOrEmpty(activityId)) {
                getPolling();
            } else {
                showToast("Unable to get the ID.");
                finish();
            }
        }
    }

    /**
     * Fetches the polls from the conference API's LivePolling endpoint, passing the activity ID as
     * parameter a. Offline devices get only a toast, and the overlay stays hidden.
     */
    private void getPolling() {
        if (ConnectionHelper.isConnected(getApplicationContext())) {
            showHideProgress(true);
            new ClientDownloadAsync(new ClientDownloadAsync.OnDownloadCompleteListener() {
                @Override
                public void onDownloadCompleted(String json) {
                    if (!StringHelper.isNullOrEmpty(json)) {
                        deserializePolling(json);
                    } else {
                        showToast(getResources().getString(R.string.serverConnectUnable));
                        showHideProgress(false);
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ConferencesHelper.getConference(prefs ,SharedResources.currentConferenceIndex).confDetails.api + "LiveSessions.svc/LivePolling/?a=" + activityId);
        } else {
            showToast(getResources().getString(R.string.offline));
        }
    }

    /**
     * Parses the poll reply. A successful reply with an empty polling field leaves the pager
     * unbound. Every parsed reply hides the overlay, and an unparsable reply shows the connection
     * message.
     */
    private void deserializePolling(String response) {
        JSONObject rootObject = null;
        boolean success = false;
        String pollingJson = null;

        try {
            rootObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (rootObject != null) {
            try {
                success = rootObject.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (success) {
                try {
                    pollingJson = rootObject.getString("polling");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!StringHelper.isNullOrEmpty(pollingJson)) {
                    Type type = new TypeToken<ArrayList<PollingItem>>() {
                    }.getType();
                    // The TypeToken gives Gson the generic list type, so each element becomes a
                    // PollingItem.
                    pollingList = new Gson().fromJson(pollingJson, type);
                    bindData();
                }
            } else {
                showAPIError(rootObject);
            }
            showHideProgress(false);
        } else {
            showToast(getResources().getString(R.string.serverConnectUnable));
            showHideProgress(false);
        }
    }

    private void showAPIError(JSONObject rootObject) {
        String error = "";
        try {
            error = rootObject.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!StringHelper.isNullOrEmpty(error)) {
            showToast(error);
        } else {
            showToast(getResources().getString(R.string.serverConnectUnable));
        }
    }

    private void bindData() {
        // setupWithViewPager builds the tabs from the adapter. tabLayoutConfig is posted to the
        // strip's message queue, so it runs later on the main thread.
        adapter = new PollingPagerAdapter(getSupportFragmentManager(), pollingList);
        vpPolling.setAdapter(adapter);
        tlPolling.setupWithViewPager(vpPolling);
        // The tab callbacks in this class are all empty.
        tlPolling.addOnTabSelectedListener(this);
        tlPolling.post(tabLayoutConfig);
    }

    private void stopActivity() {
        finish();
    }

    private void showHideProgress(final boolean isShow) {
        PollingActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });

    }

    private void showToast(final String text) {
        PollingActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Colours the tab strip with the stored theme colour, or with R.color.primary when ColorHelper
     * returns -1.
     */
    private void setThemeColor() {
        if (prefs == null) {
            prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);
        }
        int themeColor = ColorHelper.getThemeColor(prefs);
        if (themeColor == -1) {
            themeColor = getResources().getColor(R.color.primary);
        }
        if (themeColor != -1) {
            tlPolling.setBackgroundColor(themeColor);
        }
    }
}
