/*
 * Registers this device's Firebase token with an Azure Notification Hub and remembers the result
 * in the "IXBENOR_GAINSECURE" preferences. onHandleIntent optionally blanks the saved token,
 * requests the current token from Firebase, and on a successful task hands it to
 * RegisterTokenToHub on a newly started thread. RegisterTokenToHub decides from the saved
 * registration id and saved token whether to register for the first time, refresh, or skip. It
 * then writes the new id and token back. The tags sent to the hub come from the same preferences.
 */
package com.ixbenor.app.ixbenor.azurenotifications;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.microsoft.windowsazure.messaging.NotificationHub;

import helper.Helper;
import helper.SharedResources;

public class RegistrationIntentServiceBackup extends IntentService {
    private static final String TAG = "RegIntentService";

    public RegistrationIntentServiceBackup() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Tags, registration id and last token all live in this one preferences file, read and
        // written by both methods.
        final SharedPreferences prefs = getSharedPreferences("IXBENOR_GAINSECURE", Context.MODE_PRIVATE);

        // Extract whether want to force registration from the intent data
        boolean forceRegistration = intent.getBooleanExtra(SharedResources.FORCE_NOTIFICATIONS_REGISTRATION, false);

        if (forceRegistration) {
            // With the saved token blanked, any non-empty fetched token differs from it, so an
            // existing registration is refreshed even when the token itself has not changed.
            prefs.edit().putString(SharedResources.NOTIFICATION_TOKEN, "").apply();
        }

        try {
            // The completion listener fires asynchronously, possibly after onHandleIntent returns;
            // an unsuccessful task is ignored silently, and the catch sees only exceptions raised
            // while issuing the request.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            final String token = task.getResult();
                            // The hub call performs network I/O, so it is moved off the thread
                            // that delivers the Firebase callback onto a fresh thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    RegisterTokenToHub(token, prefs);
                                }
                            }).start();
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "Failed to complete registration", e);
        }
    }

    private void RegisterTokenToHub(String token, SharedPreferences prefs) {

        // Computed once and passed to the single register call that may run below.
        String[] tags = Helper.getNotificationsTags(prefs);

        Log.d(TAG, "##### FCM Registration Token: (" + "(- " + token + " -))");

        // The saved id being null is what marks a device that has never registered; it picks the
        // first branch.
        String regID = prefs.getString(SharedResources.NOTIFICATION_REGISTRATION_ID, null);

        // If a registration Id does not exist yet, create one. Else if the registration already exists but there was a change to the
        // FCM registration Id, then update it.
        if (regID == null) {
            // The hub takes the shared hub name and listen connection string, and this service as
            // its Context.
            NotificationHub hub = new NotificationHub(SharedResources.HubName, SharedResources.HubListenConnectionString, RegistrationIntentServiceBackup.this);

            Log.d(TAG, "Attempting a new registration with NH using FCM token : " + token);
            try {
                regID = hub.register(token, tags).getRegistrationId();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d(TAG, "New NH Registration Successfully - RegId : " + regID);

            // Keeping both values lets a later run with an identical token match the saved one and
            // skip the hub.
            prefs.edit().putString(SharedResources.NOTIFICATION_REGISTRATION_ID, regID).apply();
            prefs.edit().putString(SharedResources.NOTIFICATION_TOKEN, token).apply();
        }

        // Refresh the registration when the stored token differs from the current one.
        else if (!prefs.getString(SharedResources.NOTIFICATION_TOKEN, "").equals(token)) {
            // Runs only when an id is saved and the saved token (blank after a forced run) no
            // longer matches the fetched one.
            NotificationHub hub = new NotificationHub(SharedResources.HubName, SharedResources.HubListenConnectionString, RegistrationIntentServiceBackup.this);

            Log.d(TAG, "NH Registration refreshing with token : " + token);
            try {
                // A new register call with the current token yields the id that overwrites the
                // saved one.
                regID = hub.register(token, tags).getRegistrationId();
            } catch (Exception e) {
                // Nothing is stored, so the next run finds the token still unsent and tries again.
                e.printStackTrace();
                return;
            }

            Log.d(TAG, "New NH Registration Successfully - RegId : " + regID);

            prefs.edit().putString(SharedResources.NOTIFICATION_REGISTRATION_ID, regID).apply();
            // With the current token saved, the next run compares equal and does nothing until the
            // token changes or registration is forced.
            prefs.edit().putString(SharedResources.NOTIFICATION_TOKEN, token).apply();
        }
    }
}
