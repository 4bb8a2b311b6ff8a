/*
 * Robolectric tests of the about screen. Each test joins the stub's conference as a guest and
 * opens the screen. The first checks the fields and the intent the logo button starts. The second
 * changes the stored conference before the screen opens.
 */
package com.ixbenor.app.ixbenor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.ixbenor.app.ixbenor.StubConference.text;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import datacontract.ConferenceItem;
import helper.ConferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheConferenceAndTheLogoOpensItsLink() throws Exception {
        StubConference.join(false);
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ImageView image = activity.findViewById(R.id.ivAbout);
        // Nothing is checked until the logo has a drawable, so the assertions don't run ahead of
        // the screen's loading.
        StubConference.until(() -> image.getDrawable() != null);

        assertEquals("Ixbenor Summit 2026", text(activity, R.id.tvConferenceName));
        assertEquals("Harbour Convention Centre", text(activity, R.id.tvVenue));
        assertEquals("14/05/2026 - 15/05/2026", text(activity, R.id.tvDate));
        assertEquals("Two days of talks and workshops on building software for events.", text(activity, R.id.tvDescription));

        activity.findViewById(R.id.btnLogo).performClick();
        // Robolectric records started activities instead of launching them, so the logo's intent
        // is read back from the activity's shadow.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.eventvendor.example/?s=app", intent.getDataString());
    }

    @Test
    public void aOneDayConferenceShowsOneDate() throws Exception {
        ConferenceItem conference = StubConference.join(false);
        conference.confDetails.endDate = conference.confDetails.startDate;
        // The edit is saved to the stub's preferences before the activity is built, so the screen
        // opens on a conference whose end date equals its start date.
        ConferencesHelper.saveConferences(StubConference.prefs());

        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        // A one-day conference shows a single date rather than the "start - end" form checked in
        // the first test.
        assertEquals("14/05/2026", text(activity, R.id.tvDate));
    }

}
