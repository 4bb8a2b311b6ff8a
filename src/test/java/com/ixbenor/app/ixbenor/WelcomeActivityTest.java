/*
 * Robolectric tests of the welcome screen's login, guest and register buttons, and of the tutorial
 * that follows a login. Each test first calls StubConference.join and then drives a freshly built
 * WelcomeActivity or TutorialActivity. Results are read from the user stored on the current
 * conference (through conference()), from the latest toast, from the next started activity, or
 * from the tutorial's page dots. activeDot and tapNext read and drive the tutorial's ViewPager
 * pages.
 */
package com.ixbenor.app.ixbenor;

import static com.ixbenor.app.ixbenor.LauncherChainTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import datacontract.ConferenceItem;
import helper.ConferencesHelper;
import helper.SharedResources;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Builds a new WelcomeActivity through setup, types the e-mail into txtEmail and clicks
     * btnLogin. It returns at once without waiting for any answer, so a caller that needs the
     * result waits for it itself, as the refusal test does with StubConference.until.
     */
    private static WelcomeActivity logIn(String email) {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.txtEmail)).setText(email);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    private static ConferenceItem conference() {
        // Looked up again on each call rather than kept, so each assertion reads through
        // ConferencesHelper at the moment it runs.
        return ConferencesHelper.getConference(StubConference.prefs(), SharedResources.currentConferenceIndex);
    }

    /** Which dot shows as the active one. */
    private static int activeDot(TutorialActivity activity) {
        LinearLayout dots = activity.findViewById(R.id.sliderDots);
        int active = -1;
        for (int i = 0; i < dots.getChildCount(); i++)
            if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.active_dots)
                active = active == -1 ? i : -2;
        return active;
    }

    private static void tapNext(TutorialActivity activity, int page) {
        // "android:switcher:<pager id>:<item id>" is the tag FragmentPagerAdapter gives its page
        // fragments, and the item id equals the position by default. The test reaches each page's
        // own btnNext through that tag.
        activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpTutorial + ":" + page)
                .getView().findViewById(R.id.btnNext).performClick();
    }

    @Test
    public void knownEmailLogsInAndGoesThroughTheTutorialToMain() throws Exception {
        StubConference.join(false);
        logIn(StubConference.EMAIL);

        TutorialActivity tutorial = open(TutorialActivity.class);
        assertEquals("Eve Park", conference().user.name);
        assertEquals(StubConference.EMAIL, conference().user.email);
        assertEquals(4, ((LinearLayout) tutorial.findViewById(R.id.sliderDots)).getChildCount());
        // On pages 0, 1 and 2 the active dot must match the page before its Next is tapped. The
        // fourth page's Next must then lead to MainActivity.
        for (int page = 0; page < 3; page++) {
            assertEquals(page, activeDot(tutorial));
            tapNext(tutorial, page);
        }
        assertEquals(3, activeDot(tutorial));
        tapNext(tutorial, 3);
        open(MainActivity.class);
    }

    @Test
    public void backLeavesTheTutorialForMain() throws Exception {
        StubConference.join(true);
        // No login comes first here: the tutorial is built directly, and pressing back alone must
        // lead to MainActivity.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        tutorial.onBackPressed();

        open(MainActivity.class);
    }

    @Test
    public void unknownOrEmptyEmailIsRefused() throws Exception {
        StubConference.join(false);
        logIn("nobody@example.com");
        // The refusal text comes from the server answer, so the test waits for a toast before
        // reading it.
        StubConference.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No delegate is registered with the e-mail nobody@example.com.", ShadowToast.getTextOfLatestToast());

        // A blank e-mail is checked without waiting, so its toast must be shown before any request
        // is made. Neither attempt may store a user or start an activity.
        logIn(" ");
        assertEquals("Please enter your e-mail.", ShadowToast.getTextOfLatestToast());
        assertNull(conference().user);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void guestGoesToMain() throws Exception {
        StubConference.join(false);
        // The guest path must reach MainActivity with no user stored on the conference.
        Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.btnGuest).performClick();

        open(MainActivity.class);
        assertNull(conference().user);
    }

    @Test
    public void registerButtonOnlyWithARegistrationLink() throws Exception {
        StubConference.join(false);
        View hidden = Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.btnRegister);
        assertEquals(View.GONE, hidden.getVisibility());

        // The link is set on the ConferenceItem that conference() returns, and only a newly built
        // activity is checked for the visible button.
        conference().registrationLink = "https://tickets.example/ixbenor-summit-2026";
        View shown = Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.btnRegister);
        assertEquals(View.VISIBLE, shown.getVisibility());
        shown.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://tickets.example/ixbenor-summit-2026", intent.getDataString());
    }
}
