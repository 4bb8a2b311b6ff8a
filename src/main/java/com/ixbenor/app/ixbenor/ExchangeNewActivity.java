package com.ixbenor.app.ixbenor;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;

import datacontract.CardItem;

import helper.ClientPostAsync;
import helper.ColorHelper;
import helper.ConferencesHelper;
import helper.ConnectionHelper;
import helper.PermissionHelper;
import helper.SharedResources;
import helper.StringHelper;

import java.lang.reflect.Type;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scans a QR code whose text identifies another user, then posts a new business card request for
 * them. The content view swaps between the card layout and a full-screen scanner.
 */
public class ExchangeNewActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    // properties
    private SharedPreferences prefs;
    private Button btnScan;
    private FrameLayout flLoading;
    /**
     * True while the scanner is the content view. It decides whether Up cancels the scan or closes
     * the screen.
     */
    private boolean isScanning;
    private ZXingScannerView scanner;
    private TextView tvTitle, tvDescription;
    private String scannedEmail;
    /**
     * Kept so the permission callback can start the scanner with the same view.
     */
    private View selectedView;

    // methods
    /**
     * Activity gets created.
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_card);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initialize();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // PERMISSION_REQUEST_CAMERA must match the request code passed to PermissionHelper in onBtnScanClicked.
            case PermissionHelper.PERMISSION_REQUEST_CAMERA: {
                // grantResults is empty when the request is interrupted; that is handled as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted
                    QrScanner(selectedView);
                } else {
                    showAlert(getResources().getString(R.string.ppCameraDenied));
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the activity pauses, whether or not a scan is running.
        if(scanner != null){
            scanner.stopCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the camera onPause stopped again while the scanner is still showing.
        if(isScanning){
            scanner.startCamera();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId() == android.R.id.home){
            // setContentView replaces every view, so initialize must run again to find the new
            // ones and recolour the button.
            if(isScanning){
                // cancelling the scanning and back to normal mode.
                scanner.stopCamera();
                setContentView(R.layout.activity_name_card);
                isScanning = false;
                initialize();
            } else{
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Initializing variables.
     * */
    private void initialize(){
        prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);
        ColorHelper.setThemeColor(prefs, this, false);
        getReferences();
        setThemeColor();
    }

    /**
     * Getting all view reference.
     * */
    private void getReferences(){
        tvTitle = findViewById(R.id.tvTitle);
        tvDescription = findViewById(R.id.tvDescription);
        btnScan = findViewById(R.id.btnScan);
        flLoading = findViewById(R.id.flLoading);
    }

    /**
     * Start scanning for QR
     * */
    public void onBtnScanClicked(View v){
        // firstly, check if the device has Camera
        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // have a camera. Initiate the scanner.
            // first check for permission
            selectedView = v;
            // When this returns false, the scan starts later from onRequestPermissionsResult with
            // code PERMISSION_REQUEST_CAMERA.
            if(PermissionHelper.checkPermission(this, Manifest.permission.CAMERA, getResources().getString(R.string.permissionCamera),
                    PermissionHelper.PERMISSION_REQUEST_CAMERA)){
                // permission granted
                QrScanner(v);
            }
        } else{
            // show alert. No Camera detected
            showAlert(getResources().getString(R.string.ppCameraUndetected));
        }
    }

    /**
     * QR code scanner
     * */
    public void QrScanner(View view){
        // A new scanner replaces the whole layout, so the card layout views are gone until
        // setContentView restores them.
        scanner = new ZXingScannerView(this);
        setContentView(scanner);
        scanner.setResultHandler(ExchangeNewActivity.this);
        // After the permission dialog this runs before onResume, which then starts the camera.
        if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)){
            scanner.startCamera();
        }
        isScanning = true;
    }

    /**
     * Gets called when scanning is complete.
     * */
    @Override
    public void handleResult(Result result) {
        // The raw QR text is sent as the other user's email. The only check is that it is not
        // empty.
        scannedEmail = result.getText();
        isScanning = false;
        scanner.stopCamera();
        // Restore the layout and re-find the views before postRequest, which uses flLoading and
        // later updates tvTitle, tvDescription and btnScan; the new button takes the theme colour.
        setContentView(R.layout.activity_name_card);
        getReferences();
        setThemeColor();
        // checking the scanned result.
        if(StringHelper.isNullOrEmpty(scannedEmail)){
            showToast("Unable to get user info");
            return;
        }
        // api request.
        postRequest(scannedEmail);
    }

    // API
    /**
     * Make api request for new business card
     * */
    private void postRequest(String user_B_Email){

        // A missing user or an empty session stops the request with only a toast.
        if(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user != null &&
                !StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.session)){
            // When offline, the alert is shown and the progress view is never turned on.
            if(ConnectionHelper.isConnected(getApplicationContext())){
                // show progress bar
                showLoading(true);
                // request
                CardItem cardItem = new CardItem();
                // The server reads the scanned value from user_B_email.
                cardItem.user_B_email = user_B_Email;
                Type cardType = new TypeToken<CardItem>(){}.getType();
                String inputJson = new Gson().toJson(cardItem, cardType);
                // The URL is built as <api>Communications.svc/card_new/?s=<session>, so api must
                // already end with its separator.
                new ClientPostAsync(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.api
                        + "Communications.svc/card_new/" + "?s=" + ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.session,
                        new ClientPostAsync.OnPostCompleteListener() {
                            @Override
                            public void onPostCompleted(String result) {
                                // An empty result means no response came back. Every branch must
                                // hide the progress view again.
                                if(!StringHelper.isNullOrEmpty(result)){
                                    // valid response received
                                    deserializePostRequest(result);
                                } else{
                                    // unable to get response
                                    showAlert(getResources().getString(R.string.serverConnectUnable));
                                    // hide progress bar
                                    showLoading(false);
                                }
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputJson);
            } else{
                // show alert. NO internet connection.
                showAlert(getResources().getString(R.string.offline));
            }
        } else{
            showToast("Unable to make a request now.");
        }
    }

    /**
     * deserializing the api response for post a new name card
     * */
    private void deserializePostRequest(String result){
        // Unparseable JSON just hides the progress view, with no message.
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(result);
        } catch (JSONException e){
            e.printStackTrace();
        }
        if(jsonObj != null){
            boolean success = false;
            try {
                success = jsonObj.getBoolean("success");
            } catch (JSONException e){
                e.printStackTrace();
            }
            // A success with a missing, empty or unreadable "cardItem" hides the progress view and
            // leaves the screen unchanged.
            if(success){
                // successfully executed
                String cardJson = "";
                try {
                    cardJson = jsonObj.getString("cardItem");
                } catch (JSONException e){
                    e.printStackTrace();
                }
                if(!StringHelper.isNullOrEmpty(cardJson)){
                    Gson gson = new Gson();
                    Type cardType = new TypeToken<CardItem>(){}.getType();
                    final CardItem cardItem = gson.fromJson(cardJson, cardType);
                    if(cardItem != null){
                        // change UI to show waiting for request confirmation
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("Successfully sent your request");
                                // changing the UI
                                tvTitle.setText(getResources().getString(R.string.pendingCardRequest));
                                tvDescription.setText("");
                                btnScan.setVisibility(View.GONE);
                            }
                        });
                    }
                }
                // hide progress bar
                showLoading(false);
            } else{
                // show api error
                showAPIError(jsonObj);
                // hide progress bar
                showLoading(false);
            }
        } else{
            // hide progress bar
            showLoading(false);
        }
    }

    /**
     * extract error message if any. Else return with default error message.
     * */
    private void showAPIError(JSONObject jsonObj) {
        // A missing or empty "error" falls back to the generic server message.
        String error = "";
        try{
            error = jsonObj.getString("error");
        } catch (JSONException e){
            e.printStackTrace();
        }
        if(!StringHelper.isNullOrEmpty(error)){
            // show this error message
            showAlert(error);
        } else{
            showAlert(getResources().getString(R.string.serverConnectUnable));
        }
    }

    /**
     * Alert user with the message.
     * */
    private void showAlert(final String message){
        // The dialog is built here and shown on the UI thread, so this can be called from the
        // network callback.
        final AlertDialog alert = new AlertDialog.Builder(ExchangeNewActivity.this).create();
        alert.setMessage(message);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.btnOkTitle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                alert.dismiss();
                            }
                        });
                    }
                });

        // showing the alert
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        });
    }

    // COMMON METHODS
    /**
     * Show text message on screen.
     * */
    private void showToast(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ExchangeNewActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * show hide progress bar
     * */
    private void showLoading(final boolean isShow){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Set the primary color as the theme color
     * */
    private void setThemeColor(){
        if(prefs == null)
            prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);
        // setting the theme color
        int themeColor = ColorHelper.getThemeColor(prefs);
        // -1 means no colour is saved; a saved opaque white, which is also -1, falls back to
        // R.color.primary.
        if(themeColor == -1)
            themeColor = getResources().getColor(R.color.primary);
        if(themeColor != -1){
            btnScan.setBackgroundColor(themeColor);
        }
    }
}
