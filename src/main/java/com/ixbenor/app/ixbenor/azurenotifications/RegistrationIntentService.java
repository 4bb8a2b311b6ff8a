/*
 * Fetches this device's Firebase messaging token and registers it with an Azure Notification Hub,
 * using tags read from the "IXBENOR_GAINSECURE" preferences. onHandleIntent can first clear the
 * stored token, then asks Firebase for the token asynchronously. On success it starts a new thread
 * that calls RegisterTokenToHub. That method compares the stored registration id and token with
 * the fetched token to choose between a first registration, a refresh, or doing nothing. It then
 * saves the returned id and the token back into the same preferences.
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

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The same preferences file holds the tags, the registration id and the last registered
        // token, so every step below reads and writes one shared store.
        final SharedPreferences prefs = getSharedPreferences("IXBENOR_GAINSECURE", Context.MODE_PRIVATE);

        // Extract whether want to force registration from the intent data
        boolean forceRegistration = intent.getBooleanExtra(SharedResources.FORCE_NOTIFICATIONS_REGISTRATION, false);

        if (forceRegistration) {
            // An empty stored token cannot equal a real fetched token, so when a registration id
            // already exists this forces the refresh branch in RegisterTokenToHub even if the
            // token is unchanged.
            prefs.edit().putString(SharedResources.NOTIFICATION_TOKEN, "").apply();
        }

        try {
            // getToken returns a task whose listener runs when it completes, possibly after
            // onHandleIntent has returned; the catch only covers exceptions thrown while starting
            // the request, and a failed task is dropped without logging.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            final String token = task.getResult();
                            // Hub registration does network I/O, so it runs on its own thread
                            // instead of on the thread that delivers the task callback.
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

        // Tags are computed once per call and sent with whichever register call runs below.
        String[] tags = Helper.getNotificationsTags(prefs);

        Log.d(TAG, "##### FCM Registration Token: (" + "(- " + token + " -))");

        // A null id means no registration was ever stored; it selects the first-registration
        // branch.
        String regID = prefs.getString(SharedResources.NOTIFICATION_REGISTRATION_ID, null);

        // If a registration Id does not exist yet, create one. Else if the registration already exists but there was a change to the
        // FCM registration Id, then update it.
        if (regID == null) {
            // The hub is built from the shared hub name and listen connection string, with this
            // service as the Context.
            NotificationHub hub = new NotificationHub(SharedResources.HubName, SharedResources.HubListenConnectionString, RegistrationIntentService.this);

            Log.d(TAG, "Attempting a new registration with NH using FCM token : " + token);
            try {
                regID = hub.register(token, tags).getRegistrationId();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d(TAG, "New NH Registration Successfully - RegId : " + regID);

            // Saving both the id and the token means a later run with the same token matches the
            // stored one and skips registration.
            prefs.edit().putString(SharedResources.NOTIFICATION_REGISTRATION_ID, regID).apply();
            prefs.edit().putString(SharedResources.NOTIFICATION_TOKEN, token).apply();
        }

        // Refresh the registration when the stored token differs from the current one.
        else if (!prefs.getString(SharedResources.NOTIFICATION_TOKEN, "").equals(token)) {
            // Reached only when an id exists and the stored token (empty after a forced run)
            // differs from the fetched one.
            NotificationHub hub = new NotificationHub(SharedResources.HubName, SharedResources.HubListenConnectionString, RegistrationIntentService.this);

            Log.d(TAG, "NH Registration refreshing with token : " + token);
            try {
                // Registering again with the new token returns the id that replaces the stored
                // one.
                regID = hub.register(token, tags).getRegistrationId();
            } catch (Exception e) {
                // Nothing is stored, so the next run finds the token still unsent and tries again.
                e.printStackTrace();
                return;
            }

            Log.d(TAG, "New NH Registration Successfully - RegId : " + regID);

            // Storing the new token makes the comparison above succeed on the next run, so the hub
            // is not contacted again until the token changes or registration is forced.
            prefs.edit().putString(SharedResources.NOTIFICATION_REGISTRATION_ID, regID).apply();
            prefs.edit().putString(SharedResources.NOTIFICATION_TOKEN, token).apply();
        }
    }
}
