/*
 * Robolectric tests of the main screen: downloading and caching the schedule and laying it out in
 * the pager by the conference's event type. They also cover the menu colours, note syncing, the
 * sliding menu panel and its buttons, and fetching the user. open() builds the screen,
 * openSchedule() waits until the pager has pages and the loading overlay is gone, and pages() and
 * firstRow() read what the pager shows. conference() rereads the current conference from the
 * stored list, so a test can change its fields before opening the screen again. Most tests start
 * from StubConference.join, whose stored schedule the expected titles come from.
 */
package com.ixbenor.app.ixbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import datacontract.ActivityItem;
import datacontract.ConferenceItem;
import datacontract.NoteItem;
import helper.ConferencesHelper;
import helper.SharedResources;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the main screen and waits until its pager shows the schedule. */
    private static MainActivity openSchedule() throws Exception {
        MainActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.vpMain);
        // The schedule arrives in the background, so the wait needs an adapter, a page view and
        // the loading overlay hidden before anything is read.
        StubConference.until(() -> pager.getAdapter() != null && pager.getChildCount() > 0
                && activity.findViewById(R.id.frLoading).getVisibility() == View.GONE);
        return activity;
    }

    private static ConferenceItem conference() {
        return ConferencesHelper.getConference(StubConference.prefs(), SharedResources.currentConferenceIndex);
    }

    /**
     * Collects every page title from the adapter and renders them with toString, so tests compare
     * all titles at once, for example [Thursday, Friday].
     */
    private static String pages(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.vpMain);
        ArrayList<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            titles.add(pager.getAdapter().getPageTitle(i));
        return titles.toString();
    }

    /** The title in the first row of the page the pager shows. */
    private static String firstRow(MainActivity activity) throws Exception {
        ViewPager pager = activity.findViewById(R.id.vpMain);
        // The pager's child at index 0 is read as a RecyclerView whose rows appear only after
        // layout, so the wait requires both.
        StubConference.until(() -> pager.getChildCount() > 0 && ((RecyclerView) pager.getChildAt(0)).getChildCount() > 0);
        RecyclerView rows = (RecyclerView) pager.getChildAt(0);
        return ((TextView) rows.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString();
    }

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void downloadsTheScheduleAndATappedActivityOpensItsDetails() throws Exception {
        StubConference.join(true);
        MainActivity activity = openSchedule();

        // After a download the stored conference holds version 7 and event type 1, which lays the
        // days out as pages with tlMain and tbMain hidden.
        assertEquals("7", conference().currentVersion);
        assertEquals(1, conference().eventType);
        assertEquals("[Thursday, Friday]", pages(activity));
        assertEquals(View.GONE, visibility(activity, R.id.tlMain));
        assertEquals(View.GONE, visibility(activity, R.id.tbMain));

        assertEquals("Opening keynote", firstRow(activity));
        ((RecyclerView) ((ViewPager) activity.findViewById(R.id.vpMain)).getChildAt(0)).getChildAt(0).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsDefaultActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped row passes the activity as a parcelable extra and its date and day name as
        // strings.
        assertEquals("act-1", ((ActivityItem) intent.getParcelableExtra("activityDetail")).id);
        assertEquals("14/05/2026", intent.getStringExtra("activityDate"));
        assertEquals("Thursday", intent.getStringExtra("activityDayName"));
    }

    @Test
    public void laysTheCachedScheduleOutByEventTypeWhileTheVersionMatches() throws Exception {
        StubConference.join(false);
        // The first open stores the schedule; the event type set afterwards survives only because
        // the stored version still matches, so the next open lays out the cache instead of
        // downloading, which would reset the type to 1.
        openSchedule();

        // Tracks of the first day; the stored type stays, so nothing was downloaded anew.
        conference().eventType = 2;
        // Type 2 shows the first day's tracks as tabs and hides the calendar row.
        MainActivity activity = openSchedule();
        assertEquals("[Main Hall, Workshop Room]", pages(activity));
        assertEquals(View.VISIBLE, visibility(activity, R.id.tlMain));
        assertEquals(View.GONE, visibility(activity, R.id.rlCalendar));
        assertEquals(2, conference().eventType);

        // Type 3 lays the days out as pages, the same as type 1.
        conference().eventType = 3;
        assertEquals("[Thursday, Friday]", pages(openSchedule()));

        // Type 4: the tracks of the day the spinner, next and previous choose.
        conference().eventType = 4;
        // Type 4 shows the calendar row with a day spinner; the pager holds the tracks of the
        // chosen day.
        activity = openSchedule();
        Spinner days = activity.findViewById(R.id.spDate);
        assertEquals(View.VISIBLE, visibility(activity, R.id.rlCalendar));
        assertEquals("Thursday, 14 May", days.getSelectedItem());
        assertEquals("[Main Hall, Workshop Room]", pages(activity));

        // The second day has one track, so the tabs hide; on the last day Next hides and Previous
        // shows, and Previous restores the first day's two tracks and hides itself again.
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals("[Main Hall]", pages(activity));
        assertEquals("Panel: the next ten years", firstRow(activity));
        assertEquals(1, days.getSelectedItemPosition());
        assertEquals(View.GONE, visibility(activity, R.id.btnNext));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btnPrevious));
        assertEquals(View.GONE, visibility(activity, R.id.tlMain));

        activity.findViewById(R.id.btnPrevious).performClick();
        assertEquals("[Main Hall, Workshop Room]", pages(activity));
        assertEquals("Opening keynote", firstRow(activity));
        assertEquals(View.GONE, visibility(activity, R.id.btnPrevious));
    }

    @Test
    public void downloadsAgainOnANewVersionAndShowsTheCacheOffline() throws Exception {
        StubConference.join(false);
        openSchedule();
        conference().eventType = 2;
        // A stored version older than the server's triggers a new download, so the event type
        // returns to 1 and the version to 7.
        conference().currentVersion = "6";
        openSchedule();
        assertEquals(1, conference().eventType);
        assertEquals("7", conference().currentVersion);

        // Offline with a stored schedule, the screen shows the offline-with-saved-data toast and
        // lays out the cache by the stored type 3.
        StubConference.offline();
        conference().eventType = 3;
        MainActivity activity = open();
        ShadowLooper.idleMainLooper();
        assertEquals("You are offline. Showing the data saved on this device.", ShadowToast.getTextOfLatestToast());
        assertEquals("[Thursday, Friday]", pages(activity));

        // Nothing stored yet: only the offline message.
        StubConference.join(false);
        // After joining again there is no stored schedule, so offline the screen shows only the
        // offline toast and its pager gets no adapter.
        StubConference.offline();
        activity = open();
        ShadowLooper.idleMainLooper();
        assertEquals("You are offline.", ShadowToast.getTextOfLatestToast());
        assertNull(((ViewPager) activity.findViewById(R.id.vpMain)).getAdapter());
    }

    @Test
    public void aType4DayWithoutTracksShowsNoTabs() throws Exception {
        StubConference.join(false);
        openSchedule();
        conference().eventType = 4;
        // With a null track list on the second day, moving to it gives an empty page list and
        // hidden tabs.
        conference().dayList.get(1).trackList = null;
        MainActivity activity = openSchedule();

        activity.findViewById(R.id.btnNext).performClick();
        assertEquals("[]", pages(activity));
        assertEquals(View.GONE, visibility(activity, R.id.tlMain));
    }

    @Test
    public void aNonJsonScheduleOrVersionAnswerHidesTheLoadingOverlay() throws Exception {
        ConferenceItem conference = StubConference.join(false);
        // notJson makes StubConference answer this conference with text that is not JSON; both a
        // missing and a stored version are tried, each saved before the screen reads it, and in
        // both cases the overlay must hide.
        StubConference.notJson(conference);
        for (String version : new String[]{null, "7"}) {
            conference.currentVersion = version;
            ConferencesHelper.saveConferences(StubConference.prefs());
            MainActivity activity = open();
            StubConference.until(() -> visibility(activity, R.id.frLoading) == View.GONE);
        }
    }

    @Test
    public void appliesTheConferencesMenuColours() throws Exception {
        StubConference.join(true);
        MainActivity activity = open();
        // The colours come with conference details fetched in the background, so the test waits
        // until panelColor1 holds the expected value.
        StubConference.until(() -> "#004D40".equals(conference().confDetails.panelColor1));

        // A colour string becomes an ARGB int with full alpha, so #004D40 is compared as
        // 0xFF004D40.
        assertEquals(0xFF004D40, ((ColorDrawable) activity.findViewById(R.id.tr1).getBackground()).getColor());
        assertEquals(0xFF00796B, ((ColorDrawable) activity.findViewById(R.id.slideView).getBackground()).getColor());
        assertEquals(0xFFE0F2F1, ((TextView) activity.findViewById(R.id.tvDelegate)).getCurrentTextColor());
        assertEquals(0xFFFFFFFF, ((TextView) activity.findViewById(R.id.tvPassport)).getCurrentTextColor());
    }

    @Test
    public void postsUnsyncedNotesThenTakesTheServersList() throws Exception {
        ConferenceItem conference = StubConference.join(true);
        conference.notes = new ArrayList<>();
        // Each row gives an activity id, the note text and its synced flag, which
        // Boolean.parseBoolean turns from the string into a boolean.
        for (String[] note : new String[][]{{"act-1", "Ask about the slides.", "false"}, {"act-2", "Kept only here.", "true"}}) {
            NoteItem item = new NoteItem();
            item.activityId = note[0];
            item.note = note[1];
            item.isSynced = Boolean.parseBoolean(note[2]);
            conference.notes.add(item);
        }
        ConferencesHelper.saveConferences(StubConference.prefs());

        open();
        // The wait ends when the server's list has replaced the local one: two notes, with the
        // server's own note first.
        StubConference.until(() -> conference().notes.size() == 2 && conference().notes.get(0).activityId.equals("act-3"));

        // The server's list: its own note and the posted one; the synced local-only note is gone.
        assertEquals("act-3", conference().notes.get(0).activityId);
        assertEquals("act-1", conference().notes.get(1).activityId);
        assertEquals("Ask about the slides.", conference().notes.get(1).note);
        assertTrue(conference().notes.get(0).isSynced && conference().notes.get(1).isSynced);
    }

    @Test
    public void aFreshLoginTakesTheServersNotesAndTheNoteScreenShowsThem() throws Exception {
        DetailsDefaultActivityTest.join(true);

        open();
        StubConference.until(() -> conference().notes != null);

        // The note fetched for act-3 reaches TakeNoteActivity through the Intent the details
        // screen starts.
        DetailsDefaultActivity details = DetailsDefaultActivityTest.open("act-3");
        details.findViewById(R.id.llNote).performClick();
        Intent note = shadowOf(details).getNextStartedActivity();
        assertEquals("Bring a laptop.", StubConference.text(Robolectric.buildActivity(TakeNoteActivity.class, note).setup().get(), R.id.etNote));
    }

    @Test
    public void theFabShowsAndHidesThePanelWhichAlsoOpensByDragFromTheBottomBar() throws Exception {
        StubConference.join(true);
        MainActivity activity = open();
        View panel = activity.findViewById(R.id.slideView);
        View fab = activity.findViewById(R.id.fab);
        assertEquals(View.GONE, panel.getVisibility());

        fab.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, visibility(activity, R.id.versionNumber));
        assertEquals(0f, activity.findViewById(R.id.rootView).getAlpha(), 0.01f);

        fab.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(1f, activity.findViewById(R.id.rootView).getAlpha(), 0.01f);
        assertEquals(1f, activity.findViewById(R.id.ctlMain).getAlpha(), 0.01f);

        // Dragged up from the bottom bar: shown, and the fab's next tap hides it.
        View bar = activity.findViewById(R.id.bottom_bar);
        // The drag is replayed as down, two moves and up at x 10, with y going from 400 to 50, so
        // the finger travels 350 pixels upward across the bottom bar.
        long now = SystemClock.uptimeMillis();
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_UP, 50}})
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, touch[0], 10, touch[1], 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, panel.getVisibility());
        fab.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void eachMenuButtonOpensItsScreenOrIntent() throws Exception {
        ConferenceItem conference = StubConference.join(true);
        conference.resourceButtonName = "Programme";
        conference.resourceLink = "https://ixbenor.example/programme.pdf";
        MainActivity activity = openSchedule();

        // Each entry pairs a button with what it must start: a screen class, a URI for a view
        // Intent, or ACTION_CHOOSER for sharing.
        Object[][] buttons = {
                {R.id.btnDelegate, ContactsActivity.class}, {R.id.btnAbout, AboutActivity.class},
                {R.id.btnAnnouncement, AnnouncementsActivity.class}, {R.id.btnSecretariat, SecretariatActivity.class},
                {R.id.btnSurvey, SurveyActivity.class}, {R.id.btnQR, QrActivity.class}, {R.id.btnSponsors, SponsorActivity.class},
                {R.id.btnPassport, PassportActivity.class}, {R.id.btnNameCard, ExchangeNewActivity.class},
                {R.id.btnSocialMedia, SocialMediaActivity.class}, {R.id.btnManageIxbenor, ManageConferencesActivity.class},
                {R.id.btnLocation, "https://maps.example/harbour-convention-centre"},
                {R.id.btnTwitter, "https://www.twitter.com/search?q=ixbsummit"},
                {R.id.btnDocument, "https://ixbenor.example/programme.pdf"},
                {R.id.btnShare, Intent.ACTION_CHOOSER}, {R.id.btnGuestLogin, WelcomeActivity.class}};
        for (Object[] button : buttons) {
            // performClick returns true only when a click listener ran, so every listed button
            // must have one.
            assertTrue(activity.findViewById((int) button[0]).performClick());
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // Class entries compare the component, entries with data compare its URI, and the
            // remaining one is the share chooser, whose wrapped Intent carries the share text.
            if (button[1] instanceof Class)
                assertEquals(((Class<?>) button[1]).getName(), intent.getComponent().getClassName());
            else if (intent.getData() != null)
                assertEquals(button[1], intent.getData().toString());
            else
                assertEquals("ixbsummit", ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        }
        assertTrue(activity.isFinishing());

        // A guest has no QR screen, and the resource button without a link is hidden.
        StubConference.join(false);
        // For a guest the QR button is hidden and a click starts nothing; the document button is
        // hidden because this conference has no resource link.
        MainActivity guest = open();
        assertEquals(View.GONE, visibility(guest, R.id.btnQR));
        assertEquals(View.GONE, visibility(guest, R.id.btnDocument));
        guest.findViewById(R.id.btnQR).performClick();
        assertNull(shadowOf(guest).getNextStartedActivity());
    }

    @Test
    public void theConferencesExtraResourcesAndItsUsersPhotoGoThroughAParcel() throws Exception {
        ConferenceItem conference = StubConference.join(true);
        conference.resourceButtonName2 = "Map";
        conference.resourceLink2 = "https://ixbenor.example/map.pdf";
        conference.resourceButtonName3 = "Menu";
        conference.resourceLink3 = "https://ixbenor.example/menu.pdf";
        conference.infoLine = "Hall A";
        conference.user.photo = "https://ixbenor.example/eve.png";
        conference.user.lastUpdatedTimestamp = 1778745600000L;

        // One round trip through a Parcel, with the extra resources, info line, photo and
        // timestamp compared as two lists in a single assertion.
        ConferenceItem back = StubConference.parcelled(conference, ConferenceItem.CREATOR);
        assertEquals(Arrays.asList("Map", "https://ixbenor.example/map.pdf", "Menu", "https://ixbenor.example/menu.pdf", "Hall A",
                        "https://ixbenor.example/eve.png", 1778745600000L),
                Arrays.asList(back.resourceButtonName2, back.resourceLink2, back.resourceButtonName3, back.resourceLink3, back.infoLine,
                        back.user.photo, back.user.lastUpdatedTimestamp));
    }

    @Test
    public void fetchesTheUserFromTheServerAndInTurnFromTheLocalFiles() throws Exception {
        StubConference.join(true);
        String session = conference().user.session;
        MainActivity activity = open();

        // With a null callback, fetchUserData asks the server; the wait ends when the stored
        // session differs from the one saved before.
        activity.fetchUserData(activity, StubConference.prefs(), null);
        StubConference.until(() -> !session.equals(conference().user.session));
        assertEquals(StubConference.EMAIL, conference().user.email);

        int[] completed = {0};
        // Each call of fetchUserDataFromLocal takes the next local user, local-session-1 and then
        // local-session-2, and runs its callback once, so the counter ends at 2.
        activity.fetchUserDataFromLocal(activity, StubConference.prefs(), () -> completed[0]++);
        assertEquals("local-session-1", conference().user.session);
        activity.fetchUserDataFromLocal(activity, StubConference.prefs(), () -> completed[0]++);
        assertEquals("Dan Okafor", conference().user.name);
        assertEquals("local-session-2", conference().user.session);
        assertEquals(2, completed[0]);
    }
}
