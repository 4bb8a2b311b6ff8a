/*
 * Entry screen where the user either types a conference code or scans a QR code. On Android 13 and
 * later it first asks for notification permission. The scan button checks for a camera and camera
 * permission through PermissionHelper. Once permission is granted, either at once or later in
 * onRequestPermissionsResult, QrScanner replaces the layout with a ZXingScannerView. isScanning
 * records that state so the pause, resume and back handling start and stop the camera. A decoded
 * code restores the startup layout and is passed to LoadingConferenceActivity as the conference
 * tag.
 */
package com.ixbenor.app.ixbenor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.google.zxing.Result;

import helper.PermissionHelper;
import helper.SharedResources;
import helper.StringHelper;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class StartupActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

  /**
   * Used only for the notification request. Its result is left to super, because camera permission
   * uses PermissionHelper.PERMISSION_REQUEST_CAMERA.
   */
  private static final int PERMISSION_REQUEST_CODE = 1;
  /**
   * setContentView builds new views, so these are looked up again by initialize each time the
   * startup layout comes back.
   */
  private LinearLayout llTypeCode, llScanQr;
  private TextView selectMethodTextView;
  private ZXingScannerView scanner;
  private String conferenceTag;
  /**
   * True while the scanner is the content view; onResume and onBackPressed decide what to do from
   * it.
   */
  private boolean isScanning;
  /**
   * The click view saved so the permission callback can pass it on to QrScanner.
   */
  private View selectedView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_startup);
    getSupportActionBar().hide();

    // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices are
    // not asked. The answer is not acted on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
    }

    initialize();
  }

  //region Private Methods
  private void initialize() {
    setReferences();
  }

  private void setReferences() {
    llTypeCode = findViewById(R.id.llTypeCode);
    llScanQr = findViewById(R.id.llScanQr);
    selectMethodTextView = findViewById(R.id.selectMethodTextView);

    selectMethodTextView.setText(Html.fromHtml(getString(R.string.selectMethod), Html.FROM_HTML_MODE_LEGACY));
  }


  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    switch (requestCode) {
      // PERMISSION_REQUEST_CAMERA must match the code passed to PermissionHelper.checkPermission for the camera.
      // selectedView holds the view from the click that asked for it.
      case PermissionHelper.PERMISSION_REQUEST_CAMERA:
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
          QrScanner(selectedView);
        } else {
          showToast(getResources().getString(R.string.ppCameraDenied));
        }
    }

    // super is called for every request code, including the notification request.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  //endregion

  @Override
  protected void onPause() {
    super.onPause();
    if (scanner != null) {
      scanner.stopCamera();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Starts the camera onPause stopped again while the scanner is still showing.
    if (isScanning) {
      scanner.startCamera();
    }
  }

  @Override
  public void onBackPressed() {
    if (isScanning) {
      scanner.stopCamera();

      // Back during a scan restores the startup layout and rebinds the views; a second back then
      // finishes the activity.
      setContentView(R.layout.activity_startup);

      isScanning = false;
      initialize();
    } else {
      finish();
    }
  }

  //region Button Events
  public void onBtnTypeCodeClicked(View view) {
    Intent intent = new Intent(StartupActivity.this, StartupCodeActivity.class);
    startActivity(intent);
  }

  public void onBtnScanQRClicked(View view) {
    // FEATURE_CAMERA refers to a back-facing camera, so a device with only a front camera gets the
    // toast.
    if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
      selectedView = view;

      // A true result starts the scan at once. On false, the scan can start later from
      // onRequestPermissionsResult under the same request code.
      if(PermissionHelper.checkPermission(StartupActivity.this, Manifest.permission.CAMERA, getResources().getString(R.string.permissionCamera), PermissionHelper.PERMISSION_REQUEST_CAMERA)) {
        QrScanner(view);
      }
    } else {
      showToast(getResources().getString(R.string.ppCameraUndetected));
    }
  }

  public void QrScanner(View view) {
    // Each call makes a new scanner view, which replaces the whole layout until the startup layout
    // is set again.
    scanner = new ZXingScannerView(this);
    setContentView(scanner);
    scanner.setResultHandler(this);
    // After the permission dialog this runs before onResume, which then starts the camera.
    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
      scanner.startCamera();
    }

    isScanning = true;
  }

  @Override
  public void handleResult(Result result) {
    conferenceTag = result.getText();

    isScanning = false;
    // The camera stops before the layout swap, so no further results arrive for this scan.
    scanner.stopCamera();

    setContentView(R.layout.activity_startup);
    // Rebinds the views of the freshly set startup layout, as onBackPressed does.
    initialize();

    if (!StringHelper.isNullOrEmpty(conferenceTag)) {
      checkCodeCall(conferenceTag);
    } else {
      showToast("Unable to get the conference tag.");
    }
  }
  //endregion

  //region Private Methods
  private void checkCodeCall(String code) {
    Intent intent = new Intent(StartupActivity.this, LoadingConferenceActivity.class);
    // This screen stays on the back stack under the loading screen.
    intent.putExtra(SharedResources.IxbeNor_CONFERENCE_TAG, code);
    startActivity(intent);
  }

  private void showToast(final String message) {
    StartupActivity.this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
      }
    });
  }
  //endregion
}
