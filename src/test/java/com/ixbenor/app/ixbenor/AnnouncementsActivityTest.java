/*
 * Robolectric tests of the announcements list and its details screen. They cover opening an
 * announcement from the list, the saved list shown when offline or when the answer is not JSON,
 * and a notification for a conference other than the current one. openList is called again after
 * the stub's state changes, so the second call shows what the first load kept.
 */
package com.ixbenor.app.ixbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ixbenor.app.ixbenor.StubConference.text;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import datacontract.ConferenceBasicItem;
import datacontract.ConferenceItem;
import helper.ConferencesHelper;
import helper.SharedResources;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementsActivityTest {

    /**
     * Waits until the recycler has two rows, the count the stub's conference gives, so every
     * caller expects exactly two announcements.
     */
    private static RecyclerView openList() throws Exception {
        RecyclerView rows = Robolectric.buildActivity(AnnouncementsActivity.class).setup().get().findViewById(R.id.rvAnnouncement);
        StubConference.until(() -> rows.getChildCount() == 2);
        return rows;
    }

    private static AnnouncementDetailsActivity openDetails(Intent intent) {
        return Robolectric.buildActivity(AnnouncementDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheAnnouncementsOpensOneAndKeepsThemForOffline() throws Exception {
        StubConference.join(false);
        RecyclerView rows = openList();
        rows.getChildAt(1).performClick();

        // openList returns only the list, not its activity, so the started intent is read from the
        // application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AnnouncementDetailsActivity.class.getName(), intent.getComponent().getClassName());
        AnnouncementDetailsActivity details = openDetails(intent);
        assertEquals("The panel moves to the Main Hall.", text(details, R.id.txtDescription));
        assertEquals("2026-05-15:12:00:00", text(details, R.id.txtDate));
        details.onBackPressed();
        // Back on the details screen must finish it.
        assertTrue(details.isFinishing());

        // Once offline, the second openList still needs two rows, so they come from what the first
        // load kept, and the offline note is shown.
        StubConference.offline();
        openList();
        assertEquals("You are offline. Showing the data saved on this device.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAnswerThatIsNotJsonShowsTheConnectionMessageAndTheSavedList() throws Exception {
        ConferenceItem conference = StubConference.join(false);
        openList();
        // The first openList loads and keeps the list. notJson then spoils the stub's answers for
        // this conference, so the second open shows the connection message over the saved rows.
        StubConference.notJson(conference);
        openList();
        assertEquals(StubConference.context().getString(R.string.serverConnectUnable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNotificationOfAnotherConferenceSwitchesToItAndLeavesThroughManageConferences() throws Exception {
        StubConference.join(false);
        ConferenceBasicItem other = new ConferenceBasicItem();
        other.id = "conf-other";
        other.name = "Other conference";
        other.api = StubConference.server().api(other.id);
        // A second conference is added and made current, so the notification below, which names
        // the stub's conference, is for a conference other than the current one.
        SharedResources.currentConferenceIndex = ConferencesHelper.addConference(StubConference.prefs(), other);

        Intent intent = new Intent(StubConference.context(), AnnouncementDetailsActivity.class)
                .putExtra(SharedResources.NOTIFICATION_ID, "an-1").putExtra(SharedResources.IXBENOR_CONFERENCE_ID, StubConference.ID);
        AnnouncementDetailsActivity details = openDetails(intent);
        StubConference.until(() -> text(details, R.id.txtDescription).equals("Registration opens at 8:00 in the lobby."));
        // Opening the notification switched the current conference back to index 0, the joined
        // stub conference.
        assertEquals(0, SharedResources.currentConferenceIndex);

        details.onBackPressed();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(ManageConferencesActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(SharedResources.IxbeNor_REDIRECT_TO_CONFERENCE, false));
        // Back from that notification restarts at ManageConferencesActivity with the redirect
        // flag, in a new task that clears the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());

        // An id the server does not know: its error is shown.
        openDetails(new Intent(intent).putExtra(SharedResources.NOTIFICATION_ID, "an-9"));
        // The reply to an unknown id arrives later, so the test waits for the server's error to
        // appear as a toast.
        StubConference.until(() -> "There is no announcement an-9.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
