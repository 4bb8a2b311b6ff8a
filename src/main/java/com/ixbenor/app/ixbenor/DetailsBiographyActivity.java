/*
 * Shows one staff member's details, which arrive as the parcelable "detail" extra of the starting
 * intent. initialize() loads the theme, binds the views, reads the extra and fills the text and
 * photo. The email and social buttons are visible only when the matching field is non-empty. The
 * public click handlers take a View and hand the stored email, LinkedIn, Twitter or Facebook value
 * to an email or browser intent.
 */
package com.ixbenor.app.ixbenor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import datacontract.StaffItem;

import helper.ColorHelper;
import helper.StringHelper;

public class DetailsBiographyActivity extends AppCompatActivity {

    private ImageView imgPhoto;
    private TextView tvName;
    private TextView tvPosition;
    private TextView tvCompany;
    private TextView tvRole;
    private TextView tvDescription;
    private ImageButton btnEmail;
    private ImageButton btnFacebook;
    private ImageButton btnLinkedIn;
    private ImageButton btnTwitter;

    /**
     * Stays null when the intent has no extras or no "detail" entry; bindData then changes nothing
     * and the views keep their layout defaults.
     */
    StaffItem staffDetail;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_biography);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Method called to initialize object when view is created
     */
    private void initialize() {
        // The order matters: prefs must exist before the theme calls, getReferences must run
        // before setThemeColor writes to tvRole, and getStaffFromIntent must run before bindData
        // reads staffDetail.
        prefs = getSharedPreferences("IXBENOR_GAINSECURE", Context.MODE_PRIVATE);
        ColorHelper.setThemeColor(prefs, this, false);
        getReferences();
        setThemeColor();
        getStaffFromIntent();
        bindData();
    }

    /**
     * Method called to get references of the views
     */
    private void getReferences() {
        imgPhoto = findViewById(R.id.imgPortrait);
        tvName = findViewById(R.id.tvName);
        tvPosition = findViewById(R.id.tvPosition);
        tvCompany = findViewById(R.id.tvCompany);
        tvRole = findViewById(R.id.tvRole);
        tvDescription = findViewById(R.id.tvDescription);
        btnEmail = findViewById(R.id.btnEmail);
        btnFacebook = findViewById(R.id.btnFacebook);
        btnLinkedIn = findViewById(R.id.btnLinkedin);
        btnTwitter = findViewById(R.id.btnTwitter);
    }

    /**
     * Method called to get StaffItem selected from previous activity
     */
    private void getStaffFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
            staffDetail = bundle.getParcelable("detail");
    }

    /**
     * Show contact person data in this activity.
     */
    private void bindData() {
        if (staffDetail != null) {
            tvName.setText(staffDetail.name);
            tvPosition.setText(staffDetail.position);

            tvCompany.setText(staffDetail.subTitle);

            tvRole.setText(staffDetail.roles);
            tvDescription.setText(staffDetail.biography);
            if (!StringHelper.isNullOrEmpty(staffDetail.photo)) {
                // Picasso loads the image asynchronously and shows the watermark placeholder until
                // it arrives; with no photo URL the ImageView keeps its layout image.
                Picasso.get().load(staffDetail.photo).placeholder(R.drawable.img_watermark_profile).into(imgPhoto);
            }

            // Each button is GONE when its field is null or empty, so a visible button always has
            // a value for its handler to use.
            btnEmail.setVisibility(StringHelper.isNullOrEmpty(staffDetail.email) ? View.GONE : View.VISIBLE);
            btnTwitter.setVisibility(StringHelper.isNullOrEmpty(staffDetail.twitter) ? View.GONE : View.VISIBLE);
            btnFacebook.setVisibility(StringHelper.isNullOrEmpty(staffDetail.facebook) ? View.GONE : View.VISIBLE);
            btnLinkedIn.setVisibility(StringHelper.isNullOrEmpty(staffDetail.linkedIn) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Compose email intent
     *
     * @param address Contact person email address.
     */
    private void composeEmail(String address) {
        // ACTION_SENDTO with a mailto: URI limits the chooser to email apps; the address is
        // appended as given, without encoding.
        Intent mailto = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
        mailto.setData(Uri.parse("mailto:" + address));
        try {
            startActivity(mailto);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles mailto:, so the user sees a toast instead of a
            // crash.
            Toast.makeText(this, "No suitable app found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets ContactPerson email to intent after clicking email button
     */
    public void onBtnEmailClicked(View v) {
        if (!StringHelper.isNullOrEmpty(staffDetail.email))
            composeEmail(staffDetail.email);
    }

    /**
     * Sets ContactPerson LinkedIn to intent after clicking LinkedIn button
     */
    public void onBtnLinkedInClicked(View v) {
        if (!StringHelper.isNullOrEmpty(staffDetail.linkedIn)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(checkLinkedInLink(staffDetail.linkedIn)));
            startActivity(i);
        }
    }

    /**
     * Sets ContactPerson Twitter to intent after clicking Twitter button
     */
    public void onBtnTwitterClicked(View v) {
        if (!StringHelper.isNullOrEmpty(staffDetail.twitter)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://twitter.com/" + staffDetail.twitter));
            startActivity(i);
        }
    }

    /**
     * Sets ContactPerson facebook to intent after clicking Facebook button
     */
    public void onBtnFacebookClicked(View v) {
        if (!StringHelper.isNullOrEmpty(staffDetail.facebook)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The Facebook value is used unchanged as the full URL.
            i.setData(Uri.parse(staffDetail.facebook));
            startActivity(i);
        }
    }

    /**
     * Set default themecolor to role text
     */
    private void setThemeColor() {
        if (prefs == null)
            prefs = getSharedPreferences("IXBENOR_GAINSECURE", Context.MODE_PRIVATE);

        // Set themecolor
        int color = ColorHelper.getThemeColor(prefs);
        // -1 marks "no stored theme color", and the app primary color is used instead; an opaque
        // white primary also equals -1 as an int, and then the text color is left unchanged.
        if (color == -1)
            color = getResources().getColor(R.color.primary);

        if (color != -1) {
            tvRole.setTextColor(color);
        }
    }

    private String checkLinkedInLink(String linkShare) {
        String modLink = "";
        linkShare = linkShare.toLowerCase();
        if (linkShare.contains("linkedin.com")) {
            // Check https://
            if (linkShare.contains("https://"))
                modLink = linkShare;
            else {
                // Add https in place of any http and remove whitespace
                linkShare = "https://" + linkShare.replaceAll("(\\s+)", "").replaceFirst("^http://", "");
                modLink = linkShare;
            }
        } else {
            // Add https with prefix and remove whitespace
            linkShare = "https://www.linkedin.com/in/" + linkShare.replaceAll("(\\s+)", "");
            modLink = linkShare;
        }
        return modLink;
    }
}
