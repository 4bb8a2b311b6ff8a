package com.ixbenor.app.ixbenor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one announcement. The text comes from intent extras when opened from the list, or is
 * downloaded by NOTIFICATION_ID when opened from a notification.
 */
public class AnnouncementDetailsActivity extends AppCompatActivity {

    //region private variables
    private SharedPreferences prefs = null;
    private TextView txtDate;
    private TextView txtDescription;
    private FrameLayout flLoading;
    private View vSquare;
    private String notificationId;

    public AnnouncementItem announcementItem;
    private Bundle extras;

    /**
     * Set only when a notification belongs to a conference other than the current one. Leaving the
     * screen then restarts at ManageConferencesActivity instead of returning to the old
     * conference's screens.
     */
    private boolean needToRedirectToManageConference = false;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            exitActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back goes through exitActivity so the conference redirect also applies here.
        exitActivity();
    }

    /**
     * If required this method will redirect to manage conferences activity
     * if user comes from a notification and that specific notification
     * is not belongs to current selected conference.
     * <p/>
     * if not just finish this activity.
     */
    private void exitActivity() {
        if (needToRedirectToManageConference) {
            Intent intent = new Intent(AnnouncementDetailsActivity.this, ManageConferencesActivity.class);
            // CLEAR_TASK ends this task, including this activity, so the back stack built for the
            // previous conference is dropped.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(SharedResources.IxbeNor_REDIRECT_TO_CONFERENCE, true);
            startActivity(intent);
        } else {
            finish();
        }
    }

    //region initialization

    /**
     * This method will call all the initialize methods
     */
    private void initialize() {
        // Order matters. getReferences loads prefs and views that setThemeColor uses, and the
        // extras must be read before the first bindData. On the download path, bindData first
        // shows the empty item and binds again once the download completes.
        getReferences();
        setThemeColor();
        FromNotificationOrRecyclerView();
        bindData();
    }

    /**
     * This method will initialize all the views
     */
    private void getReferences() {
        prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);
        ColorHelper.setThemeColor(prefs, AnnouncementDetailsActivity.this, false);
        // An empty item keeps bindData from hitting null before any data arrives. Null fields show
        // as empty text.
        announcementItem = new AnnouncementItem();
        extras = getIntent().getExtras();
        flLoading = findViewById(R.id.flLoading);
        txtDate = findViewById(R.id.txtDate);
        txtDescription = findViewById(R.id.txtDescription);
        vSquare = findViewById(R.id.vSquare);
    }

    private void FromNotificationOrRecyclerView() {
        if (extras != null) {
            notificationId = extras.getString(SharedResources.NOTIFICATION_ID);
            // A non-empty NOTIFICATION_ID means the notification path. The text then comes from
            // the API, not from the extras.
            if (notificationId != null && !notificationId.isEmpty()) {
                String conferenceId = extras.getString(SharedResources.IXBENOR_CONFERENCE_ID);
                // The conference must be switched before downloadAnnouncement, because the request
                // URL is built from the current conference's api.
                if (!StringHelper.isNullOrEmpty(conferenceId))
                    changeCurrentConference(conferenceId);

                downloadAnnouncement();
                showHideProgress(false);
            } else {
                announcementItem.description = extras.getString(SharedResources.NOTIFICATION_DESCRIPTION);
                announcementItem.timestamp = extras.getString(SharedResources.NOTIFICATION_TIMESTAMP);
            }
        }
    }

    /**
     * Change current conference index to the announcement's conference index
     *
     * @param conferenceId sent with the notification
     */
    private void changeCurrentConference(String conferenceId) {
        if (SharedResources.multipleConference) {
            // An unknown conference id (-1) leaves the current index unchanged and causes no
            // redirect.
            if (ConferencesHelper.getConferenceIndex(prefs, conferenceId) > -1) {
                if (SharedResources.currentConferenceIndex != ConferencesHelper.getConferenceIndex(prefs, conferenceId))
                    needToRedirectToManageConference = true;

                SharedResources.currentConferenceIndex = ConferencesHelper.getConferenceIndex(prefs, conferenceId);
            }
        } else
            SharedResources.currentConferenceIndex = 0;

        // The theme is applied again because the current conference may have just changed.
        ColorHelper.setThemeColor(prefs, AnnouncementDetailsActivity.this, false);
    }

    /**
     * This method will connect to the API and get the details of the selected announcement
     */
    private void downloadAnnouncement() {

        // When offline, no request is made and the screen keeps the empty item.
        if (!ConnectionHelper.isConnected(getApplicationContext())) {
            showToast(getResources().getString(R.string.offline));
            return;
        }

        showHideProgress(true);

        new ClientDownloadAsync(new ClientDownloadAsync.OnDownloadCompleteListener() {
            @Override
            public void onDownloadCompleted(String downloadResult) {
                if (!StringHelper.isNullOrEmpty(downloadResult)) {
                    deserializeAnnouncement(downloadResult);
                } else {
                    showToast(getResources().getString(R.string.serverConnectUnable));
                    showHideProgress(false);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.api + "announcements.svc/getAnnouncement/?a=" + notificationId);
    }

    /**
     * This method will get the details of the selected announcements
     * from the JSON string
     *
     * @param jsonString response returned by the API
     */
    private void deserializeAnnouncement(String jsonString) {
        JSONObject mJsonObject = null;
        try {
            mJsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mJsonObject != null) {
            boolean success = false;

            try {
                // A missing or non-boolean "success" counts as false and goes to showAPIError.
                success = mJsonObject.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (success) {
                String announcementDetailsJSON = null;
                try {
                    // getString coerces a nested object to its JSON text, so Gson gets the same
                    // input whether the API sends an object or an encoded string.
                    announcementDetailsJSON = mJsonObject.getString("announcementItem");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!StringHelper.isNullOrEmpty(announcementDetailsJSON)) {
                    Type type = new TypeToken<AnnouncementItem>() {
                    }.getType();
                    announcementItem = new Gson().fromJson(announcementDetailsJSON, type);
                    if (announcementItem != null) {
                        // bindData touches views, so it is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bindData();
                            }
                        });

                        showHideProgress(false);
                    } else
                        showHideProgress(false);
                } else
                    showHideProgress(false);
            } else {
                showAPIError(mJsonObject);
                showHideProgress(false);
            }
        } else {
            showToast(getResources().getString(R.string.serverConnectUnable));
            showHideProgress(false);
        }
    }

    /**
     * Bind the data to the view
     */
    private void bindData() {
        txtDescription.setText(announcementItem.description);
        txtDate.setText(announcementItem.timestamp);
    }

    /**
     * Show or hide the loading progress for the operation
     *
     * @param visible whether the loading view is shown
     */
    private void showHideProgress(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // GONE rather than INVISIBLE, so the hidden loading view takes no space.
                flLoading.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Show toast message with application context
     *
     * @param message text to show
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AnnouncementDetailsActivity.this.getApplicationContext(),
                        message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Show the error message came from the API
     *
     * @param jsonObject response returned by the API
     */
    private void showAPIError(JSONObject jsonObject) {
        String error = "";
        try {
            // A missing "error" key leaves the string empty, and the generic server message is
            // shown instead.
            error = jsonObject.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!StringHelper.isNullOrEmpty(error)) {
            showToast(error);
        } else {
            showToast(getResources().getString(R.string.serverConnectUnable));
        }
    }

    /**
     * set theme color to the views
     */
    private void setThemeColor() {
        if (prefs == null)
            prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);

        int color = ColorHelper.getThemeColor(prefs);

        // -1 means no theme color is stored, so the app's primary color is used.
        if (color == -1)
            color = getResources().getColor(R.color.primary);

        if (color != -1)
            vSquare.setBackgroundColor(color);
    }
    //endregion
}
