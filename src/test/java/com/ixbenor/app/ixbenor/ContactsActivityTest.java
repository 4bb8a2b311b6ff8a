/*
 * Robolectric tests of the contacts screen and of the biography screen a tapped row opens. The
 * contacts screen downloads the conference's staff and shows one ViewPager tab per staff category.
 * The static helpers open a screen and wait for its download, reach a tab's list through the
 * pager's adapter, read the names it shows, and click a biography button and read back its intent.
 * The tests cover the downloaded list, the biography's buttons, a recycled row's portrait, the
 * server's own error, an answer that is not JSON, and the offline cases with and without a saved
 * list.
 */
package com.ixbenor.app.ixbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static com.ixbenor.app.ixbenor.StubConference.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import datacontract.ConferenceItem;
import helper.ConferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    /** Opens the screen and waits until its download has finished. */
    static <T extends Activity> T open(Class<T> screen) throws Exception {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // The loading frame turning GONE marks the end of the download. The main looper is then
        // idled so anything already posted to the main thread has run before the test reads the
        // views.
        StubConference.until(() -> activity.findViewById(R.id.flLoading).getVisibility() == View.GONE);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The page of the category tab at this position: its list of rows. */
    static RecyclerView page(Activity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.vpCategory);
        // The tab's fragment is fetched through the pager's adapter and its root view is cast to
        // RecyclerView. The helper therefore expects each tab's page to be a bare list.
        return (RecyclerView) ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView();
    }

    /** The names in the rows of the category tab at this position. */
    static String rows(Activity activity, int tab) {
        RecyclerView list = page(activity, tab);
        StringBuilder names = new StringBuilder();
        // Only rows the recycler has laid out as children are read, each name followed by ';'. Two
        // speakers give "Ann Lee;Bo Chen;", and a page with no rows gives "".
        for (int row = 0; row < list.getChildCount(); row++)
            names.append(((TextView) list.getChildAt(row).findViewById(R.id.tvName)).getText()).append(';');
        return names.toString();
    }

    @Test
    public void showsOneTabPerStaffCategoryWithItsDelegates() throws Exception {
        StubConference.join(false);
        ContactsActivity activity = open(ContactsActivity.class);

        TabLayout tabs = activity.findViewById(R.id.tlCategory);
        // The stub's two staff categories give two tabs, in the order the stub lists them.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Speakers", tabs.getTabAt(0).getText());
        assertEquals("Committee", tabs.getTabAt(1).getText());
        assertEquals("Ann Lee;Bo Chen;", rows(activity, 0));
        assertEquals("Cleo Diaz;", rows(activity, 1));
    }

    @Test
    public void aTappedDelegateOpensTheBiographyWhoseButtonsSendTheirIntents() throws Exception {
        StubConference.join(false);
        ContactsActivity activity = open(ContactsActivity.class);
        // Tapping the first speaker row starts an intent, and the biography screen is then built
        // from that intent.
        page(activity, 0).getChildAt(0).performClick();

        DetailsBiographyActivity biography = Robolectric.buildActivity(DetailsBiographyActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Ann Lee", text(biography, R.id.tvName));
        assertEquals("CTO", text(biography, R.id.tvPosition));
        assertEquals("Harbour Labs", text(biography, R.id.tvCompany));
        assertEquals("Speaker", text(biography, R.id.tvRole));
        assertEquals("Ann builds event platforms.", text(biography, R.id.tvDescription));

        // Email goes out as a mailto address with ACTION_SENDTO, and the other buttons open their
        // full web addresses with ACTION_VIEW.
        assertEquals("mailto:ann.lee@harbourlabs.example", click(biography, R.id.btnEmail, Intent.ACTION_SENDTO));
        assertEquals("https://www.linkedin.com/in/annlee", click(biography, R.id.btnLinkedin, Intent.ACTION_VIEW));
        assertEquals("https://twitter.com/annlee", click(biography, R.id.btnTwitter, Intent.ACTION_VIEW));
        assertEquals("https://facebook.example/annlee", click(biography, R.id.btnFacebook, Intent.ACTION_VIEW));
    }

    @Test
    public void aFullLinkedInAddressIsKeptAndEmptyFieldsHideTheirButtons() throws Exception {
        StubConference.join(false);
        ContactsActivity activity = open(ContactsActivity.class);
        page(activity, 0).getChildAt(1).performClick();

        DetailsBiographyActivity biography = Robolectric.buildActivity(DetailsBiographyActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Bo Chen", text(biography, R.id.tvName));
        // Bo Chen's LinkedIn value is expected to come out as the same full address. His empty
        // Twitter and Facebook fields hide those buttons, while email stays visible.
        assertEquals("https://www.linkedin.com/in/bochen", click(biography, R.id.btnLinkedin, Intent.ACTION_VIEW));
        assertEquals(View.VISIBLE, biography.findViewById(R.id.btnEmail).getVisibility());
        assertEquals(View.GONE, biography.findViewById(R.id.btnTwitter).getVisibility());
        assertEquals(View.GONE, biography.findViewById(R.id.btnFacebook).getVisibility());
    }

    @Test
    public void aRowRecycledToADelegateWithoutAPhotoKeepsTheWatermark() throws Exception {
        StubConference.join(false);
        RecyclerView speakers = page(open(ContactsActivity.class), 0);
        // A single holder is made apart from the recycler and bound to row 0 and then row 1, the
        // way a row is reused.
        RecyclerView.ViewHolder row = speakers.getAdapter().createViewHolder(speakers, 0);
        // StubConference.recycled gets Ann's photo address, the portrait view and the two binds.
        // Its result must be the watermark drawable, because Bo has no photo.
        assertEquals(R.drawable.img_watermark_profile, StubConference.recycled(StubConference.server().url() + "images/ann.png",
                row.itemView.findViewById(R.id.imgPortrait), () -> {
                    speakers.getAdapter().bindViewHolder(row, 0);
                    speakers.getAdapter().bindViewHolder(row, 1);
                }));
    }

    @Test
    public void showsTheServersError() throws Exception {
        ConferenceItem conference = StubConference.join(false);
        // Pointing the conference's api at an id the stub doesn't know makes the server send back
        // its own error. The pager then gets no adapter, and the server's message "Unknown
        // conference" is the toast.
        conference.confDetails.api = StubConference.server().api("conf-unknown");
        ConferencesHelper.saveConferences(StubConference.prefs());

        assertNull(((ViewPager) open(ContactsActivity.class).findViewById(R.id.vpCategory)).getAdapter());
        assertEquals("Unknown conference", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAnswerThatIsNotJsonShowsTheConnectionMessage() throws Exception {
        StubConference.notJson(StubConference.join(false));
        // An answer that is not JSON also leaves the pager without an adapter, but it shows the
        // generic connection message.
        assertNull(((ViewPager) open(ContactsActivity.class).findViewById(R.id.vpCategory)).getAdapter());
        assertEquals(StubConference.context().getString(R.string.serverConnectUnable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShowsTheSavedListWithTheOfflineNoteOrOnlyTheNote() throws Exception {
        StubConference.join(false);
        open(ContactsActivity.class);
        // The first open, while online, keeps the staff list, so the offline open below shows it
        // with the longer offline note.
        StubConference.offline();
        ContactsActivity activity = open(ContactsActivity.class);
        assertEquals("You are offline. Showing the data saved on this device.", ShadowToast.getTextOfLatestToast());
        assertEquals("Cleo Diaz;", rows(activity, 1));

        // Joining again is expected to leave no saved staff list, so offline the screen shows only
        // the short note and no pager adapter.
        StubConference.join(false);
        assertNull(((ViewPager) open(ContactsActivity.class).findViewById(R.id.vpCategory)).getAdapter());
        assertEquals("You are offline.", ShadowToast.getTextOfLatestToast());
    }

    /** Clicks a visible button and returns the data of the intent it started, which must have this action. */
    static String click(Activity activity, int id, String action) {
        View button = activity.findViewById(id);
        // The visibility check comes before the click, so a hidden button fails here instead of
        // being judged by its intent.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent.getDataString();
    }
}
