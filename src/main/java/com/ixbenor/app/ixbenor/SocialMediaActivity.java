/*
 * Lists the current conference's social media accounts and opens the one the user taps. On
 * creation the shared preferences are opened and the theme applied, then the conference selected
 * by SharedResources.currentConferenceIndex is read. Each non-empty Facebook, LinkedIn and Twitter
 * link adds a name, a URL and an icon. Names and icons go to SocialMediaRecyclerAdapter, while the
 * URLs stay in this activity, which is also the adapter's listener and turns a clicked row
 * position back into a URL.
 */
package com.ixbenor.app.ixbenor;

import adapter.SocialMediaRecyclerAdapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import helper.ColorHelper;
import helper.ConferencesHelper;
import helper.SharedResources;
import helper.StringHelper;

import java.util.ArrayList;

public class SocialMediaActivity extends AppCompatActivity implements SocialMediaRecyclerAdapter.OnSocialMediaInteractionListener {

    private SharedPreferences prefs;

    private RecyclerView rvSocialMedia;

    /**
     * Parallel to the name list built in getSocialMediaLinks. A row's position indexes this list
     * and the icon list, so names, URLs and icons must be appended together and in the same order.
     */
    private ArrayList<String> socialMediaUrlList = new ArrayList<>();
    private ArrayList<Integer> socialMediaIconList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_media);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initialize();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home)
        {
            SocialMediaActivity.this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * getReferences must run first, because getSocialMediaLinks reads prefs and ends in bindData,
     * which needs rvSocialMedia.
     */
    private void initialize() {
        getReferences();
        getSocialMediaLinks();
    }

    private void getReferences() {
        prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);

        ColorHelper.setThemeColor(prefs, this, false);
        rvSocialMedia = findViewById(R.id.rvSocialMedia);
    }

    private void getSocialMediaLinks() {
        ArrayList<String> list = new ArrayList<>();

        // When confDetails or socialMedia is null, the list stays empty and bindData still runs,
        // giving an empty RecyclerView.
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails != null) {
            if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.socialMedia != null) {
                // Rows keep the fixed order Facebook, LinkedIn, Twitter and skip any link that is
                // null or empty. With only LinkedIn and Twitter set, position 0 is LinkedIn and
                // position 1 is Twitter in all three lists.
                if (!StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.socialMedia.facebook)) {
                    list.add("Facebook");

                    socialMediaUrlList.add(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.socialMedia.facebook);
                    socialMediaIconList.add(R.drawable.icn_fb);
                }

                if (!StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.socialMedia.linkedIn)) {
                    list.add("LinkedIn");

                    socialMediaUrlList.add(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.socialMedia.linkedIn);
                    socialMediaIconList.add(R.drawable.icn_linkedin);
                }

                if (!StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.socialMedia.twitter)) {
                    list.add("Twitter");

                    socialMediaUrlList.add(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.socialMedia.twitter);
                    socialMediaIconList.add(R.drawable.icn_twitter);
                }
            }
        }

        bindData(list);
    }

    private void bindData(ArrayList<String> socialMediaNameList) {
        // The adapter receives only names and icons. This activity is passed as the click listener
        // so it can resolve the URL by position.
        SocialMediaRecyclerAdapter socialMediaRecyclerAdapter = new SocialMediaRecyclerAdapter(this, socialMediaNameList, socialMediaIconList, this);
        rvSocialMedia.setAdapter(socialMediaRecyclerAdapter);
        rvSocialMedia.setLayoutManager(new LinearLayoutManager(rvSocialMedia.getContext()));
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
        // so it can skip re-measuring itself.
        rvSocialMedia.setHasFixedSize(true);
    }

    @Override
    public void onSocialMediaClicked(int position) {
        // The position is used directly as an index into socialMediaUrlList. It lines up with the
        // adapter's rows because both lists were filled in the same branch. Uri.parse accepts the
        // stored string as is, so the app that opens is chosen by the link's scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(socialMediaUrlList.get(position)));
        startActivity(intent);
    }
}
