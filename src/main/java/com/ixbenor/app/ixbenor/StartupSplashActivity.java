/*
 * Splash screen that records the device language in SharedResources. After one second it opens
 * InitializationActivity or LoadingConferenceActivity, depending on
 * SharedResources.multipleConference, and then closes. The timer is kept in a field so onDestroy
 * can cancel it.
 */
package com.ixbenor.app.ixbenor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import helper.SharedResources;

import java.util.Locale;

public class StartupSplashActivity extends AppCompatActivity {

  //region Private Properties
  private SharedPreferences prefs;
  private FrameLayout frLoading;
  private CountDownTimer timer;
  //endregion

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_startup_splash);
    getSupportActionBar().hide();

    initialize();
  }

  @Override
  protected void onDestroy() {
    // Left early, the splash opens no screen.
    timer.cancel();
    super.onDestroy();
  }

  //region Private Methods
  private void initialize() {
    prefs = getSharedPreferences("IXBENOR_GAINSECURE", Context.MODE_PRIVATE);
    frLoading = findViewById(R.id.frLoading);

    getDeviceLanguage();
    timerToNavigate();
  }

  private void getDeviceLanguage() {
    Locale locale = Locale.getDefault();

    // Script checks come first: Locale.toString for Traditional Chinese looks like "zh_TW_#Hant"
    // and gives "zh-Hant". Any English locale gives "en". Anything else joins language and
    // country, so French in France gives "fr-FR".
    if(locale.toString().contains("Hant")) {
      SharedResources.languageCode = "zh-Hant";
    }
    else if(locale.toString().contains("Hans")) {
      SharedResources.languageCode = "zh-Hans";
    }
    else if(locale.getLanguage().matches("en")) {
      SharedResources.languageCode = "en";
    }
    else {
      // A locale with no country gives a code that ends in "-", such as "fr-".
      SharedResources.languageCode = locale.getLanguage() + "-" + locale.getCountry();
    }
  }

  /**
   * Waits one second and then picks the next screen, closing the splash. onTick has nothing to do
   * because the interval equals the duration.
   */
  private void timerToNavigate() {
    timer = new CountDownTimer(1000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {

      }

      @Override
      public void onFinish() {
        if(SharedResources.multipleConference) {
          Intent intent = new Intent(StartupSplashActivity.this, InitializationActivity.class);
          startActivity(intent);

          // Switches to the initialization screen with no animation; the other branch keeps the
          // default transition.
          overridePendingTransition(0, 0);
        }
        else {
          Intent intent = new Intent(StartupSplashActivity.this, LoadingConferenceActivity.class);
          startActivity(intent);
        }
        // Finishing removes the splash, so back from the next screen does not return here.
        finish();
      }
    }.start();
  }

  private void showToast(final String message) {
    StartupSplashActivity.this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
      }
    });
  }
  //endregion
}
