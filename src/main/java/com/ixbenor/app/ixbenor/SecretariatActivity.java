/*
 * Contact screen for the conference secretariat: it applies the saved theme colour, shows an up
 * arrow that closes the screen, and offers ten click handlers that pass one of five fixed numbers
 * to another app. Each number has a call handler, which opens the dialer through ACTION_DIAL, and
 * an SMS handler, which opens a messaging app through an sms: URI. No call or message is sent from
 * this screen itself.
 */
package com.ixbenor.app.ixbenor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import helper.ColorHelper;

public class SecretariatActivity extends AppCompatActivity {

    private SharedPreferences prefs;

    /**
     * Each constant backs one Call/SMS handler pair below. For example, MOBILE_3 is used only by
     * onBtnCall3Clicked and onBtnSMS3Clicked.
     */
    private static final String MOBILE_1 = "+60100000001";
    private static final String MOBILE_2 = "+60100000002";
    private static final String MOBILE_3 = "+60100000003";
    private static final String MOBILE_4 = "+60100000004";
    private static final String MOBILE_5 = "+60100000005";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secretariat);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        initialize();
    }

    private void initialize() {
        // The other screens use the same file name, so theme and conference data are shared.
        prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);

        ColorHelper.setThemeColor(prefs, this, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow enabled in onCreate arrives here as android.R.id.home. Finishing returns to
        // whichever screen started this one, and returning true stops further handling of the
        // item.
        if(item.getItemId() == android.R.id.home)
        {
            SecretariatActivity.this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Public with a single View parameter, which is the shape Android requires for a handler named
     * in a layout's android:onClick. ACTION_DIAL only fills the number into the dialer, so the
     * user still has to press call.
     */
    public void onBtnCall1Clicked(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", MOBILE_1, null));
        startActivity(intent);
    }

    /**
     * Uri.fromParts puts the number in the scheme-specific part, so ACTION_VIEW on the resulting
     * sms: URI opens a messaging app addressed to MOBILE_1.
     */
    public void onBtnSMS1Clicked(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", MOBILE_1, null));
        startActivity(intent);
    }

    public void onBtnCall2Clicked(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", MOBILE_2, null));
        startActivity(intent);
    }

    public void onBtnSMS2Clicked(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", MOBILE_2, null));
        startActivity(intent);
    }

    public void onBtnCall3Clicked(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", MOBILE_3, null));
        startActivity(intent);
    }

    public void onBtnSMS3Clicked(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", MOBILE_3, null));
        startActivity(intent);
    }

    public void onBtnCall4Clicked(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", MOBILE_4, null));
        startActivity(intent);
    }

    public void onBtnSMS4Clicked(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", MOBILE_4, null));
        startActivity(intent);
    }

    public void onBtnCall5Clicked(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", MOBILE_5, null));
        startActivity(intent);
    }

    /**
     * Same pattern as the other SMS handlers, addressed to MOBILE_5.
     */
    public void onBtnSMS5Clicked(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", MOBILE_5, null));
        startActivity(intent);
    }
}
