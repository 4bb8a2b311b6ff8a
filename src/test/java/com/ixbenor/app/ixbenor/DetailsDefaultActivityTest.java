/*
 * Robolectric tests of the activity details screen: its fields, speakers and share text, the
 * evaluation survey and its submission, and what a guest sees. join and open rebuild what the
 * schedule would hand the screen from the stub server's conference JSON. join stores the event
 * item and survey list on the joined conference. open finds an activity by id across the day,
 * track and activity lists and passes it with a fixed date and day name. Submitted answers are
 * checked on the server side through ConferenceServer.kept.
 */
package com.ixbenor.app.ixbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ixbenor.app.ixbenor.StubConference.text;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;

import datacontract.ActivityItem;
import datacontract.ConferenceItem;
import datacontract.EventItem;
import datacontract.StaffItem;
import datacontract.SurveyItem;
import helper.ConferencesHelper;
import stubserver.ConferenceServer;

@RunWith(RobolectricTestRunner.class)
public class DetailsDefaultActivityTest {

    /** Joins the stub's conference and stores its event item and activity survey as the schedule download does. */
    static ConferenceItem join(boolean loggedIn) throws Exception {
        ConferenceItem conference = StubConference.join(loggedIn);
        // The JSON the stub serves is parsed with Gson into the app's own types and then saved, so
        // the screen reads it from the stored conference.
        conference.eventItem = new Gson().fromJson(stub().get("eventItem"), EventItem.class);
        // TypeToken carries the generic ArrayList<SurveyItem> type, which a plain class literal
        // would lose to erasure.
        conference.activitySurveyList = new Gson().fromJson(stub().get("activitySurveyList"), new TypeToken<ArrayList<SurveyItem>>() {}.getType());
        ConferencesHelper.saveConferences(StubConference.prefs());
        return conference;
    }

    static JsonObject stub() throws Exception {
        return StubConference.server().conference(StubConference.ID);
    }

    /** Opens the details of the stub's activity with this id as the schedule does. */
    static DetailsDefaultActivity open(String id) throws Exception {
        ActivityItem item = null;
        // Every match is assigned, so if an id appears twice the last one wins. An unknown id
        // leaves item null.
        for (JsonElement day : stub().getAsJsonArray("dayList"))
            for (JsonElement track : day.getAsJsonObject().getAsJsonArray("trackList"))
                for (JsonElement activity : track.getAsJsonObject().getAsJsonArray("activityList"))
                    if (activity.getAsJsonObject().get("id").getAsString().equals(id))
                        item = new Gson().fromJson(activity, ActivityItem.class);
        Intent intent = new Intent(StubConference.context(), DetailsDefaultActivity.class)
                .putExtra("activityDetail", item).putExtra("activityDate", "14/05/2026").putExtra("activityDayName", "Thursday");
        return Robolectric.buildActivity(DetailsDefaultActivity.class, intent).setup().get();
    }

    /** The screen that a tap on this view of the details of act-1 starts. */
    static Intent startedFromDetails(int id) throws Exception {
        DetailsDefaultActivity details = open("act-1");
        details.findViewById(id).performClick();
        return shadowOf(details).getNextStartedActivity();
    }

    static String string(int id) {
        return StubConference.context().getString(id);
    }

    @Test
    public void showsTheActivityAndItsSpeakersAndSharesTheHashtags() throws Exception {
        join(true);
        DetailsDefaultActivity activity = open("act-1");

        // The date string is split into the day of the month, "14", and month plus short day name,
        // "May, Thu". The day name passes through unchanged.
        assertEquals("14", text(activity, R.id.tvDayOfDate));
        assertEquals("May, Thu", text(activity, R.id.tvDate));
        assertEquals("Thursday", text(activity, R.id.tvDay));
        assertEquals("09:00 - 10:00", text(activity, R.id.tvTime));
        assertEquals("Main Hall", text(activity, R.id.tvVenue));
        View speaker = ((RecyclerView) activity.findViewById(R.id.rvSpeaker)).getChildAt(0);
        assertEquals("Ann Lee", text(speaker, R.id.tvName));

        speaker.performClick();
        Intent biography = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsBiographyActivity.class.getName(), biography.getComponent().getClassName());
        // The tapped speaker row starts the biography with the speaker's StaffItem as the "detail"
        // extra.
        assertEquals("st-1", ((StaffItem) biography.getParcelableExtra("detail")).id);
        // The row's own Twitter button starts its view intent directly, without going through the
        // biography.
        speaker.findViewById(R.id.btnTwitter).performClick();
        assertEquals("https://twitter.com/annlee", shadowOf(activity).getNextStartedActivity().getDataString());

