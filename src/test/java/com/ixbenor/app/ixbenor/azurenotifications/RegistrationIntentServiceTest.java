/*
 * Robolectric tests that put RegistrationIntentService and RegistrationIntentServiceBackup through
 * the same checks. run starts a service with the IXBENOR_FORCE_REGISTRATION extra, handles the
 * intent and idles the main looper. Results are read from the static NotificationHub.registrations
 * list and from the FCMtoken and registrationID preferences. The second test swaps in
 * UnreachableHub so that each register call throws.
 */
package com.ixbenor.app.ixbenor.azurenotifications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ixbenor.app.ixbenor.StubConference;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.messaging.Registration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import helper.Helper;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    @Test
    public void registersTheTokenWithTheDeviceAndConferenceTagsOnce() throws Exception {
        // NotificationHub.registrations is static and keeps growing across both iterations. Each
        // pass therefore counts from its own before value instead of from zero.
        for (Class<? extends IntentService> service : java.util.Arrays.asList(RegistrationIntentService.class, RegistrationIntentServiceBackup.class)) {
            StubConference.join(true);
            SharedPreferences prefs = StubConference.prefs();
            String token = FirebaseMessaging.getInstance().getToken().getResult();
            int before = NotificationHub.registrations.size();

            run(service, true);
            // The saved FCMtoken becoming the stub's token marks the end of the service's work,
            // since nothing else signals it.
            StubConference.until(() -> token.equals(prefs.getString("FCMtoken", "")));

            assertEquals(before + 1, NotificationHub.registrations.size());
            Registration registration = NotificationHub.registrations.get(before);
            assertEquals(registration.getRegistrationId(), prefs.getString("registrationID", null));
            assertEquals(token, registration.getPNSHandle());
            // The expected tag order is the device tag from Helper.generateDeviceTag first, then
            // the joined conference's tag.
            assertArrayEquals(new String[]{Helper.generateDeviceTag(prefs), "conf-ixb-2026-tag"}, registration.getTags().toArray());

            // The same token without force: nothing is registered anew.
            run(service, false);
            // Nothing signals that an unforced run is done, so the test sleeps briefly before
            // checking that the count did not grow.
            Thread.sleep(300);
            assertEquals(before + 1, NotificationHub.registrations.size());
        }
    }

    @Test
    @Config(instrumentedPackages = "com.microsoft.windowsazure.messaging", shadows = UnreachableHub.class)
    public void aRefreshTheHubFailsLeavesTheNewTokenUnsentForTheNextRun() throws Exception {
        for (Class<? extends IntentService> service : java.util.Arrays.asList(RegistrationIntentService.class, RegistrationIntentServiceBackup.class)) {
            StubConference.join(true);
            SharedPreferences prefs = StubConference.prefs();
            // The stored token differs from the stub's token, so even an unforced run sees a new
            // token and tries to register it. Because the hub throws, FCMtoken must keep fcm-old,
            // which lets the next run treat the token as new again.
            prefs.edit().putString("registrationID", "hub-old").putString("FCMtoken", "fcm-old").commit();

            run(service, false);
            Thread.sleep(300);
            assertEquals("fcm-old", prefs.getString("FCMtoken", ""));
        }
    }

    /** The hub while the device is offline. */
    @Implements(NotificationHub.class)
    public static class UnreachableHub {
        @Implementation
        protected Registration register(String pnsHandle, String... tags) throws Exception {
            // Throwing an IOException here stands for the network failure the test name describes.
            throw new IOException("The hub cannot be reached.");
        }
    }

    private static void run(Class<? extends IntentService> service, boolean force) {
        Intent intent = new Intent(StubConference.context(), service).putExtra("IXBENOR_FORCE_REGISTRATION", force);
        // For an IntentService, handleIntent calls onHandleIntent on the test thread.
        // idleMainLooper then runs whatever that work posted to the main thread.
        Robolectric.buildIntentService(service, intent).create().handleIntent();
        ShadowLooper.idleMainLooper();
    }
}
