/*
 * Shows the activity_testing layout and nothing else; it keeps no state and has no behaviour.
 */
package com.ixbenor.app.ixbenor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TestingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testing);
    }
}
