/*
 * Shows a closing screen that applies the stored theme to the activity and the thanks text, fills
 * a banner with the current conference's home-screen image, and opens a website on a button tap.
 * initialize sets prefs and finds the views before setThemeColor and setAssets use them. The
 * banner is tried from the local cache first and is downloaded only when that fails.
 */
package com.ixbenor.app.ixbenor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import helper.ColorHelper;
import helper.ConferencesHelper;
import helper.SharedResources;
import helper.StringHelper;

public class EndActivity extends AppCompatActivity {

    /**
     * Opened by onBtnIxbenorClicked in whatever app handles ACTION_VIEW.
     */
    private static final String WEBSITE_URL = "https://www.eventsite.example";

    private ImageView imgBanner;
    private TextView tvThanks;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end);
        initialize();
    }

    /**
     * The order matters: prefs must be set before ColorHelper and setAssets read it, and the views
     * must be found before setThemeColor and setAssets write to them.
     */
    private void initialize(){
        imgBanner = findViewById(R.id.imgBanner);
        tvThanks = findViewById(R.id.tvThanks);
        prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);
        ColorHelper.setThemeColor(prefs, this, true);
        setThemeColor();
        setAssets();
    }

    /**
     * Public with a View argument so the layout can bind it as a click handler.
     */
    public void onBtnIxbenorClicked(View v){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WEBSITE_URL));
        startActivity(intent);
    }

    private void setAssets(){
        // All three checks must pass (conference details, assets and a non-empty homeScreen URL);
        // otherwise the banner keeps whatever the layout gives it. The conference is read again
        // from prefs on each access.
        if(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails != null &&
                ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.assets != null &&
                !StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.assets.homeScreen)){
            // OFFLINE stops Picasso from using the network and NO_CACHE skips the memory cache, so
            // this first attempt succeeds only if the image is already in the disk cache.
            Picasso.get()
                    .load(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.assets.homeScreen)
                    .networkPolicy(NetworkPolicy.OFFLINE, NetworkPolicy.NO_CACHE)
                    .into(imgBanner, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {
                            // On a cache miss, fetch downloads the image into the cache without
                            // showing it, and on success a second load with the default policy
                            // displays it. A failure at either step leaves the banner unchanged.
                            Picasso.get()
                                    .load(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.assets.homeScreen)
                                    .fetch(new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            Picasso.get()
                                                    .load(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.assets.homeScreen)
                                                    .into(imgBanner);

                                        }

                                        @Override
                                        public void onError(Exception e) {

                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * Set the primary color as the theme color
     * */
    private void setThemeColor(){
        // Lets the method run even if it is called before initialize has set prefs.
        if(prefs == null)
            prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);
        // setting the theme color
        int themeColor = ColorHelper.getThemeColor(prefs);
        // A stored value of -1 is treated as "no colour set", so the app's primary colour resource
        // is used instead.
        if(themeColor == -1)
            themeColor = getResources().getColor(R.color.primary);
        if(themeColor != -1) {
            tvThanks.setTextColor(themeColor);
        }
    }
}
