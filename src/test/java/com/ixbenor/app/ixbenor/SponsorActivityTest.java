/*
 * Robolectric tests of the sponsor screen against the stub server, using ContactsActivityTest's
 * open, page and rows helpers. They check one tab per sponsor category, the details screen and its
 * website intent, and that a recycled row keeps the logo placeholder. They also cover what shows
 * when the server returns an error, when it answers with text that is not JSON, and when the
 * device is offline with and without saved data.
 */
package com.ixbenor.app.ixbenor;

import static com.ixbenor.app.ixbenor.ContactsActivityTest.open;
import static com.ixbenor.app.ixbenor.ContactsActivityTest.page;
import static com.ixbenor.app.ixbenor.ContactsActivityTest.rows;
import static com.ixbenor.app.ixbenor.StubConference.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import datacontract.ConferenceItem;
import helper.ConferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class SponsorActivityTest {

    @Test
    public void showsOneTabPerSponsorCategoryWithItsSponsorsAndTheirWebsites() throws Exception {
        StubConference.join(false);
        SponsorActivity activity = open(SponsorActivity.class);

        TabLayout tabs = activity.findViewById(R.id.tlCategory);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Gold", tabs.getTabAt(0).getText());
        assertEquals("Silver", tabs.getTabAt(1).getText());
        // Page 0 holds Gold's single sponsor and page 1 holds Silver's two, in the stub's order.
        assertEquals("Harbour Labs;", rows(activity, 0));
        assertEquals("Tidewater;Quayside Coffee;", rows(activity, 1));
        // The first Silver sponsor shows its website; the second has none, so its website frame is
        // hidden with GONE rather than left empty.
        assertEquals("https://tidewater.example", ((TextView) page(activity, 1).getChildAt(0).findViewById(R.id.tvWebsite)).getText().toString());
        assertEquals(View.GONE, page(activity, 1).getChildAt(1).findViewById(R.id.flWebsite).getVisibility());
    }

    @Test
    public void aTappedSponsorOpensItsDetailsWhoseWebsiteOpens() throws Exception {
        StubConference.join(false);
        SponsorActivity activity = open(SponsorActivity.class);
        page(activity, 0).getChildAt(0).performClick();

        // The intent the row click started is passed to buildActivity, so the details screen gets
        // the sponsor the way the list hands it over.
        SponsorDetails details = Robolectric.buildActivity(SponsorDetails.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Harbour Labs", text(details, R.id.tvName));
        assertEquals("Harbour Labs makes tools for event organisers.", text(details, R.id.tvDescription));
        assertEquals("https://harbourlabs.example", text(details, R.id.tvWebsite));

        details.findViewById(R.id.tvWebsite).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://harbourlabs.example", intent.getDataString());

        // A sponsor without a logo keeps the placeholder.
        page(activity, 1).getChildAt(0).performClick();
        // Tidewater, which has no logo, is opened the same way to check that the details screen
        // still builds and shows its name.
        details = Robolectric.buildActivity(SponsorDetails.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Tidewater", text(details, R.id.tvName));
    }

    @Test
    public void aRowRecycledToASponsorWithoutALogoKeepsThePlaceholder() throws Exception {
        StubConference.join(false);
        SponsorActivity activity = open(SponsorActivity.class);
        // A fresh view holder is bound first to Harbour Labs, which has a logo, and then to page
        // 1's first sponsor. recycled lets the logo's download finish after the rebind, and the
        // placeholder id shows the late logo did not land on the rebound row.
        RecyclerView.ViewHolder row = page(activity, 0).getAdapter().createViewHolder(page(activity, 0), 0);
        assertEquals(R.drawable.img_watermark_sponsor, StubConference.recycled(StubConference.server().url() + "images/harbourlabs.png",
                row.itemView.findViewById(R.id.imgPhoto), () -> {
                    page(activity, 0).getAdapter().bindViewHolder(row, 0);
                    page(activity, 1).getAdapter().bindViewHolder(row, 0);
                }));
    }

    @Test
    public void showsTheServersError() throws Exception {
        ConferenceItem conference = StubConference.join(false);
        // Pointing the stored api at an unknown conference id on the stub makes the sponsor
        // request fail with the server's own message, which becomes the toast.
        conference.confDetails.api = StubConference.server().api("conf-unknown");
        ConferencesHelper.saveConferences(StubConference.prefs());

        // A pager with no adapter means no tabs or pages were built from the failed answer.
        assertNull(((ViewPager) open(SponsorActivity.class).findViewById(R.id.vpCategory)).getAdapter());
        assertEquals("Unknown conference", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAnswerThatIsNotJsonShowsTheConnectionMessage() throws Exception {
        // notJson points the api at the stub's avatar path, whose SVG answer cannot be parsed as
        // JSON, so the generic connection message is expected.
        StubConference.notJson(StubConference.join(false));
        assertNull(((ViewPager) open(SponsorActivity.class).findViewById(R.id.vpCategory)).getAdapter());
        assertEquals(StubConference.context().getString(R.string.serverConnectUnable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShowsTheSavedListWithTheOfflineNoteOrOnlyTheNote() throws Exception {
        StubConference.join(false);
        // The first open, made online, saves the sponsor list on the device; the second, made
        // offline, shows that saved list with the offline note.
        open(SponsorActivity.class);
        StubConference.offline();
        SponsorActivity activity = open(SponsorActivity.class);
        assertEquals("You are offline. Showing the data saved on this device.", ShadowToast.getTextOfLatestToast());
        assertEquals("Tidewater;Quayside Coffee;", rows(activity, 1));

        // join clears the stored state but leaves the device offline, so with nothing saved the
        // pager gets no adapter and only the short note shows.
        StubConference.join(false);
        assertNull(((ViewPager) open(SponsorActivity.class).findViewById(R.id.vpCategory)).getAdapter());
        assertEquals("You are offline.", ShadowToast.getTextOfLatestToast());
    }
}
