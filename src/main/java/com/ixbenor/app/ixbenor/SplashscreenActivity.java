/*
 * Decides the first screen from whether the current conference has a saved user, and in parallel
 * refreshes the per-conference button links. The one-second timer and the download run
 * independently, so navigation never waits for the server, and the download callback can finish
 * after this screen has closed. All reads and writes go through ConferencesHelper.getConference
 * for SharedResources.currentConferenceIndex. saveConferences persists changes to the preferences
 * file that the other screens also open.
 */
package com.ixbenor.app.ixbenor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import helper.ClientDownloadAsync;
import helper.ConferencesHelper;
import helper.ConnectionHelper;
import helper.SharedResources;
import helper.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry screen. After about one second it opens WelcomeActivity or MainActivity and closes.
 * Meanwhile it fetches initialInfo to store the registration and resource links.
 */
public class SplashscreenActivity extends AppCompatActivity {

    private SharedPreferences prefs;

    private FrameLayout frLoading;

    /**
     * Assigned in checkSession during onCreate, so onDestroy can cancel it unconditionally. After
     * the timer itself has called finish, that cancel has no effect.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        getSupportActionBar().hide();

        initialize();
    }

    @Override
    protected void onDestroy() {
        // Left early, the splash opens no screen.
        timer.cancel();
        super.onDestroy();
    }

    private void initialize() {
        prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);

        frLoading = findViewById(R.id.frLoading);

        // The timer starts here, before the download is queued, so the move to the next screen
        // happens about one second after creation whatever the network does.
        checkSession();

        showHideProgress(true);

        downloadInitialInfo();
    }

    private void checkSession() {
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user != null) {
            timerToNavigate(false);
        } else {
            timerToNavigate(true);
        }
    }

    /**
     * Both the total and the interval are 1000 ms, so only onFinish matters and onTick is left
     * empty.
     */
    private void timerToNavigate(final boolean needsLogin) {
        timer = new CountDownTimer(1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                // needsLogin is true when no user is saved for the current conference, so the welcome
                // flow opens.
                if (needsLogin) {
                    Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);

                }
                // Closing the splash keeps it off the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        }.start();
    }

    private void downloadInitialInfo() {
        // Without a connection nothing is requested: the overlay shown in initialize is hidden and
        // the offline message appears, while the timer still navigates.
        if (ConnectionHelper.isConnected(getApplicationContext())) {
            ClientDownloadAsync clientDownloadAsync = new ClientDownloadAsync(new ClientDownloadAsync.OnDownloadCompleteListener() {
                @Override
                public void onDownloadCompleted(String result) {
                    // An empty or null result is treated as a connection failure. showToast and
                    // showHideProgress post to the UI thread, so they work from whichever thread
                    // delivers this callback.
                    if (!StringHelper.isNullOrEmpty(result)) {
                        deserializeInitialInfo(result);
                    } else {
                        showToast("Unable connect to server");
                        showHideProgress(false);
                    }
                }
            });

            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor. The endpoint is the conference's
            // api base plus Activities.svc/initialInfo/.
            clientDownloadAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.api + "Activities.svc/initialInfo/");

        } else {
            showHideProgress(false);
            showToast(getResources().getString(R.string.offline));
        }
    }

    /**
     * Unparsable JSON leaves dataJson null and shows the generic server message. A missing success
     * key reads as false and goes to showAPIError.
     */
    private void deserializeInitialInfo(String result) {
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
                Boolean showRegistrationButton = false;
                Boolean showResourceButton = false;
                String resourceLink = "";
                String resourceButtonName = "";
                String registrationLink = "";

                // Both flags share one try block. If showRegistrationButton is read but
                // showResourceButton is missing, the first keeps its value and the second stays
                // false, so {"success":true,"showRegistrationButton":true} updates only the
                // registration link. If showRegistrationButton itself is missing, both flags stay
                // false.
                try {
                    showRegistrationButton = dataJson.getBoolean("showRegistrationButton");
                    showResourceButton = dataJson.getBoolean("showResourceButton");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Stored links are only overwritten, never cleared. With a flag false, the link
                // saved on an earlier launch stays in the conference.
                if (showRegistrationButton) {
                    try {
                        registrationLink = dataJson.getString("registrationLink");

                        ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).registrationLink = registrationLink;

                        ConferencesHelper.saveConferences(prefs);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (showResourceButton) {
                    try {
                        resourceButtonName = dataJson.getString("resourceButtonName");
                        // Both keys must be present. If resourceLink is missing, the exception
                        // skips both assignments and the save, leaving the old values in place.
                        resourceLink = dataJson.getString("resourceLink");

                        ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).resourceLink = resourceLink;

                        ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).resourceButtonName = resourceButtonName;

                        // Each block saves separately, so a response with both flags true writes
                        // the conferences twice.
                        ConferencesHelper.saveConferences(prefs);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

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
     * Prefers the server's error text. A missing or empty error field falls back to the generic
     * connection message.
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

    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, which stays valid if the toast is shown after this
                // activity has finished.
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showHideProgress(final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                frLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }
}
