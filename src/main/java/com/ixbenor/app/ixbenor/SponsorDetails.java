/*
 * Shows one sponsor's name, description, website and logo, all taken from the string extras of the
 * Intent that opened it, and opens web pages from two buttons. onCreate turns on the up arrow and
 * calls initialize, which applies the stored theme, finds the views, colors the website text,
 * copies the extras into fields and then fills the views from those fields. The website field is
 * both the text shown and the address onWebsiteClicked opens, so both depend on the "website"
 * extra.
 */
package com.ixbenor.app.ixbenor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import datacontract.SponsorItem;

import helper.ColorHelper;

public class SponsorDetails extends AppCompatActivity {

  //region Private Properties
  private static final String LOGO_URL = "http://www.eventapp.example/?s=app";

  private ImageView imgLogo;
  private TextView txtName, txtWebsite, txtdescription;

  private SponsorItem sponsorDetail;

  private String logo;
  private String title;
  private String description;
  private String website;

  private SharedPreferences prefs;
  //endregion

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sponsor_details);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    initialize();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The action bar's up arrow closes this screen and returns to whatever started it; any other
    // item goes to the default handling.
    if(item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }else {
      return super.onOptionsItemSelected(item);
    }
  }

  //region Private Methods
  private void initialize() {
    // The other screens shown use the same preferences file name, and ColorHelper reads the theme
    // color from it.
    prefs = getSharedPreferences("IXBENOR_GAINSECURE", Context.MODE_PRIVATE);

    ColorHelper.setThemeColor(prefs, this, false);

    // The views must be found first because setThemeColor colors txtWebsite and bindData fills
    // every view. loadActivityInfo must also run before bindData, which reads the fields it sets.
    getReferences();
    setThemeColor();
    loadActivityInfo();
    bindData();
  }

  private void getReferences() {
    imgLogo = findViewById(R.id.imgPhoto);
    txtName = findViewById(R.id.tvName);
    txtWebsite = findViewById(R.id.tvWebsite);
    txtdescription = findViewById(R.id.tvDescription);
  }

  private void loadActivityInfo() {
    Bundle bundle = this.getIntent().getExtras();

    // With no extras every string field stays null, so the text views show nothing and Picasso is
    // given no image to load.
    if(bundle != null) {
      sponsorDetail = bundle.getParcelable("detail");
      logo = bundle.getString("logo");
      title = bundle.getString("title");
      description = bundle.getString("description");
      website = bundle.getString("website");
    }
  }

  private void bindData() {
    txtdescription.setText(this.description);
    txtName.setText(this.title);
    txtWebsite.setText(this.website);
    // The placeholder stays visible until the logo has loaded, and for good when there is none.
    Picasso.get()
            .load(helper.StringHelper.isNullOrEmpty(logo) ? null : logo)
            .placeholder(R.drawable.img_support_microsoft)
            .into(imgLogo);
  }
  //endregion

  //region Button Events
  public void onBtnLogoClicked(View view) {
    // LOGO_URL is a constant, so this button opens the same page for every sponsor, in whichever
    // app handles ACTION_VIEW.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LOGO_URL));
    startActivity(intent);
  }

  public void onWebsiteClicked(View view) {
    // The address comes straight from the "website" extra. If no installed app can handle the
    // parsed URI, startActivity throws ActivityNotFoundException.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
    startActivity(intent);
  }
  //endregion

  //region Private Methods
  private void setThemeColor() {
    if(prefs == null) {
      prefs = getSharedPreferences("IXBENOR_GAINSECURE", Context.MODE_PRIVATE);
    }

    // A result of -1 is treated as no stored color and replaced with the primary color resource.
    int color = ColorHelper.getThemeColor(prefs);

    if(color == -1) {
      color = getResources().getColor(R.color.primary);
    }

    if(color != -1) {
      txtWebsite.setTextColor(color);
    }
  }
  //endregion
}
