/*
 * Robolectric tests follow the app from its launcher through the startup screens, and provide the
 * chain helpers that other test classes import. next() waits for the next started Intent that
 * names a component. open() checks that Intent names the expected screen and builds the screen
 * from it, and joinExpired() adds a second, expired conference to the stored list. The tests cover
 * a fresh install, both splashes finishing, a single-conference setup joining its configured code,
 * dropping the expired conference online but not offline, and the conference manager's list,
 * switching, back arrow and redirect.
 */
package com.ixbenor.app.ixbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import datacontract.ConferenceBasicItem;
import helper.ConferencesHelper;
import helper.SharedResources;

@RunWith(RobolectricTestRunner.class)
public class LauncherChainTest {

    /** The next screen of the app started, waiting for background work; system requests are skipped. */
    static Intent next() throws InterruptedException {
        // The one-element array lets the lambda store the Intent it polled, since a lambda
        // captures only effectively final locals; Intents without a component, such as system
        // requests, are taken off the queue and skipped.
        Intent[] next = new Intent[1];
        StubConference.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        return next[0];
    }

    static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        // Each call takes its Intent off the queue, so screens must be opened in the order they
        // were started, and any other class fails the assertion.
        Intent intent = next();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void joinExpired() {
        // The old conference is built from JSON with only an id and a name and added after any
        // stored one, so beside a joined conference it takes index 1.
        ConferenceBasicItem old = new Gson().fromJson("{\"id\":\"conf-old-2020\",\"name\":\"Ixbenor Meetup 2020\"}", ConferenceBasicItem.class);
        ConferencesHelper.addConference(StubConference.prefs(), old);
    }

    @Test
    public void freshInstallGoesFromTheLauncherToStartup() throws Exception {
        StubConference.reset();
        // Clearing the language code shows that the launcher chain sets it, to en here.
        SharedResources.languageCode = null;
        Robolectric.buildActivity(StartupSplashActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        open(InitializationActivity.class);
        open(StartupActivity.class);
        assertEquals("en", SharedResources.languageCode);
    }

    @Test
    public void bothSplashesCloseAsTheyOpenTheNextScreen() throws Exception {
        StubConference.join(true);
        Activity launcher = Robolectric.buildActivity(StartupSplashActivity.class).setup().get();
        Activity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertTrue(launcher.isFinishing());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void singleConferenceLauncherJoinsTheConfiguredCode() throws Exception {
        StubConference.reset();
        // The single-conference settings are static fields, so the finally block restores
        // multipleConference true and an empty code for later tests even if an assertion fails.
        SharedResources.multipleConference = false;
        SharedResources.conferenceCode = "IXB2026";
        try {
            Robolectric.buildActivity(StartupSplashActivity.class).setup();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            open(LoadingConferenceActivity.class);
            open(SplashscreenActivity.class);
            assertEquals(StubConference.ID, ConferencesHelper.getConference(StubConference.prefs(), SharedResources.currentConferenceIndex).id);
        } finally {
            SharedResources.multipleConference = true;
            SharedResources.conferenceCode = "";
        }
    }

    @Test
    public void expiredConferenceIsDroppedAndTheRestAreManaged() throws Exception {
        // Online, the expired conference is dropped and the joined one kept, so only its id
        // remains and the manager opens.
        StubConference.join(false);
        joinExpired();
        Robolectric.buildActivity(InitializationActivity.class).setup();

        open(ManageConferencesActivity.class);
        assertEquals(Arrays.asList(StubConference.ID), ConferencesHelper.getConferencesID(StubConference.prefs()));
    }

    @Test
    public void onlyExpiredConferencesLeadToStartup() throws Exception {
        StubConference.reset();
        joinExpired();
        Robolectric.buildActivity(InitializationActivity.class).setup();

        // When only the expired conference is stored, dropping it leaves the list empty and the
        // chain goes to the startup screen.
        open(StartupActivity.class);
        assertTrue(ConferencesHelper.getConferences(StubConference.prefs()).isEmpty());
    }

    @Test
    public void offlineKeepsTheConferencesAndManagesThem() throws Exception {
        StubConference.reset();
        joinExpired();
        // Offline nothing is dropped: the expired conference stays and the manager still opens.
        StubConference.offline();
        Robolectric.buildActivity(InitializationActivity.class).setup();

        open(ManageConferencesActivity.class);
        assertEquals(1, ConferencesHelper.getConferences(StubConference.prefs()).size());
    }

    @Test
    public void manageConferencesSwitchesConference() throws Exception {
        StubConference.join(false);
        joinExpired();
        SharedResources.currentConferenceIndex = 1;
        ManageConferencesActivity activity = Robolectric.buildActivity(ManageConferencesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lvConferences);
        // Rows show the names in stored order, whichever conference is current.
        assertEquals("Ixbenor Summit 2026", list.getItemAtPosition(0));
        assertEquals("Ixbenor Meetup 2020", list.getItemAtPosition(1));

        // Picking the first row makes index 0 current and restarts from the splash screen.
        shadowOf(list).performItemClick(0);
        open(SplashscreenActivity.class);
        assertEquals(0, SharedResources.currentConferenceIndex);

        activity.findViewById(R.id.btnAddConference).performClick();
        open(StartupActivity.class);
    }

    @Test
    public void manageConferencesShowsBackArrowOrRedirects() throws Exception {
        StubConference.join(false);
        Intent intent = new Intent(StubConference.context(), ManageConferencesActivity.class);
        // One Intent gains extras step by step: without the back-arrow extra the action bar lacks
        // DISPLAY_HOME_AS_UP, with it the flag is set, and neither screen starts another.
        ManageConferencesActivity plain = Robolectric.buildActivity(ManageConferencesActivity.class, intent).setup().get();
        intent.putExtra(SharedResources.MANAGE_CONFERENCE_BACK_ARROW, true);
        ManageConferencesActivity withArrow = Robolectric.buildActivity(ManageConferencesActivity.class, intent).setup().get();
        int homeAsUp = androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP;
        assertEquals(0, plain.getSupportActionBar().getDisplayOptions() & homeAsUp);
        assertEquals(homeAsUp, withArrow.getSupportActionBar().getDisplayOptions() & homeAsUp);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // With the redirect extra the manager goes straight on to MainActivity.
        intent.putExtra(SharedResources.IxbeNor_REDIRECT_TO_CONFERENCE, true);
        Robolectric.buildActivity(ManageConferencesActivity.class, intent).setup();
        open(MainActivity.class);
    }
}
