/*
 * Robolectric tests drive the question-and-answer screens: the list screen started from the
 * details screen, the add screen and the detail screen. Robolectric does not launch started
 * Intents, so each test builds the next screen from the Intent the click started and hands results
 * back with shadowOf(...).receiveResult. Every test first joins through
 * DetailsDefaultActivityTest.join. Background loads reach the views only later, so checks wait
 * with StubConference.until. The tests cover the rows, a trimmed question posted after a
 * confirmation dialog, a single remembered upvote, emptying on a later answer, the polling thread
 * ending with the screen, and the toasts for a missing session or an empty question.
 */
package com.ixbenor.app.ixbenor;

import static com.ixbenor.app.ixbenor.DetailsDefaultActivityTest.join;
import static com.ixbenor.app.ixbenor.DetailsDefaultActivityTest.startedFromDetails;
import static com.ixbenor.app.ixbenor.DetailsDefaultActivityTest.string;
import static com.ixbenor.app.ixbenor.StubConference.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;

import helper.ConferencesHelper;
import helper.SharedResources;

@RunWith(RobolectricTestRunner.class)
public class DetailsQnaActivityTest {

    @Test
    public void listsTheQuestionsAndShowsAnAddedOne() throws Exception {
        join(true);
        DetailsQnaActivity qna = Robolectric.buildActivity(DetailsQnaActivity.class, startedFromDetails(R.id.llQna)).setup().get();
        RecyclerView list = qna.findViewById(R.id.rvQna);
        // Rows appear only after background loading, so the test polls until the RecyclerView has
        // a child instead of reading right after setup.
        StubConference.until(() -> list.getChildCount() > 0);
        assertEquals("Will the slides be shared?", text(list.getChildAt(0), R.id.tvQuestion));
        // The count before posting locates the new question, which is expected at position before
        // once the list has grown by one.
        int before = list.getAdapter().getItemCount();

        qna.findViewById(R.id.btnAddQuestion).performClick();
        // The click only records the started Intent, so the add screen is built from that same
        // Intent and keeps the extras the list screen gave it.
        Intent ask = shadowOf(qna).getNextStartedActivity();
        DetailsQnaAddActivity add = Robolectric.buildActivity(DetailsQnaAddActivity.class, ask).setup().get();
        assertEquals("Eve Park", text(add, R.id.tvUserName));
        ((EditText) add.findViewById(R.id.etQuestion)).setText("  Is there a recording?  ");
        // The typed text has spaces around it that the added row shows trimmed; the click opens a
        // confirmation dialog, and only its positive button posts.
        add.findViewById(R.id.btnAsk).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Posting finishes in the background, so the test waits for the add screen to finish
        // before reading its result code.
        StubConference.until(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Handing the add screen's result back makes the list load again; the wait needs both the
        // adapter count and the laid-out children so getChildAt(before) has a view to read.
        shadowOf(qna).receiveResult(ask, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        StubConference.until(() -> list.getAdapter().getItemCount() == before + 1 && list.getChildCount() == before + 1);
        View added = list.getChildAt(before);
        assertEquals("Is there a recording?", text(added, R.id.tvQuestion));
        assertEquals("Eve Park", text(added, R.id.tvUserName));

        // A row recycled from an upvoted question to one not upvoted loses the arrow's colour.
        ConferencesHelper.addUpvoteQuestion(StubConference.prefs(), SharedResources.currentConferenceIndex, "q-1");
        // One holder is bound first to row 0, whose question q-1 is now upvoted, and then to the
        // new row, as recycling does; a null arrow background proves the second bind clears what
        // the first one set.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        list.getAdapter().bindViewHolder(row, before);
        assertNull(row.itemView.findViewById(R.id.vArrow).getBackground());
        qna.onBackPressed();
    }

    @Test
    public void upvotesOnceFromTheQuestionAndRemembersIt() throws Exception {
        join(true);
        DetailsQnaActivity qna = Robolectric.buildActivity(DetailsQnaActivity.class, startedFromDetails(R.id.llQna)).setup().get();
        RecyclerView list = qna.findViewById(R.id.rvQna);
        StubConference.until(() -> list.getChildCount() > 0);
        // The starting count is read from the first row, so the later checks expect exactly one
        // more vote, whatever the count was.
        int votes = Integer.parseInt(text(list.getChildAt(0), R.id.tvVotes));

        list.getChildAt(0).findViewById(R.id.llQna).performClick();
        Intent open = shadowOf(qna).getNextStartedActivity();
        // As with the add screen, the detail screen is built from the Intent that the row's click
        // started.
        DetailsQnaDetailActivity detail = Robolectric.buildActivity(DetailsQnaDetailActivity.class, open).setup().get();
        assertEquals(String.valueOf(votes), text(detail, R.id.tvVote));
        detail.findViewById(R.id.btnUpVote).performClick();
        StubConference.until(() -> text(detail, R.id.tvVote).equals(String.valueOf(votes + 1)));
        // The vote is stored in preferences under the current conference index; the same list is
        // read again after the second tap below, where it must still hold one id.
        assertEquals(Collections.singletonList("q-1"), ConferencesHelper.getUpvoteQuestion(StubConference.prefs(), SharedResources.currentConferenceIndex));
        detail.onBackPressed();
        // Back on the detail screen still reports RESULT_OK, and that result is what the list
        // screen receives below before it shows the new count.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // The list fetched anew counts the vote; a tap on its arrow sends no second one.
        shadowOf(qna).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        StubConference.until(() -> text(list.getChildAt(0), R.id.tvVotes).equals(String.valueOf(votes + 1)));
        list.getChildAt(0).findViewById(R.id.llUpVote).performClick();
        // A wait-until cannot prove that nothing happened, so the test sleeps to let any
        // background work run, then drains the main looper before checking that the count stayed
        // the same.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(String.valueOf(votes + 1), text(list.getChildAt(0), R.id.tvVotes));
        assertEquals(1, ConferencesHelper.getUpvoteQuestion(StubConference.prefs(), SharedResources.currentConferenceIndex).size());
        qna.onBackPressed();
    }

    @Test
    public void aLaterAnswerWithoutQuestionsEmptiesTheListAndTheFetchingStopsWithTheScreen() throws Exception {
        join(true);
        // Threads alive before the screen starts are recorded, so the screen's polling thread can
        // later be picked out as a new one.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<DetailsQnaActivity> controller = Robolectric.buildActivity(DetailsQnaActivity.class, startedFromDetails(R.id.llQna)).setup();
        DetailsQnaActivity qna = controller.get();
        StubConference.until(() -> ((RecyclerView) qna.findViewById(R.id.rvQna)).getChildCount() > 0);
        // deserializeQnA is private, so reflection calls it with an answer whose questions are
        // null, as a later poll could deliver.
        Method deserialize = DetailsQnaActivity.class.getDeclaredMethod("deserializeQnA", String.class);
        deserialize.setAccessible(true);
        deserialize.invoke(qna, "{\"success\":true,\"questions\":null}");
        // Draining the main looper lets any view update posted by the parse reach the layout
        // before the empty-state check.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, qna.findViewById(R.id.llNoQuestions).getVisibility());

        // Destroyed as by a rotation, not by Back: the screen's polling thread ends.
        Thread polling = null;
        // A new thread whose class name starts with the activity's class name belongs to an inner
        // or anonymous class of DetailsQnaActivity, which tells the polling thread apart from
        // other threads.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (!before.contains(thread) && thread.getClass().getName().startsWith(DetailsQnaActivity.class.getName()))
                polling = thread;
        // destroy() ends the lifecycle without Back, as a configuration change would; join then
        // gives the thread up to five seconds to stop.
        controller.destroy();
        polling.join(5000);
        assertFalse(polling.isAlive());
    }

    @Test
    public void leavesAnActivityWithoutQuestionsAndAsksForAQuestionBeforePosting() throws Exception {
        join(true);
        // ACT-2 is an activity without a Q&A session, so the screen shows the no_qna_session toast
        // and finishes; the wait covers the lookup done in the background.
        DetailsQnaActivity qna = Robolectric.buildActivity(DetailsQnaActivity.class, new Intent().putExtra("IxbeNor_ACTIVITY_ID", "ACT-2")).setup().get();
        StubConference.until(qna::isFinishing);
        assertEquals(string(R.string.no_qna_session), ShadowToast.getTextOfLatestToast());

        DetailsQnaAddActivity add = Robolectric.buildActivity(DetailsQnaAddActivity.class, new Intent().putExtra("IxbeNor_ACTIVITY_ID", "ACT-1")).setup().get();
        ((EditText) add.findViewById(R.id.etQuestion)).setText("   ");
        // A question of spaces only counts as empty: a toast asks for a question and no
        // confirmation dialog opens, so nothing is posted.
        add.findViewById(R.id.btnAsk).performClick();
        assertEquals("Please type your question ..", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
