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

    @Test
    public void listsTheConferencesLinksAndATapOpensIt() throws Exception {
        StubConference.join(false);
        SocialMediaActivity activity = Robolectric.buildActivity(SocialMediaActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvSocialMedia);

        String[] names = {"Facebook", "LinkedIn", "Twitter"};
        String[] links = {"https://facebook.example/ixbenorsummit", "https://linkedin.example/company/ixbenorsummit", "https://twitter.example/ixbenorsummit"};
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            Button row = list.getChildAt(i).findViewById(R.id.btnSocialMedia);
            assertEquals(names[i], row.getText().toString());

            row.performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(links[i], intent.getDataString());
        }
    }

    @Test
    public void withNoFacebookLinkEachRowKeepsItsOwnIconAndAddress() throws Exception {
        StubConference.join(false).confDetails.socialMedia.facebook = "";
        ConferencesHelper.saveConferences(StubConference.prefs());
        SocialMediaActivity activity = Robolectric.buildActivity(SocialMediaActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvSocialMedia);

        String[] names = {"LinkedIn", "Twitter"};
        int[] icons = {R.drawable.icn_linkedin, R.drawable.icn_twitter};
        String[] links = {"https://linkedin.example/company/ixbenorsummit", "https://twitter.example/ixbenorsummit"};
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            Button row = list.getChildAt(i).findViewById(R.id.btnSocialMedia);
            assertEquals(names[i], row.getText().toString());
            assertEquals(icons[i], shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId());

            row.performClick();
            assertEquals(links[i], shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }
}
