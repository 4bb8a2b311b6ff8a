/*
 * Takes a trimmed conference code from a text field and refuses an empty one with a toast.
 * Otherwise it starts LoadingConferenceActivity with the code under IxbeNor_CONFERENCE_TAG without
 * finishing itself.
 */
package com.ixbenor.app.ixbenor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import helper.SharedResources;
import helper.StringHelper;

/**
 * A typed conference code goes on to LoadingConferenceActivity, which comes back here when the
 * code is unknown.
 */
public class StartupCodeActivity extends AppCompatActivity {

    //region Private Properties
    private EditText txtConferenceCode;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup_code);

        txtConferenceCode = findViewById(R.id.txtConferenceCode);
    }

    //region Button Events
    public void onBtnJoinClicked(View view) {
        // Because of the trimming, a code of only spaces counts as empty, and spaces around a
        // typed code are not posted.
        String code = txtConferenceCode.getText().toString().trim();

        if (StringHelper.isNullOrEmpty(code)) {
            showToast("Please enter the conference code.");
        } else {
            Intent intent = new Intent(StartupCodeActivity.this, LoadingConferenceActivity.class);
            intent.putExtra(SharedResources.IxbeNor_CONFERENCE_TAG, code);
            startActivity(intent);
        }
    }
    //endregion

    //region Private Methods
    private void showToast(final String message) {
        // Goes through runOnUiThread, so it can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
    //endregion
}
