/*
 * Robolectric tests of the polling screen. It shows one tab per poll question of an activity,
 * sends the chosen answers to the StubConference server and stores them per conference. The tests
 * reuse join, startedFromDetails and stub from DetailsDefaultActivityTest. They cover a submit
 * with no choice, single choice where a new choice clears the old one, stored answers being
 * checked again on reopening, a submit that finishes after the screen is destroyed, and a reply
 * that is not JSON. page finds a question's view by its text, because tab order alone does not say
 * which fragment holds which question.
 */
package com.ixbenor.app.ixbenor;

import static com.ixbenor.app.ixbenor.DetailsDefaultActivityTest.join;
import static com.ixbenor.app.ixbenor.DetailsDefaultActivityTest.startedFromDetails;
import static com.ixbenor.app.ixbenor.DetailsDefaultActivityTest.stub;
import static com.ixbenor.app.ixbenor.StubConference.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import datacontract.ConferenceItem;
import datacontract.PostPollingItem;
import helper.ConferencesHelper;
import helper.SharedResources;
import stubserver.ConferenceServer;

@RunWith(RobolectricTestRunner.class)
public class PollingActivityTest {

    @Test
    public void showsATabPerPollAndSendsOnlyAChosenAnswer() throws Exception {
        ConferenceItem conference = join(true);
        // The screen is opened with the intent the details screen would send when its polling row
        // is clicked.
        PollingActivity polling = Robolectric.buildActivity(PollingActivity.class, startedFromDetails(R.id.llPolling)).setup().get();
        TabLayout tabs = polling.findViewById(R.id.tlPolling);
        // Tabs are added once the questions arrive, so the test waits for both before reading
        // them.
        StubConference.until(() -> tabs.getTabCount() == 2);
        assertEquals("Question 2", tabs.getTabAt(1).getText().toString());

        View page = page(polling, "Which platform do you build for?");
        page.findViewById(R.id.btnSubmit).performClick();
        // Nothing is expected to happen here, so there is nothing to wait for. The short sleep
        // gives any request time to start before the checks below confirm nothing was sent or
        // stored.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // No toast, nothing held by the server for poll-1, and no stored answers: a submit with no
        // option chosen does nothing.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(ConferenceServer.kept(stub(), "pollAnswers", conference.user.session).has("poll-1"));
        assertNull(ConferencesHelper.getPollingAnswers(StubConference.prefs(), SharedResources.currentConferenceIndex));

        RecyclerView options = page.findViewById(R.id.rvPollingOptions);
        options.getChildAt(0).performClick();
        StubConference.until(() -> ((CompoundButton) options.getChildAt(0).findViewById(R.id.rbPolling)).isChecked());
        // This question is single choice, so checking the second option must uncheck the first, as
        // the next assertion confirms.
        options.getChildAt(1).performClick();
        StubConference.until(() -> ((CompoundButton) options.getChildAt(1).findViewById(R.id.rbPolling)).isChecked());
        assertFalse(((CompoundButton) options.getChildAt(0).findViewById(R.id.rbPolling)).isChecked());
        page.findViewById(R.id.btnSubmit).performClick();
        // The answer is stored once the server replies, so the test waits for it.
        StubConference.until(() -> ConferencesHelper.getPollingAnswers(StubConference.prefs(), SharedResources.currentConferenceIndex) != null);

        PostPollingItem stored = ConferencesHelper.getPollingAnswers(StubConference.prefs(), SharedResources.currentConferenceIndex).get(0);
        assertEquals("poll-1", stored.questionId);
        assertEquals(Collections.singletonList("poll-1-b"), stored.answerId);
        // The server holds only the last option chosen, poll-1-b, for this session.
        assertEquals("[\"poll-1-b\"]", ConferenceServer.kept(stub(), "pollAnswers", conference.user.session).get("poll-1").toString());
        assertEquals("Thank you for your participation.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checksTheStoredAnswersWhenThePollOpensAgain() throws Exception {
        join(true);
        // The stored answer is added before the screen opens, so the screen can only know about it
        // from storage.
        PostPollingItem answered = new PostPollingItem();
        answered.questionId = "POLL-2";
        answered.answerId = new ArrayList<>(Collections.singletonList("poll-2-b"));
        ConferencesHelper.addPollingAnswers(StubConference.prefs(), SharedResources.currentConferenceIndex, answered);

        // The activity id extra alone is enough to open the screen without the details screen.
        PollingActivity polling = Robolectric.buildActivity(PollingActivity.class, new Intent().putExtra("IxbeNor_ACTIVITY_ID", "ACT-1")).setup().get();
        StubConference.until(() -> ((TabLayout) polling.findViewById(R.id.tlPolling)).getTabCount() == 2);
        // This question allows several answers, so its options use check boxes (cbPolling) rather
        // than radio buttons.
        RecyclerView options = page(polling, "Which topics interest you?").findViewById(R.id.rvPollingOptions);
        assertEquals("Design", text(options.getChildAt(1), R.id.tvOption));
        assertFalse(((CompoundButton) options.getChildAt(0).findViewById(R.id.cbPolling)).isChecked());
        // Only the stored option, Design at position 1, comes back checked.
        assertTrue(((CompoundButton) options.getChildAt(1).findViewById(R.id.cbPolling)).isChecked());
    }

    @Test
    public void aVoteAnsweredAfterTheScreenClosedIsKept() throws Exception {
        join(true);
        ActivityController<PollingActivity> controller = Robolectric.buildActivity(PollingActivity.class, new Intent().putExtra("IxbeNor_ACTIVITY_ID", "ACT-1")).setup();
        StubConference.until(() -> ((TabLayout) controller.get().findViewById(R.id.tlPolling)).getTabCount() == 2);
        View page = page(controller.get(), "Which platform do you build for?");
        RecyclerView options = page.findViewById(R.id.rvPollingOptions);
        options.getChildAt(0).performClick();
        StubConference.until(() -> ((CompoundButton) options.getChildAt(0).findViewById(R.id.rbPolling)).isChecked());
        page.findViewById(R.id.btnSubmit).performClick();
        // The screen is torn down right after the submit, before the server replies. The answer
        // must still be stored, so the request's result cannot depend on the screen being alive.
        controller.pause().stop().destroy();
        StubConference.until(() -> ConferencesHelper.getPollingAnswers(StubConference.prefs(), SharedResources.currentConferenceIndex) != null);
    }

    @Test
    public void anAnswerThatIsNotJsonShowsTheConnectionMessage() throws Exception {
        // notJson is applied to the joined conference so the polling request gets a reply that
        // cannot be read as JSON.
        StubConference.notJson(join(true));
        PollingActivity polling = Robolectric.buildActivity(PollingActivity.class, new Intent().putExtra("IxbeNor_ACTIVITY_ID", "ACT-1")).setup().get();
        // The loading overlay is hidden once the failed request has been handled.
        StubConference.until(() -> polling.findViewById(R.id.flLoading).getVisibility() == View.GONE);
        // The message shown is the app's serverConnectUnable string, not any server text.
        assertEquals(StubConference.context().getString(R.string.serverConnectUnable), ShadowToast.getTextOfLatestToast());
    }

    /** The pager's page showing this poll question. */
    private static View page(PollingActivity polling, String question) {
        // Fragments without a view are skipped, since the page for a question may not have been
        // created yet.
        for (Fragment fragment : polling.getSupportFragmentManager().getFragments())
            if (fragment.getView() != null && text(fragment.getView(), R.id.tvPolling).equals(question))
                return fragment.getView();
        // No page shows the question, so the test fails with the question text as its message.
        throw new AssertionError(question);
    }
}
