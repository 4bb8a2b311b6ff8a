/*
 * Robolectric tests of the social media list. assertRows builds the screen from stored conference
 * state and checks each row's label, its left drawable and the view intent its click starts. The
 * second test blanks the stored Facebook link and saves it before opening, so the list shrinks to
 * two rows while each keeps its own icon and address.
 */
package com.ixbenor.app.ixbenor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import helper.ConferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class SocialMediaActivityTest {

    /** Checks the screen's rows in order: each one's name and icon, and the address a tap opens. */
    private static void assertRows(String[] names, int[] icons, String[] links) {
        SocialMediaActivity activity = Robolectric.buildActivity(SocialMediaActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvSocialMedia);

        // getChildCount counts the rows attached to the RecyclerView, not the adapter's items.
        assertEquals(names.length, list.getChildCount());
        for (int i = 0; i < names.length; i++) {
            Button row = list.getChildAt(i).findViewById(R.id.btnSocialMedia);
            assertEquals(names[i], row.getText().toString());
            // Index 0 of getCompoundDrawables is the left drawable; Robolectric's shadow records
            // the resource id it was made from.
            assertEquals(icons[i], shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId());

            row.performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(links[i], intent.getDataString());
        }
    }

    @Test
    public void listsTheConferencesLinksAndATapOpensIt() throws Exception {
        StubConference.join(false);

        assertRows(new String[]{"Facebook", "LinkedIn", "Twitter"},
                new int[]{R.drawable.icn_fb, R.drawable.icn_linkedin, R.drawable.icn_twitter},
                new String[]{"https://facebook.example/ixbenorsummit", "https://linkedin.example/company/ixbenorsummit", "https://twitter.example/ixbenorsummit"});
    }

    @Test
    public void withNoFacebookLinkEachRowKeepsItsOwnIconAndAddress() throws Exception {
        // join returns the conference held in memory; saveConferences writes the blank Facebook
        // link to prefs, where the screen reads it.
        StubConference.join(false).confDetails.socialMedia.facebook = "";
        ConferencesHelper.saveConferences(StubConference.prefs());

        assertRows(new String[]{"LinkedIn", "Twitter"},
                new int[]{R.drawable.icn_linkedin, R.drawable.icn_twitter},
                new String[]{"https://linkedin.example/company/ixbenorsummit", "https://twitter.example/ixbenorsummit"});
    }
}
