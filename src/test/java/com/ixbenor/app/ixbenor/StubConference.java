package com.ixbenor.app.ixbenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import datacontract.ConferenceBasicItem;
import datacontract.ConferenceItem;
import datacontract.userItem;
import helper.ConferencesHelper;
import helper.SharedResources;
import stubserver.ConferenceServer;

/**
 * Test helper: one stub server for the test run, and the app's stored state set as a user who
 * joined the stub's conference would have it.
 */
public final class StubConference {

    public static final String ID = "conf-ixb-2026";
    public static final String EMAIL = "eve.park@example.com";

    private static ConferenceServer server;

    public static synchronized ConferenceServer server() throws Exception {
        if (server == null)
            server = ConferenceServer.start();
        return server;
    }

    public static SharedPreferences prefs() {
        return context().getSharedPreferences(SharedResources.APP_INFO, Context.MODE_PRIVATE);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh install: nothing stored, the master server is the stub. */
    public static void reset() throws Exception {
        SharedResources.conferences = null;
        SharedResources.currentConferenceIndex = 0;
        SharedResources.languageCode = "en";
        SharedResources.masterServerUrl = server().url();
        SharedResources.avatarBaseUrl = server().url() + "avatar/initials/svg?seed=";
        // Android creates the manifest's providers as the process starts; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(PicassoProvider.class);
        prefs().edit().clear().commit();
    }

    /** Resets, then stores the stub's conference as current, with its user logged in when asked. */
    public static ConferenceItem join(boolean loggedIn) throws Exception {
        reset();
        ConferenceBasicItem basic = new Gson().fromJson(post(server().url() + "Common/CheckConferenceCode/", "{\"code\":\"IXB2026\"}")
                .getAsJsonObject("conference"), ConferenceBasicItem.class);
        SharedResources.currentConferenceIndex = ConferencesHelper.addConference(prefs(), basic);
        ConferenceItem conference = ConferencesHelper.getConference(prefs(), SharedResources.currentConferenceIndex);
        if (loggedIn) {
            conference.user = new Gson().fromJson(post(basic.api + "Authentications.svc/login/?lang=en", "{\"email\":\"" + EMAIL + "\"}")
                    .getAsJsonObject("user"), userItem.class);
            ConferencesHelper.saveConferences(prefs());
        }
        return conference;
    }

    public static JsonObject post(String url, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The text of the TextView with this id under the view. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Points the conference's api at the stub's avatar path, whose every answer is an SVG text, not JSON. */
    public static void notJson(ConferenceItem conference) throws Exception {
        conference.confDetails.api = server().url() + "avatar/";
        ConferencesHelper.saveConferences(prefs());
    }

    /** Takes the device off the network and returns the network it was on. */
    public static NetworkInfo offline() {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        return network;
    }

    /** The item written to a parcel and read back, as Android does with extras and saved state. */
    public static <T extends Parcelable> T parcelled(T item, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    /**
     * Runs the binds, as scrolling recycles a row, while the photo must download again, and
     * returns the resource the row's image shows once the download and Picasso's next batch
     * (200 ms later on the looper clock) are done: -1 for the photo.
     */
    public static int recycled(String photo, ImageView image, Runnable binds) throws InterruptedException {
        ImageView probe = new ImageView(context());
        Picasso.get().load(photo).into(probe);
        until(() -> probe.getDrawable() != null);
        // The screen's own load of the photo is in, so the binds start a new download of it.
        Picasso.get().invalidate(photo);
        binds.run();
        probe.setImageDrawable(null);
        Picasso.get().load(photo).into(probe);
        until(() -> probe.getDrawable() != null);
        long end = SystemClock.uptimeMillis() + 500;
        until(() -> SystemClock.uptimeMillis() > end);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Runs the main looper until the condition holds, as the app's background work finishes. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }
}
