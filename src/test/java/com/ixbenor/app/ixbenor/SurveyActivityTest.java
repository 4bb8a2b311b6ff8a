/*
 * Robolectric tests of the event survey screen. A setup step stores a logged-in user with the
 * stub's event survey and opens the screen. Helpers rate the two rating rows, pick topics in the
 * multiple-answer dialog, submit and wait for the loading frame to hide, and look up what the stub
 * server kept for a session. The tests cover the listing, the incomplete-answer warning, a
 * successful post that shows the review prompt once, an average below four, offline and expired
 * sessions, a conference with no survey, and a guest.
 */
package com.ixbenor.app.ixbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ixbenor.app.ixbenor.StubConference.text;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import datacontract.ConferenceItem;
import datacontract.SurveyItem;
import helper.ConferencesHelper;
import helper.SharedResources;
import stubserver.ConferenceServer;

@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {

    /**
     * Set anew before each test; the tests read completeEvaluation and the user's session from
     * this in-memory item.
     */
    private ConferenceItem conference;
    private SurveyActivity activity;

    /** A logged-in user whose conference holds the stub's event survey, as MainActivity's download stores it. */
    @Before
    public void joinWithTheEventSurvey() throws Exception {
        conference = StubConference.join(true);
        // The stub's data is a resource next to ConferenceServer, so reading it here gives the
        // same survey the stub's conference holds, without a download.
        try (InputStream in = ConferenceServer.class.getResourceAsStream("conference.json")) {
            JsonObject data = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Only the entry whose conference id matches the stub's gets its eventSurveyList
            // copied; if no entry matched, the list would stay as join left it.
            for (JsonElement c : data.getAsJsonArray("conferences"))
                if (c.getAsJsonObject().getAsJsonObject("conference").get("id").getAsString().equals(StubConference.ID))
                    conference.eventSurveyList = new Gson().fromJson(c.getAsJsonObject().getAsJsonArray("eventSurveyList"),
                            new TypeToken<ArrayList<SurveyItem>>() {}.getType());
        }
        // The survey is saved before the activity is built, because the screen reads it from
        // prefs.
        ConferencesHelper.saveConferences(StubConference.prefs());
        activity = Robolectric.buildActivity(SurveyActivity.class).setup().get();
    }

    @Test
    public void listsTheStoredEventSurvey() {
        ListView list = activity.findViewById(R.id.lvSurvey);

        // The four questions are two ratings, one multiple-answer question and one comment, each
        // shown through its own text view id.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("How would you rate the event overall?", text(row(0), R.id.tvQuestion));
        assertEquals("How would you rate the venue?", text(row(1), R.id.tvQuestion));
        assertEquals("Which topics would you like next year?", text(row(2), R.id.tvQuestionMultiAnswer));
        assertEquals("Anything else you would like to tell us?", text(row(3), R.id.tvQuestionComment));
        assertEquals("Eve Park", text(activity.getWindow().getDecorView(), R.id.tvName));
        assertEquals("Thank you for attending Ixbenor Summit 2026. Please tell us what you thought of the event.",
                text(activity.getWindow().getDecorView(), R.id.tvContent));
    }

    @Test
    public void incompleteAnswersShowTheWarningAndPostNothing() throws Exception {
        // Submitting with nothing answered must warn.
        submit();
        assertEquals(activity.getString(R.string.osCompleteWarning), ShadowToast.getTextOfLatestToast());

        // Both ratings given, but no topic chosen for the multiple-answer question.
        row(0).findViewById(R.id.rdExcellent).performClick();
        row(1).findViewById(R.id.rdGood).performClick();
        // Clearing the toasts ensures the next check sees a new warning rather than the first one.
        ShadowToast.reset();
        submit();

        assertEquals(activity.getString(R.string.osCompleteWarning), ShadowToast.getTextOfLatestToast());
        // posted returns null when the stub kept no evaluation for this session, which means
        // nothing was sent.
        assertNull(posted(conference.user.session));
        assertFalse(conference.completeEvaluation);
    }

    @Test
    public void aCompleteSurveyReachesTheStubAndAnAverageOfFourAsksForAReviewOnce() throws Exception {
        // Excellent and Good post as ratings 5 and 4, an average of (5 + 4) / 2 = 4.5, which is at
        // least four, so the review dialog is expected. Topics 0 and 2 post as es-3-a and es-3-c.
        answer(R.id.rdExcellent, R.id.rdGood, 0, 2);
        submit();

        assertEquals(activity.getString(R.string.osFeedback), ShadowToast.getTextOfLatestToast());
        JsonArray posted = posted(conference.user.session).getAsJsonArray("evaluationList");
        assertEquals(5, posted.get(0).getAsJsonObject().get("rating").getAsInt());
        assertEquals(4, posted.get(1).getAsJsonObject().get("rating").getAsInt());
        assertEquals("[\"es-3-a\",\"es-3-c\"]", posted.get(2).getAsJsonObject().get("multiAnswerList").toString());
        assertTrue(conference.completeEvaluation);
        // The saved conferences JSON carries the flag as well, not only the in-memory item.
        assertTrue(StubConference.prefs().getString(SharedResources.CONFERENCES_PREFS, "").contains("\"completeEvaluation\":true"));

        AlertDialog rateDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rateDialog.isShowing());
        assertEquals(activity.getString(R.string.rate_dialog_title), shadowOf(rateDialog).getTitle().toString());
        // GOOGLE_PLAY_REVIEW records that the prompt was shown; after the dialog is dismissed, a
        // second submit opens no new dialog, as assertSame proves.
        assertTrue(StubConference.prefs().getBoolean(SharedResources.GOOGLE_PLAY_REVIEW, false));

        rateDialog.dismiss();
        submit();
        assertSame(rateDialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anAverageBelowFourAsksForNoReview() throws Exception {
        // Good posts as 4, so Average must bring the mean under four. The latest dialog still
        // being the topic picker shows that no review dialog opened.
        AlertDialog topics = answer(R.id.rdGood, R.id.rdAverage, 1);
        submit();

        assertTrue(conference.completeEvaluation);
        assertSame(topics, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(StubConference.prefs().getBoolean(SharedResources.GOOGLE_PLAY_REVIEW, false));
    }

    @Test
    public void offlineOrRefusedTheSurveyStaysIncomplete() throws Exception {
        answer(R.id.rdExcellent, R.id.rdExcellent, 0);
        // offline returns the network it removed, so the test can restore it for the second
        // submit.
        NetworkInfo network = StubConference.offline();
        submit();
        assertEquals(activity.getString(R.string.offline), ShadowToast.getTextOfLatestToast());

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        String session = conference.user.session;
        // The stub does not know this session, so it refuses the post with its expired-session
        // message.
        conference.user.session = "not-a-session";
        submit();

        assertEquals("Your session has expired. Please log in again.", ShadowToast.getTextOfLatestToast());
        assertFalse(conference.completeEvaluation);
        // The stub is queried with the real session, which never posted.
        assertNull(posted(session));
    }

    @Test
    public void aConferenceWithoutASurveyOpensAgainAndAGuestsAnswersPostNothing() throws Exception {
        // Clearing both the survey list and the stored result gives a conference with no survey.
        conference.eventSurveyList = null;
        conference.surveyResult = null;
        ConferencesHelper.saveConferences(StubConference.prefs());
        // The first open stores an empty result; the second compares it with the missing list.
        Robolectric.buildActivity(SurveyActivity.class).setup();
        // The second open must still build the screen, with an empty list.
        assertEquals(0, ((ListView) Robolectric.buildActivity(SurveyActivity.class).setup().get().findViewById(R.id.lvSurvey)).getAdapter().getCount());

        // A guest's complete answers.
        joinWithTheEventSurvey();
        // joinWithTheEventSurvey has replaced both conference and activity; the session is kept
        // before the user is removed, so the stub can be checked for it as a guest.
        String session = conference.user.session;
        conference.user = null;
        answer(R.id.rdExcellent, R.id.rdGood, 0);
        submit();
        assertNull(posted(session));
        assertFalse(conference.completeEvaluation);
    }

    //region Helpers

    /** The event evaluation the stub kept for this session, or null. */
    private static JsonObject posted(String session) throws Exception {
        // The first kept evaluation whose session matches is returned.
        for (JsonElement kept : StubConference.server().kept(StubConference.ID, "eventEvaluations"))
            if (kept.getAsJsonObject().get("session").getAsString().equals(session))
                return kept.getAsJsonObject();
        return null;
    }

    /** Rates the two rating questions and picks the given topics in the multiple-answer dialog. */
    private AlertDialog answer(int overall, int venue, int... topics) {
        row(0).findViewById(overall).performClick();
        row(1).findViewById(venue).performClick();
        row(2).findViewById(R.id.btnMultiAnswer).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int topic : topics)
            shadowOf(dialog).clickOnItem(topic);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    private void submit() throws InterruptedException {
        activity.findViewById(R.id.btnSubmit).performClick();
        // Submitting works in the background; the loading frame turning GONE marks its end, and
        // until polls for it for up to ten seconds.
        StubConference.until(() -> activity.findViewById(R.id.frLoading).getVisibility() == View.GONE);
    }

    private View row(int position) {
        // getChildAt indexes the rows currently laid out, so a position matches the list position
        // only while the list is scrolled to the top.
        return ((ListView) activity.findViewById(R.id.lvSurvey)).getChildAt(position);
    }

    //endregion
}