        // With the event item's hashtag present, two tags come before the speaker's handle.
        assertEquals("#ixbenor #ixbsummit @annlee", sharedText(activity));
    }

    @Test
    public void sharesTheHandlesAloneWithoutAHashtag() throws Exception {
        join(true).eventItem = null;
        // With no event item, one tag stays before the handle.
        assertEquals("#ixbenor @annlee", sharedText(open("act-1")));
    }

    @Test
    public void sendsTheEvaluationOnlyWhenEveryRequiredAnswerIsGiven() throws Exception {
        ConferenceItem conference = join(true);
        DetailsDefaultActivity activity = open("act-1");

        activity.findViewById(R.id.btnSubmit).performClick();
        // Submitting before the required answers are given shows the completion warning.
        assertEquals(string(R.string.osCompleteWarning), ShadowToast.getTextOfLatestToast());

        answer(activity);
        activity.findViewById(R.id.btnSubmit).performClick();
        // The feedback toast appears only after the post completes, hence the wait. The stub then
        // holds the evaluation under the user's session: rating 4 for the first question and the
        // "Yes" answer's id for the second.
        StubConference.until(() -> string(R.string.osFeedback).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject kept = ConferenceServer.kept(stub(), "activityEvaluations", conference.user.session).getAsJsonObject("act-1");
        assertEquals(4, kept.getAsJsonArray("evaluationList").get(0).getAsJsonObject().get("rating").getAsInt());
        assertEquals("as-2-a", kept.getAsJsonArray("evaluationList").get(1).getAsJsonObject().get("answerId").getAsString());
    }

    @Test
    public void keepsTheAnswersWhenTheStubRefusesTheSession() throws Exception {
        ConferenceItem conference = join(true);
        // A session the stub never issued makes it refuse the submission.
        conference.user.session = "not-issued";
        DetailsDefaultActivity activity = open("act-1");
        answer(activity);
        activity.findViewById(R.id.btnSubmit).performClick();

        StubConference.until(() -> activity.findViewById(R.id.frLoading).getVisibility() == View.GONE);
        assertEquals("Your session has expired. Please log in again.", ShadowToast.getTextOfLatestToast());
        // A freshly opened details screen still shows the refused answers, so they were kept on
        // the device.
        ListView survey = open("act-1").findViewById(R.id.lvSurvey);
        assertEquals(R.id.rdGood, ((RadioGroup) survey.getChildAt(0).findViewById(R.id.rgAnswer)).getCheckedRadioButtonId());
        assertEquals("Yes", text(survey.getChildAt(1), R.id.btnAnswer));
    }

    @Test
    public void submitsTheEvaluationOfAConferenceWithoutSurveyQuestions() throws Exception {
        // With no survey questions nothing needs answering, and the submission still succeeds.
        join(true).activitySurveyList = null;
        ConferencesHelper.saveConferences(StubConference.prefs());
        open("act-1").findViewById(R.id.btnSubmit).performClick();
        StubConference.until(() -> string(R.string.osFeedback).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void offersNoEvaluationQuestionsOrPollsToAGuest() throws Exception {
        join(false);
        DetailsDefaultActivity activity = open("act-1");
        // A guest sees neither the survey nor the user options.
        assertEquals(View.GONE, activity.findViewById(R.id.llSurvey).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llUserOptions).getVisibility());
    }

    @Test
    public void anActivityWithoutTheEvaluationFlagGoesThroughAParcel() {
        // An ActivityItem with no evaluation flag set still reads back from a parcel with
        // isEvaluationRequired false.
        assertFalse(StubConference.parcelled(new ActivityItem(), ActivityItem.CREATOR).isEvaluationRequired);
    }

    /** Rates the first question 4 and picks "Yes" for the second; the comment is optional. */
    private static void answer(DetailsDefaultActivity activity) {
        ListView survey = activity.findViewById(R.id.lvSurvey);
        ((RadioGroup) survey.getChildAt(0).findViewById(R.id.rgAnswer)).check(R.id.rdGood);
        survey.getChildAt(1).findViewById(R.id.btnAnswer).performClick();
        // "Yes" is item 0 of the dialog the answer button opens.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    /** The text of the share intent the screen handed to its ShareActionProvider (kept in appcompat's chooser model). */
    private static String sharedText(DetailsDefaultActivity activity) throws Exception {
        // ActivityChooserModel is not public API, so it is reached by reflection with
        // setAccessible.
        Class<?> model = Class.forName("androidx.appcompat.widget.ActivityChooserModel");
        Method get = model.getMethod("get", Context.class, String.class);
        Method getIntent = model.getMethod("getIntent");
        get.setAccessible(true);
        getIntent.setAccessible(true);
        // The model is looked up with the default share history file name, which this helper
        // expects the screen's ShareActionProvider to use.
        Intent share = (Intent) getIntent.invoke(get.invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
        assertTrue(Intent.ACTION_SEND.equals(share.getAction()));
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }
}
