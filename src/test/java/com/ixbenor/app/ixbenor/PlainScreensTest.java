/*
 * Robolectric tests of the End, Venue and Testing screens, which open from an intent with no data
 * of their own. Before each test, a joined conference gets a theme colour of its own and is saved,
 * and the tests check that the screens take their colour and title from it. The End screen is also
 * checked for its website button and the banner it loads.
 */
package com.ixbenor.app.ixbenor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import helper.ConferencesHelper;

/** The screens an intent opens with no data of their own: End, Venue and Testing. */
@RunWith(RobolectricTestRunner.class)
public class PlainScreensTest {

    /** A theme colour other than the app's primary one, so the fallback cannot pass for it. */
    private static final String THEME = "#AD1457";

    @Before
    public void joinWithItsOwnColour() throws Exception {
        // join(false) sets the current conference, and its theme colour is then replaced with
        // THEME.
        StubConference.join(false).confDetails.themeColor = THEME;
        // The change is saved so screens that read the conference from preferences see THEME.
        ConferencesHelper.saveConferences(StubConference.prefs());
    }

    @Test
    public void endShowsTheThanksInTheThemeColourAndOpensTheWebsite() {
        EndActivity activity = Robolectric.buildActivity(EndActivity.class).setup().get();

        assertEquals(Color.parseColor(THEME), ((TextView) activity.findViewById(R.id.tvThanks)).getCurrentTextColor());
        // The theme colour reaches both the thanks text and the status bar.
        assertEquals(Color.parseColor(THEME), activity.getWindow().getStatusBarColor());
        // The action bar's title is the joined conference's name.
        assertEquals("Ixbenor Summit 2026", activity.getSupportActionBar().getTitle());
        activity.findViewById(R.id.btnIxbenor).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The website button sends an ACTION_VIEW intent with the event site's address as its
        // data.
        assertEquals("https://www.eventsite.example", intent.getDataString());
    }

    @Test
    public void endShowsTheConferencesBanner() throws Exception {
        EndActivity activity = Robolectric.buildActivity(EndActivity.class).setup().get();
        ImageView banner = activity.findViewById(R.id.imgBanner);
        // The banner is loaded off the main thread, so the test waits for a drawable to appear.
        StubConference.until(() -> banner.getDrawable() != null);

        // The stub serves every image as a 64-pixel square.
        assertEquals(64, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void venueOpensInTheThemeColour() {
        DetailsVenueActivity activity = Robolectric.buildActivity(DetailsVenueActivity.class).setup().get();

        assertEquals(Color.parseColor(THEME), activity.getWindow().getStatusBarColor());
        assertEquals("Ixbenor Summit 2026", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void testingOpensWithItsLayout() {
        TestingActivity activity = Robolectric.buildActivity(TestingActivity.class).setup().get();

        // The content view holds exactly one child, the screen's inflated layout.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }
}
