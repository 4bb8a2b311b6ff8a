/*
 * Shows the signed-in attendee's name, reward points and a two-column grid of collected sponsor
 * stamps for the current conference, and lets them scan a sponsor QR code to claim a stamp.
 * Scanning replaces the whole content view with a ZXingScannerView. A scan result stores the code
 * in sponsorId and re-runs initialize on the passport layout, which posts the claim to the server.
 * A successful reply updates the user's points and the stamp list, saves both through
 * ConferencesHelper and shows a message that can open a sponsor survey. The isScanning flag ties
 * the home button, onPause and onResume to whichever layout is showing.
 */
package com.ixbenor.app.ixbenor;

import adapter.StampRecyclerAdapter;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;

import datacontract.RewardItem;
import datacontract.StampItem;

import helper.ClientPostAsync;
import helper.ColorHelper;
import helper.ConferencesHelper;
import helper.ConnectionHelper;
import helper.PermissionHelper;
import helper.SharedResources;
import helper.StringHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResultHandler so the scanner view delivers each decoded code to handleResult.
 */
public class PassportActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private SharedPreferences prefs;

    private TextView tvName;
    private TextView tvPoint;

    private RecyclerView rvStamp;

    //others
    private ZXingScannerView scanner;

    /**
     * True while the scanner is the content view; onResume restarts the camera and the home button
     * returns to the passport layout only while it is set.
     */
    private boolean isScanning;

    /**
     * Created by bindStamp, which initialize calls only when the conference already has a stamp
     * list.
     */
    private StampRecyclerAdapter adapter;

    //datas
    private String sponsorId;

    private FrameLayout flLoading;

    /**
     * View from the last scan click, kept so onRequestPermissionsResult can pass it to QrScanner
     * after the user grants camera permission.
     */
    private View selectedView;

    private TextView tvPointsText;

    private View vSquare;

    private ImageButton btnScan;
    /**
     * Photo of the last claimed stamp, passed to the survey screen as the Ixbenor_PHOTO extra.
     */
    String stampPhoto="";
    /**
     * Stamp code from the latest postReward call, passed to the survey screen as the stampId
     * extra.
     */
    private String stampId;
    /**
     * Points of the last claimed stamp for the success message; keeps its earlier value when a
     * reply carries no reward.
     */
    private int rewardPoints = 0;
    /**
     * Set by deserializeReward when the reply has survey data; selects the alert whose OK button
     * opens the survey.
     */
    private boolean surveyAvailable = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passport);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // While scanning, home closes the camera and rebuilds the passport layout instead of
            // leaving. initialize must follow setContentView because the earlier view references
            // belong to the replaced layout.
            if (isScanning) {
                scanner.stopCamera();
                setContentView(R.layout.activity_passport);
                isScanning = false;
                initialize();
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initialize() {
        prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);
        getReferences();
        // setThemeColor colours views that getReferences has just looked up, so it must run after
        // getReferences.
        setThemeColor();
        ColorHelper.setThemeColor(prefs, PassportActivity.this, false);
        bindData();
        // With no stamp list the grid keeps no adapter; bindScannedStamp creates one when the
        // first stamp arrives.
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).stampList != null) {
            bindStamp();
        }

        // A scanned sponsor code is pending: claim its reward
        if (!StringHelper.isNullOrEmpty(sponsorId)) {
            // sponsorId is cleared only after a successful claim while a user is signed in, so a
            // failed claim is posted again on the next initialize call.
            postReward(sponsorId);
        }
    }

    private void getReferences() {
        tvName = findViewById(R.id.tvName);
        tvPoint = findViewById(R.id.tvPoint);
        rvStamp = findViewById(R.id.rvStamp);
        flLoading = findViewById(R.id.flLoading);
        tvPointsText = findViewById(R.id.tvPoints);
        vSquare = findViewById(R.id.vSquare);
        btnScan = findViewById(R.id.btnScan);
    }

    private void bindData() {
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user != null) {
            // Shows the user's name followed by the ppPassport string, and the user's total reward
            // points.
            tvName.setText(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.name + getResources().getString(R.string.ppPassport));
            tvPoint.setText(String.valueOf(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.reward));
        }
    }

    private void bindStamp() {
        adapter = new StampRecyclerAdapter(prefs,getApplicationContext(), ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).stampList);
        // Two columns; setHasFixedSize tells RecyclerView that item changes do not change its own
        // size.
        rvStamp.setLayoutManager(new GridLayoutManager(rvStamp.getContext(), 2));
        rvStamp.setAdapter(adapter);
        rvStamp.setHasFixedSize(true);
        rvStamp.invalidate();
    }

    /**
     * Records the stamp described by rewardItem in the conference's stamp list, then saves the
     * conferences and clears rewardItem. It runs on the UI thread after deserializeReward has set
     * rewardItem.
     */
    private void bindScannedStamp() {
        // A missing or empty list is replaced by a one-item list. The grid is then rebound through
        // bindStamp, which also creates the adapter when initialize found no list.
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).stampList == null || ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).stampList.size() == 0) {
            ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).stampList = new ArrayList<>();
            StampItem stampItem = new StampItem();
            stampItem.id = rewardItem.stampId;
            stampItem.name = rewardItem.sponsorName;
            stampItem.photo = rewardItem.stampPhoto;
            stampItem.reward = rewardItem.stampReward;
            stampItem.count = 1;
            ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).stampList.add(stampItem);
            bindStamp();
        } else {
            // Increase the count of an existing stamp, otherwise add the new stamp on top
            int i;
            // Example: with list [A count 2, B count 1] and stamp B, the loop stops at i = 1 and B
            // becomes 2. With stamp C the loop runs out at i = 2, equal to the size, so C is
            // inserted at index 0 with count 1.
            for (i = 0; i < ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).stampList.size(); i++) {
                if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).stampList.get(i).id.equals(rewardItem.stampId)) {
                    ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).stampList.get(i).count++;
                    break;
                }
            }

            if (i == ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).stampList.size()) {
                StampItem stampItem = new StampItem();
                stampItem.id = rewardItem.stampId;
                stampItem.name = rewardItem.sponsorName;
                stampItem.photo = rewardItem.stampPhoto;
                stampItem.reward = rewardItem.stampReward;
                stampItem.count = 1;
                ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).stampList.add(0, stampItem);
            }

            // The adapter was given this same list object, so a refresh is enough to show the
            // change.
            adapter.notifyDataSetChanged();
        }

        storeOfflineStamp();
        // Cleared so the reply that was just used is not applied a second time.
        rewardItem = null;
    }

    /**
     * Saves all conferences, but only while the current conference has a user.
     */
    private void storeOfflineUser() {
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user != null) {
            ConferencesHelper.saveConferences(prefs);
        }
    }

    private void storeOfflineStamp() {
        ConferencesHelper.saveConferences(prefs);
    }

    /**
     * Sends the stamp claim as a POST to the conference API, with the session, stamp code and
     * language in the query string and an empty JSON object as the body. It needs both a
     * connection and a signed-in user; if either is missing, only the offline alert appears.
     */
    private void postReward(String stampId) {
        this.stampId = stampId;
        if (ConnectionHelper.isConnected(getApplicationContext()) && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user != null) {
            showLoading(true);
            new ClientPostAsync(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.api + "authentications.svc/reward/?session=" + ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.session + "&stamp=" + stampId + "&lang=" + SharedResources.languageCode,
                    new ClientPostAsync.OnPostCompleteListener() {
                        @Override
                        public void onPostCompleted(String response) {
                            if (!StringHelper.isNullOrEmpty(response)) {
                                // Non-empty replies go to deserializeReward, and each of its
                                // branches hides the loading overlay.
                                deserializeReward(response, stampId);
                            } else {
                                showAlert(getResources().getString(R.string.serverConnectUnable));
                                showLoading(false);
                            }
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "{}");

        } else {
            showAlert(getResources().getString(R.string.offline));
        }
    }

    /**
     * Reply from the last successful claim; set by deserializeReward and cleared by
     * bindScannedStamp.
     */
    private RewardItem rewardItem;

    /**
     * Parses the claim reply, reading each field in its own try so that a missing field keeps its
     * default: success false, reward empty, stamp_status 0, survey empty. On success it updates
     * points and stamps, marks the sponsor survey complete when stamp_status is 1, and shows the
     * points message. Otherwise it shows the server's error text.
     */
    private void deserializeReward(String response, String stampId) {
        // Reset first so that a survey from an earlier claim is not offered again.
        surveyAvailable = false;
        JSONObject rootObject = null;
        boolean success = false;
        String rewardJson = "";
        Integer stampStatus = 0;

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
                    rewardJson = rootObject.getString("reward");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    stampStatus = rootObject.getInt("stamp_status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!StringHelper.isNullOrEmpty(rewardJson)) {
                    // The TypeToken supplies Gson with the target type for the reward object.
                    Type type = new TypeToken<RewardItem>() {
                    }.getType();
                    rewardItem = new Gson().fromJson(rewardJson, type);
                    if (rewardItem != null) {
                        rewardPoints = rewardItem.stampReward;
                        stampPhoto=rewardItem.stampPhoto;
                    }
                    // Points and stamps change only while a user is signed in. The view updates
                    // are posted through runOnUiThread, which runs them at once on the main thread
                    // or queues them there from any other thread.
                    if (rewardItem != null && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user != null) {
                        ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.reward = rewardItem.reward;
                        // Clearing sponsorId keeps the next initialize from posting the same
                        // claim.
                        this.sponsorId = null;

                        PassportActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                storeOfflineUser();
                                bindData();
                                bindScannedStamp();
                            }
                        });

                    }
                }

                // A stamp_status of 1 marks this conference's sponsor survey as completed and
                // saves that at once.
                if (stampStatus==1){
                    ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).completeSponsorSurvey = true;
                    ConferencesHelper.saveConferences(prefs);
                }
                String surveyDetails = "";
                try {
                    surveyDetails = rootObject.getString("survey");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!StringHelper.isNullOrEmpty(surveyDetails)) {
                    surveyAvailable = true;
                }

                // Example: a stamp reward of 5 gives the ppSuccess text, then "5", then the
                // ppRedeem text.
                String msg = getResources().getString(R.string.ppSuccess) + String.valueOf(rewardPoints) + getResources().getString(R.string.ppRedeem);
                // When survey data is present, the alert's OK button opens the survey screen
                // instead of only closing the alert.
                if (surveyAvailable) {

                    showAlertWithAction(msg,surveyDetails);
                } else {
                    showAlert(msg);
                }
                showLoading(false);
            } else {
                showAPIError(rootObject);
                showLoading(false);
            }
        } else {
            showLoading(false);
        }


    }


    /**
     * Replaces the whole content view with a new scanner whose results arrive in handleResult.
     */
    public void QrScanner(View view) {

        scanner = new ZXingScannerView(PassportActivity.this);
        setContentView(scanner);
        scanner.setResultHandler(PassportActivity.this);
        // After the permission dialog this runs before onResume, which then starts the camera.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            scanner.startCamera();
        }
        isScanning = true;

    }


    /**
     * One-button message dialog. show and dismiss go through runOnUiThread, which posts them to
     * the main thread when the caller is on another thread.
     */
    private void showAlert(String message) {
        final AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setMessage(message);
        alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.btnOkTitle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PassportActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alert.dismiss();
                    }
                });
            }
        });
        PassportActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        });
    }
    /**
     * OK opens SponsorSurveyActivity with the survey text, the stamp photo and stampId as extras,
     * and then dismisses the alert. Touches outside the alert do not close it.
     */
    private void showAlertWithAction(String message,final String surveyString) {
        final AlertDialog alert = new AlertDialog.Builder(this).create();

        alert.setMessage(message);
        alert.setCanceledOnTouchOutside(false);
        alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.btnOkTitle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PassportActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent surveyIntent=new Intent(PassportActivity.this,SponsorSurveyActivity.class);
                        surveyIntent.putExtra("Ixbenor_SPONSOR_SURVEY",surveyString);
                        surveyIntent.putExtra("Ixbenor_PHOTO",stampPhoto);
                        surveyIntent.putExtra("stampId",stampId);
                        startActivity(surveyIntent);
                        alert.dismiss();
                    }
                });

            }
        });
        PassportActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        });
    }

    /**
     * Shows the reply's error field, or the generic connection message when that field is missing
     * or empty.
     */
    private void showAPIError(JSONObject rootObject) {
        String error = "";
        try {
            error = rootObject.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!StringHelper.isNullOrEmpty(error)) {
            showAlert(error);
        } else {
            showAlert(getResources().getString(R.string.serverConnectUnable));
        }
    }

    /**
     * Switches the overlay on the main thread, so network callbacks can call it directly.
     */
    private void showLoading(final boolean isShow) {
        PassportActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Takes the decoded text as the pending sponsor code, closes the camera and rebuilds the
     * passport layout; initialize then posts the claim.
     */
    @Override
    public void handleResult(Result rawResult) {
        sponsorId = rawResult.getText();
        isScanning = false;
        scanner.stopCamera();
        setContentView(R.layout.activity_passport);
        initialize();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is stopped whenever a scanner has been created, even if the passport layout
        // is showing again.
        if (scanner != null) {
            scanner.stopCamera();
        }
    }

    /**
     * Starts the camera onPause stopped again while the scanner is still showing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isScanning) {
            scanner.startCamera();
        }
    }

    /**
     * The clicked view is kept for the permission callback. When checkPermission returns true, the
     * scanner opens at once; otherwise the answer arrives in onRequestPermissionsResult. The
     * request code PERMISSION_REQUEST_CAMERA must match the case there.
     */
    public void onBtnScanClicked(View view) {
        // Devices without a camera get an alert instead of a permission request.
        boolean isCameraAvailable = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (isCameraAvailable) {
            selectedView = view;
            if (PermissionHelper.checkPermission(PassportActivity.this, Manifest.permission.CAMERA, getResources().getString(R.string.permissionCamera), PermissionHelper.PERMISSION_REQUEST_CAMERA)) {
                QrScanner(view);
            }
        } else {
            showAlert(getResources().getString(R.string.ppCameraUndetected));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case PermissionHelper.PERMISSION_REQUEST_CAMERA:
                // An empty grantResults array is treated as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    QrScanner(selectedView);
                } else {
                    showAlert(getResources().getString(R.string.ppCameraDenied));
                }

            // The camera case falls through to here, where default only breaks.
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Tints the points texts, the square and the scan button with the stored theme colour, or with
     * R.color.primary when ColorHelper returns -1.
     */
    private void setThemeColor() {
        if (prefs == null) {
            prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);
        }
        // Reuses prefs when it is already set; it is read again here only when it is null.
        int themeColor = ColorHelper.getThemeColor(prefs);
        if (themeColor == -1) {
            themeColor = getResources().getColor(R.color.primary);
        }
        if (themeColor != -1) {
            tvPoint.setTextColor(themeColor);
            tvPointsText.setTextColor(themeColor);
            vSquare.setBackgroundColor(themeColor);
            ((GradientDrawable) btnScan.getBackground()).setColor(themeColor);
        }
    }
}
