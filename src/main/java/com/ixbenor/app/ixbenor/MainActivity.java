/*
 * Drives the home screen of a conference app. On creation it starts crash and analytics reporting,
 * asks for push-notification registration, binds the stored conference and user to the views,
 * applies theme colors and then loads the schedule. Loading runs checkVersion, which either
 * downloads the full activity list or first asks the server for a version string and reuses the
 * cached data when the two match. Parsed results are persisted through ConferencesHelper and
 * rendered by setupTabRecyclerView into a ViewPager with tabs or a day spinner, chosen by
 * eventType. A slide-up panel opened by a floating button holds buttons whose public
 * onBtn...Clicked(View) handlers start other activities. State lives in the conference object that
 * ConferencesHelper.getConference returns for SharedResources.currentConferenceIndex, looked up
 * again on each use, and in the prefs field that initialize sets first.
 */
package com.ixbenor.app.ixbenor;

import adapter.MainPagerAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixbenor.app.ixbenor.azurenotifications.RegistrationIntentService;
import com.ixbenor.app.ixbenor.fragments.DayFragment;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import custom_class.SlideUp;
import custom_class.SlideUpBuilder;

import datacontract.ActivityItem;
import datacontract.DayItem;
import datacontract.EventItem;
import datacontract.LoginItem;
import datacontract.NoteItem;
import datacontract.PostNotesItem;
import datacontract.SurveyItem;
import datacontract.userItem;

import helper.ClientDownloadAsync;
import helper.ClientPostAsync;
import helper.ColorHelper;
import helper.ConferencesHelper;
import helper.ConnectionHelper;
import helper.DateFormat;
import helper.Helper;
import helper.SharedResources;
import helper.StringHelper;
import helper.SvgUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.danlew.android.joda.JodaTimeAndroid;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for three sources: the day spinner calls onItemSelected, DayFragment
 * reports a tapped activity through onActivitySelected, and the three tab callbacks are left
 * empty.
 */
public class MainActivity extends AppCompatActivity
        implements TabLayout.OnTabSelectedListener, DayFragment.OnActivitySelectedListener, AdapterView.OnItemSelectedListener {
    //region Variables
    private static final String TAG = "MainActivity";

    //Google Play services resolution
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Root layout whose alpha follows the slide-up panel's position in onSlide.
     */
    private CoordinatorLayout rootView;

    //region Layout
    //Layout
    private CollapsingToolbarLayout ctlMain;
    /**
     * Track tabs bound to vpMain in setupTabRecyclerView; hidden for event type 1 and for days
     * with fewer than two tracks.
     */
    private TabLayout tlMain;
    /**
     * Pager whose MainPagerAdapter is created in setupTabRecyclerView; updateCalendar casts its
     * adapter back to that type, so it must not hold any other adapter.
     */
    private ViewPager vpMain;
    private ImageView user_pic;
    private TextView user_name;
    /**
     * Full-screen loading frame, changed only through showHideLoading.
     */
    private FrameLayout flLoading;
    private Toolbar tbMain;
    private RelativeLayout rlCalendar;
    private ImageButton btnPrevious, btnNext;
    /**
     * Day picker filled by bindSpinner; its positions equal the indices of the conference's
     * dayList.
     */
    private Spinner spDate;
    private ImageView btnQrCode, btnPassport, btnNameCard;
    private TextView textDocument, textDocument2, textDocument3;
    private TextView textInfo;
    private ImageView btnDocument, btnDocument2, btnDocument3;
    private Button btnGuestLogin;
    private ImageView btnLocation;
    /**
     * Index into the current conference's dayList for the day shown. The spinner, Next and
     * Previous change it, case 4 of setupTabRecyclerView resets it to 0, and updateCalendar reads
     * it to choose the buttons and tabs shown.
     */
    private int currentCalendarIndex;
    private ImageView btnAbout, btnAnnoucement, btnDelegate, btnManageIxbenor, btnSurvey, btnSponsors, btnSocialMedia, btnTwitter, btnShare;
    private ImageView imgBanner;

    /**
     * Slide-up menu panel built in getReferences around sliderView. It starts hidden at the bottom
     * and can be dragged open from bottom_bar.
     */
    private SlideUp slideUp;

    /**
     * Found by the same id as slideView. This reference is handed to SlideUpBuilder, while
     * slideView is the one that receives the theme color.
     */
    private View sliderView;
    private ImageButton fab;
    /**
     * Markers on the slide-up menu, shown while the panel slides open when the conference flags a
     * completed evaluation or sponsor survey, and hidden again when it closes.
     */
    private ImageButton ind_passport, ind_survey;
    private View fabColor, slideView, bottom_bar;
    private ImageView crop_circle;
    private View vp1;
    /**
     * Holds the build's version name; it is visible only while the menu is open.
     */
    private TextView versionNumber;
    private TextView tvDelegate, tvAnnouncement, tvPassport, tvNameCard, tvQR, tvLocation, tvAbout, tvShare, tvTwitter, tvSocialMedia, tvSurvey, tvManageIxbenor, tvSponsors;
    private TableRow tr1, tr2;

    /**
     * True while the slide-up menu is open. Fab clicks flip it and onVisibilityChanged resets it,
     * so a panel closed by a gesture is tracked too and the next tap opens it again.
     */
    private Boolean isShown = false;
    //endregion

    private boolean hasCheckedUserData = false;
    //endregion

    public static Boolean isVisibleToShowNotification = false;

    /**
     * Private preference store passed to every ConferencesHelper call; initialize opens it, and
     * setThemeColor opens it too if it is still null.
     */
    private SharedPreferences prefs;

    /**
     * Public static reference to the most recently created instance, replaced on each onCreate and
     * never cleared in this class.
     */
    public static MainActivity mainActivity;

    /**
     * Crash and analytics reporting is started before super.onCreate, so it is already running
     * during the rest of creation. setContentView must come before initialize, because its
     * findViewById calls need the inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCenter.start(getApplication(), "<APP_CENTER_SECRET>",
                Analytics.class, Crashes.class);
        Crashes.setEnabled(true);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Assigned before registration and initialize, so the static reference already points here
        // while the rest of creation runs.
        mainActivity = this;

        // Runs before initialize. If Play Services are missing and the problem cannot be resolved,
        // checkPlayServices calls finish(), but finish() does not stop the code that follows, so
        // initialize still runs.
        registerWithNotificationHubs();

        initialize();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.btnSurvey);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters here. prefs must exist before any ConferencesHelper lookup, and views must be
     * found before setThemeColor and bindData touch them. JodaTimeAndroid is initialised before
     * checkVersion starts the schedule load.
     */
    private void initialize() {
        // setThemeColor opens the same preference file name when prefs is null; both places must
        // keep the same name.
        prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);
        ColorHelper.setThemeColor(prefs, MainActivity.this, true);

        getReferences();

        setThemeColor();

        bindData();

        downloadNewColour();

        //check version
        JodaTimeAndroid.init(this);
        checkVersion();

        setAppVersion();

        // Notes are synced and the info line shown only for a stored user with a non-empty
        // session, because postUserNotes and downloadUserNotes send that session token in their
        // URLs.
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user != null && !StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.session)) {
            //sync user notes
            postUserNotes();

            //show info line
            if (!StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.infoLine)) {
                // The info line text comes from the stored user; an empty value hides the line.
                textInfo.setVisibility(View.VISIBLE);
                textInfo.setText(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.infoLine);
            } else {
                textInfo.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Looks up every view, then builds the slide-up panel and the fab toggle. It ends with
     * CheckInitialInfo, which needs the document buttons found here.
     */
    private void getReferences() {
        //Layout
        ctlMain = findViewById(R.id.ctlMain);
        tlMain = findViewById(R.id.tlMain);
        vpMain = findViewById(R.id.vpMain);
        user_pic = findViewById(R.id.user_pic);
        user_name = findViewById(R.id.user_name);
        flLoading = findViewById(R.id.frLoading);
        tbMain = findViewById(R.id.tbMain);
        btnPrevious = findViewById(R.id.btnPrevious);
        btnNext = findViewById(R.id.btnNext);
        spDate = findViewById(R.id.spDate);
        btnQrCode = findViewById(R.id.btnQR);
        btnPassport = findViewById(R.id.btnPassport);
        btnNameCard = findViewById(R.id.btnNameCard);
        textInfo = findViewById(R.id.textInfo);
        btnDocument = findViewById(R.id.btnDocument);
        btnDocument2 = findViewById(R.id.btnDocument2);
        btnDocument3 = findViewById(R.id.btnDocument3);
        btnGuestLogin = findViewById(R.id.btnGuestLogin);
        btnLocation = findViewById(R.id.btnLocation);
        btnManageIxbenor = findViewById(R.id.btnManageIxbenor);
        btnDelegate = findViewById(R.id.btnDelegate);
        btnSponsors = findViewById(R.id.btnSponsors);
        btnAnnoucement = findViewById(R.id.btnAnnouncement);
        btnAbout = findViewById(R.id.btnAbout);
        btnSocialMedia = findViewById(R.id.btnSocialMedia);
        btnTwitter = findViewById(R.id.btnTwitter);
        btnShare = findViewById(R.id.btnShare);
        textDocument = findViewById(R.id.textDocument);
        textDocument2 = findViewById(R.id.textDocument2);
        textDocument3 = findViewById(R.id.textDocument3);
        btnSurvey = findViewById(R.id.btnSurvey);
        imgBanner = findViewById(R.id.imgBanner);
        rlCalendar = findViewById(R.id.rlCalendar);
        rootView = findViewById(R.id.rootView);
        sliderView = findViewById(R.id.slideView);
        fab = findViewById(R.id.fab);
        ind_survey = findViewById(R.id.ind_survey);
        ind_passport = findViewById(R.id.ind_passport);
        fabColor = findViewById(R.id.fabColor);
        slideView = findViewById(R.id.slideView);
        bottom_bar = findViewById(R.id.bottom_bar);
        crop_circle = findViewById(R.id.crop_circle);
        vp1 = findViewById(R.id.vp1);
        tr1 = findViewById(R.id.tr1);
        tr2 = findViewById(R.id.tr2);
        tvPassport = findViewById(R.id.tvPassport);
        tvSurvey = findViewById(R.id.tvSurvey);
        tvNameCard = findViewById(R.id.tvNameCard);
        tvAbout = findViewById(R.id.tvAbout);
        tvAnnouncement = findViewById(R.id.tvAnnouncement);
        tvSponsors = findViewById(R.id.tvSponsors);
        tvDelegate = findViewById(R.id.tvDelegate);
        tvManageIxbenor = findViewById(R.id.tvManageIxbenor);
        tvLocation = findViewById(R.id.tvLocation);
        tvQR = findViewById(R.id.tvQR);
        tvTwitter = findViewById(R.id.tvTwitter);
        tvSocialMedia = findViewById(R.id.tvSocialMedia);
        tvShare = findViewById(R.id.tvShare);
        versionNumber = findViewById(R.id.versionNumber);

        // The panel starts HIDDEN at the bottom edge, accepts drag gestures, logs its events and
        // can be pulled from bottom_bar.
        slideUp = new SlideUpBuilder(sliderView)
                .withListeners(new SlideUp.Listener.Events() {
                    @Override
                    public void onSlide(float percent) {
                        // percent runs from 0 to 100 and becomes an alpha from 0 to 1; for
                        // example, percent 40 sets alpha 0.4.
                        rootView.setAlpha((0 + percent / 100));
                        // The header, toolbar and pager fade with the panel only while the fab is
                        // on screen and the slide is not complete. During that time the fab shows
                        // the close icon, and the survey and passport markers appear when the
                        // conference flags evaluation or sponsor-survey completion.
                        if (fab.isShown() && percent < 100) {
                            ctlMain.setAlpha((0 + percent / 100));
                            tbMain.setAlpha((0 + percent / 100));
                            vp1.setAlpha((0 + percent / 100));
                            fab.setMaxHeight(25);
                            fab.setMaxWidth(25);
                            fab.setBackgroundResource(R.drawable.x);
                            if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).completeEvaluation) {
                                ind_survey.setVisibility(View.VISIBLE);
                            }
                            if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).completeSponsorSurvey) {
                                ind_passport.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onVisibilityChanged(int visibility) {
                        // When the panel is gone, every faded view is restored to full visibility
                        // and alpha, the fab returns to the menu icon and both markers are hidden.
                        // Dragging the panel shut therefore ends in the same state as tapping the
                        // fab.
                        if (visibility == View.GONE) {
                            ctlMain.setVisibility(View.VISIBLE);
                            ctlMain.setAlpha(1);
                            tbMain.setVisibility(View.VISIBLE);
                            tbMain.setAlpha(1);
                            vp1.setVisibility(View.VISIBLE);
                            vp1.setAlpha(1);
                            fab.setBackgroundResource(R.drawable.ic_icn_menu2);
                            ind_survey.setVisibility(View.GONE);
                            ind_passport.setVisibility(View.GONE);
                            isShown = false;
                        }
                        if (visibility == View.VISIBLE) {
                            isShown = true;
                        }
                    }
                })
                .withStartGravity(Gravity.BOTTOM)
                .withLoggingEnabled(true)
                .withGesturesEnabled(true)
                .withStartState(SlideUp.State.HIDDEN)
                .withSlideFromOtherView(findViewById(R.id.bottom_bar))
                .build();

        // Toggles the panel based on isShown. Opening swaps the fab to the close icon and shows
        // the version number; closing reverses both.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isShown) {
                    fab.setBackgroundResource(R.drawable.x);
                    versionNumber.setVisibility(View.VISIBLE);
                    slideUp.show();
                    isShown = true;
                } else {
                    if (isShown) {
                        fab.setBackgroundResource(R.drawable.ic_icn_menu2);
                        versionNumber.setVisibility(View.GONE);
                        slideUp.hide();
                        isShown = false;
                    }
                }
            }
        });

        CheckInitialInfo();

    }

    /**
     * Each of the three document buttons is shown only when both its button name and its link are
     * non-empty; otherwise the button and its label are hidden. The click handlers read the link
     * again at tap time, so they open whatever link the conference holds at that moment.
     */
    private void CheckInitialInfo() {
        if (!StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).resourceButtonName) && !StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).resourceLink)) {
            btnDocument.setVisibility(View.VISIBLE);
            textDocument.setText(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).resourceButtonName);
            btnDocument.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_VIEW on the parsed link lets the system choose a handler;
                    // startActivity throws ActivityNotFoundException if no app accepts the URI.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).resourceLink));
                    startActivity(intent);
                }
            });
        } else {
            btnDocument.setVisibility(View.GONE);
            textDocument.setVisibility(View.GONE);
        }
        if (!StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).resourceButtonName2) && !StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).resourceLink2)) {
            btnDocument2.setVisibility(View.VISIBLE);
            textDocument2.setText(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).resourceButtonName2);
            btnDocument2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).resourceLink2));
                    startActivity(intent);
                }
            });

        } else {
            btnDocument2.setVisibility(View.GONE);
            textDocument2.setVisibility(View.GONE);
        }
        if (!StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).resourceButtonName3) && !StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).resourceLink3)) {
            btnDocument3.setVisibility(View.VISIBLE);
            textDocument3.setText(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).resourceButtonName3);
            btnDocument3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).resourceLink3));
                    startActivity(intent);
                }
            });
        } else {
            btnDocument3.setVisibility(View.GONE);
            textDocument3.setVisibility(View.GONE);
        }
    }

    /**
     * Without a stored user, the name and avatar keep their layout values and the QR, passport and
     * name-card buttons are hidden.
     */
    private void bindData() {
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user != null) {

            user_name.setText(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.name);

            // The avatar URL appends the user name encoded with Uri.encode, so a name "A B"
            // becomes "A%20B". The conference id is passed along with it.
            SvgUtils.loadSvgFromUrl(
                    this,
                    SharedResources.avatarBaseUrl + Uri.encode(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.name),
                    user_pic,
                    ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).id
            );
        }
        // Without confDetails, neither the location button nor the banner is touched. An empty
        // location hides the location button, and setAssets loads the banner.
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails != null) {
            if (StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.location)) {
                btnLocation.setVisibility(View.GONE);
            }

            //set asset
            setAssets();
        }

        btnQrCode.setVisibility((ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user == null) ? View.GONE : View.VISIBLE);
        btnPassport.setVisibility((ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user == null) ? View.GONE : View.VISIBLE);
        btnNameCard.setVisibility((ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user != null) ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds one label per day: its name, a comma, then its date re-formatted from dd/MM/yyyy to
     * dd MMM. The labels share indices with dayList, so spinner positions map straight onto
     * currentCalendarIndex.
     */
    private void bindSpinner() {
        List<String> dayList = new ArrayList<>();
        for (int i = 0; i < ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).dayList.size(); i++) {
            dayList.add(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).dayList.get(i).name + ", " + DateFormat.dateToString(DateFormat.stringToDate(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).dayList.get(i).date, "dd/MM/yyyy"), "dd MMM"));
        }

        ArrayAdapter<String> dayAdapter = new ArrayAdapter<>(MainActivity.this, R.layout.spinner_date_item_template, dayList);

        dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spDate.setAdapter(dayAdapter);

        // The activity listens to its own spinner. onItemSelected copies the chosen position into
        // currentCalendarIndex and refreshes the pager.
        spDate.setOnItemSelectedListener(this);
    }

    /**
     * Does nothing when dayList is null or empty. Otherwise it installs a new MainPagerAdapter and
     * picks the header by eventType: 1 hides the toolbar, tabs and day picker; 2 and 3 show the
     * toolbar and tabs without the picker; 4 shows the picker and binds the spinner. Any other
     * eventType keeps the adapter but leaves every visibility as it was.
     */
    private void setupTabRecyclerView() {
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).dayList != null && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).dayList.size() > 0) {
            vpMain.setAdapter(new MainPagerAdapter(prefs,
                    getSupportFragmentManager(), ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).dayList,
                    0));
            switch (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).eventType) {
                case 1:
                    tbMain.setVisibility(View.GONE);
                    tlMain.setVisibility(View.GONE);
                    rlCalendar.setVisibility(View.GONE);
                    break;
                case 2:
                    //hide day spinner, show tracks tab
                    rlCalendar.setVisibility(View.GONE);
                    tlMain.setVisibility(View.VISIBLE);
                    tbMain.setVisibility(View.VISIBLE);
                    // setupWithViewPager makes the tabs follow the adapter's pages.
                    // tabLayoutConfig is posted so it runs on a later pass of the UI queue, after
                    // the tabs exist and getTabCount reflects them.
                    tlMain.setupWithViewPager(vpMain);
                    tlMain.addOnTabSelectedListener(this);
                    tlMain.post(tabLayoutConfig);
                    break;
                case 3:
                    //hide day spinner, show tracks tab
                    rlCalendar.setVisibility(View.GONE);
                    tlMain.setVisibility(View.VISIBLE);
                    tbMain.setVisibility(View.VISIBLE);
                    tlMain.setupWithViewPager(vpMain);
                    tlMain.addOnTabSelectedListener(this);

                    tlMain.post(tabLayoutConfig);
                    break;
                case 4:
                    //show day spinner, show tracks tab only for more than one track
                    rlCalendar.setVisibility(View.VISIBLE);
                    tbMain.setVisibility(View.VISIBLE);
                    // Track tabs appear only when day 0 has at least two tracks; a single track or
                    // none keeps them hidden. updateCalendar repeats this test for whichever day
                    // is selected later.
                    tlMain.setVisibility(((ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).dayList.get(0).trackList != null &&
                            ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).dayList.get(0).trackList.size() > 1)) ? View.VISIBLE : View.GONE);
                    tlMain.setupWithViewPager(vpMain);
                    tlMain.addOnTabSelectedListener(this);

                    tlMain.post(tabLayoutConfig);

                    //bind spinner;
                    bindSpinner();

                    // Starts on the first day, matching the spinner's first entry.
                    currentCalendarIndex = 0;
                    break;
            }
        }
    }

    //Tabs auto-adjust width mode configuration
    Runnable tabLayoutConfig = new Runnable() {
        @Override
        public void run() {

            // Chooses fixed or scrollable tabs. The screen width in dp divided by the minimum
            // width of 100 gives how many tabs fit: a screen 400 dp wide gives 4, so 3 tabs fill
            // the width in fixed mode while 4 or more scroll.
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();

            //get screen width in dp.
            float screenWidth = (float) displaymetrics.widthPixels / displaymetrics.density;

            //set minimum width of the tab layout.
            tlMain.setMinimumWidth(100);

            //check whether all tabs fit on the screen.
            if (tlMain.getTabCount() < (screenWidth / tlMain.getMinimumWidth())) {
                //set the tabs mode to fixed.
                tlMain.setTabMode(TabLayout.MODE_FIXED);
                // GRAVITY_FILL together with a MATCH_PARENT width spreads the fixed tabs evenly
                // across the whole screen.
                tlMain.setTabGravity(TabLayout.GRAVITY_FILL);

                //stretch the TabLayout to full width.
                ViewGroup.LayoutParams params = tlMain.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                tlMain.setLayoutParams(params);
            } else
                tlMain.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    };

    /**
     * This expects vpMain to hold a MainPagerAdapter and currentCalendarIndex to lie within
     * dayList. A day without tracks hides the tabs. Next is hidden on the last day and Previous on
     * day 0.
     */
    private void updateCalendar() {
        MainPagerAdapter adapter = (MainPagerAdapter) vpMain.getAdapter();
        adapter.updateContent(currentCalendarIndex);
        // With three days, index 2 hides Next and index 0 hides Previous; with a single day, both
        // are hidden.
        btnNext.setVisibility((currentCalendarIndex == (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).dayList.size() - 1)) ? View.GONE : View.VISIBLE);
        btnPrevious.setVisibility((currentCalendarIndex == 0) ? View.GONE : View.VISIBLE);
        tlMain.setVisibility((ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).dayList.get(currentCalendarIndex).trackList == null || ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).dayList.get(currentCalendarIndex).trackList.size() <= 1) ? View.GONE : View.VISIBLE);
        // Posted again because the number of tabs can change when the adapter switches to another
        // day's tracks.
        tlMain.post(tabLayoutConfig);
    }

    /**
     * Returns the conference's eventItem, or null when none has been downloaded; both share
     * handlers check for null before reading the hashtag.
     */
    private EventItem getEventDetail() {
        EventItem eventItem = null;
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).eventItem != null) {
            eventItem = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).eventItem;
        }

        return eventItem;
    }

    //region Data

    private void downloadNewColour() {
        // Offline, nothing happens and the stored colors stay. Online, the confDetails id goes
        // into the query, and a non-empty response is passed to deserializeNewColour while an
        // empty one is ignored. It runs from both initialize and onStart, so creating the activity
        // requests the colors twice.
        if (ConnectionHelper.isConnected(getApplicationContext())) {

            ClientDownloadAsync clientTask = new ClientDownloadAsync(new ClientDownloadAsync.OnDownloadCompleteListener() {
                @Override
                public void onDownloadCompleted(String result) {
                    if (!StringHelper.isNullOrEmpty(result)) {
                        deserializeNewColour(result);
                    }
                }
            });
            // THREAD_POOL_EXECUTOR lets this request run alongside the schedule and notes
            // downloads instead of queueing behind them on AsyncTask's default serial executor.
            clientTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{SharedResources.masterServerUrl + "Common/GetMenuColor/?c=" + ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.id});
        }
    }

    /**
     * JSON that cannot be parsed is logged and dropped. With success true, the four colors under
     * "conference" are copied onto confDetails, with panelColor2 becoming themeColor and
     * textColor2 becoming textColor, and setThemeColor reapplies them. A missing key skips all
     * four assignments, and no saveConferences call follows here. With success false, the server's
     * error is shown.
     */
    private void deserializeNewColour(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            boolean isSuccessful = false;
            try {
                isSuccessful = jsonObject.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (isSuccessful) {
                try {
                    JSONObject conferenceJson = jsonObject.getJSONObject("conference");
                    String panelColor1 = conferenceJson.getString("panelColor1");
                    String themeColor = conferenceJson.getString("panelColor2");
                    String textColor1 = conferenceJson.getString("textColor1");
                    String textColor = conferenceJson.getString("textColor2");

                    ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.panelColor1 = panelColor1;
                    ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.themeColor = themeColor;
                    ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.textColor1 = textColor1;
                    ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.textColor = textColor;

                    setThemeColor();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // show error here
                showAPIError(jsonObject);
            }
        }
    }

    //Data
    private void checkVersion() {

        // With no stored version, the full activity list is fetched directly. Otherwise the
        // server's version is checked first, and the cached schedule is reused if it matches.
        if (StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).currentVersion)) {
            downloadActivity();
        } else {

            //get all activity
            downloadVersion(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).currentVersion);
        }
    }

    /**
     * The version name is loaded but hidden; the fab click shows it only while the menu is open.
     */
    private void setAppVersion() {
        versionNumber.setText(BuildConfig.VERSION_NAME);
        versionNumber.setVisibility(View.GONE);
    }

    /**
     * Online, it asks the getversion endpoint and passes the response and the stored version to
     * deserializeVersion; an empty response shows an error and hides the loader. Offline with a
     * stored version, getOfflineEvent renders the cached schedule; with no stored version, only an
     * offline message appears.
     */
    private void downloadVersion(String currentVersion) {
        if (ConnectionHelper.isConnected(getApplicationContext())) {
            showHideLoading(true);

            ClientDownloadAsync clientTask = new ClientDownloadAsync(new ClientDownloadAsync.OnDownloadCompleteListener() {
                @Override
                public void onDownloadCompleted(String result) {

                    if (!StringHelper.isNullOrEmpty(result)) {
                        // Writes back the version this request started with, so the conference
                        // keeps that value until deserializeVersion replaces it with the server's.
                        ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).currentVersion = currentVersion;
                        deserializeVersion(result, currentVersion);
                    } else {
                        showToast(getResources().getString(R.string.serverConnectUnable));
                        showHideLoading(false);
                    }
                }
            });
            //generate url
            String url = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.api + "Activities.svc/getversion/" + "?lang=" + SharedResources.languageCode;

            clientTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
        } else {

            if (!StringHelper.isNullOrEmpty(currentVersion)) {
                showToast(getResources().getString(R.string.offline) + " " + getResources().getString(R.string.mpOfflineDataUsed));

                //get events from the local drive
                getOfflineEvent();
            } else {
                showToast(getResources().getString(R.string.offline));
            }
        }
    }

    /**
     * Every failure path hides the loader: JSON that cannot be parsed, success false (after the
     * error is shown), and an empty or missing version. On success the loader is hidden before the
     * comparison, and downloadActivity shows it again if a full download follows.
     */
    private void deserializeVersion(String json, String currentVersion) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            boolean isSuccessful = false;
            try {
                isSuccessful = jsonObject.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (isSuccessful) {
                String version = "";
                try {
                    version = jsonObject.getString("version");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // deserialize
                if (!StringHelper.isNullOrEmpty(version)) {

                    showHideLoading(false);

                    // The server's version is stored before the comparison but only saved later,
                    // by deserializeActivity. The comparison upper-cases both strings, which must
                    // then be equal. On a match the cached schedule is rendered; otherwise the
                    // full activity list is downloaded again.
                    ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).currentVersion = version;

                    //check;
                    if (version.toUpperCase().equals(currentVersion.toUpperCase())) {
                        // get event
                        getOfflineEvent();
                    } else {
                        // downloadActivity shows the loader again, and its result replaces the
                        // cached sections it receives.
                        downloadActivity();
                    }
                } else {
                    showHideLoading(false);
                }
            } else {
                // show error here
                showAPIError(jsonObject);
                showHideLoading(false);
            }
        } else {
            showHideLoading(false);
        }
    }

    /**
     * Fetches the full schedule from the conference API with the language code. A non-empty
     * response goes to deserializeActivity; an empty one shows a message and hides the loader.
     * Offline, it only shows a message and leaves the loader as it was.
     */
    private void downloadActivity() {
        if (ConnectionHelper.isConnected(getApplicationContext())) {
            showHideLoading(true);
            ClientDownloadAsync clientTask = new ClientDownloadAsync(new ClientDownloadAsync.OnDownloadCompleteListener() {
                @Override
                public void onDownloadCompleted(String result) {

                    if (!StringHelper.isNullOrEmpty(result)) {
                        deserializeActivity(result);
                    } else {
                        showToast("Unable connect to server");
                        showHideLoading(false);
                    }
                }
            });

            //generate url
            String url = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.api + "Activities.svc/" + "?lang=" + SharedResources.languageCode;

            clientTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
        } else {
            showToast(getResources().getString(R.string.offline));
        }
    }

    /**
     * Each section (version, eventItem, both survey lists, eventType and dayList) is read on its
     * own. A missing or unreadable key is logged and that section keeps its stored value, while
     * the others still apply. Every section that changes is saved at once through saveConferences,
     * so the offline copy matches what is rendered afterwards.
     */
    private void deserializeActivity(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            boolean isSuccessful = false;
            try {
                isSuccessful = jsonObject.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (isSuccessful) {
                String version = "";
                try {
                    version = jsonObject.getString("version");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // save version
                if (!StringHelper.isNullOrEmpty(version)) {
                    // The version is saved only after a full download. That saved value is what
                    // lets deserializeVersion skip the next download when the server reports the
                    // same version.
                    ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).currentVersion = version;
                    ConferencesHelper.saveConferences(prefs);
                }

                // deserialize event item
                String eventItem = "";
                try {
                    eventItem = jsonObject.getString("eventItem");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!StringHelper.isNullOrEmpty(eventItem)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<EventItem>() {
                    }.getType();
                    EventItem object = gson.fromJson(eventItem, type);
                    if (object != null) {
                        ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).eventItem = object;
                        // save record for future offline
                        ConferencesHelper.saveConferences(prefs);
                    }
                }

                // deserialize activity survey list
                ArrayList<SurveyItem> activitySurveyList = new ArrayList<>();
                String activitySurveyListJson = "";
                try {
                    activitySurveyListJson = jsonObject.getString("activitySurveyList");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!StringHelper.isNullOrEmpty(activitySurveyListJson)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<SurveyItem>>() {
                    }.getType();
                    ArrayList<SurveyItem> object = gson.fromJson(activitySurveyListJson, type);
                    // An empty activity survey list from the server leaves the stored list
                    // unchanged rather than clearing it.
                    if (object != null && object.size() > 0) {
                        activitySurveyList.addAll(object);
                        ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).activitySurveyList = activitySurveyList;
                        // save record for future offline
                        ConferencesHelper.saveConferences(prefs);
                    }
                }

                // deserialize event survey list
                ArrayList<SurveyItem> eventSurveyList = new ArrayList<>();
                String eventSurveyListJson = "";
                try {
                    eventSurveyListJson = jsonObject.getString("eventSurveyList");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!StringHelper.isNullOrEmpty(eventSurveyListJson)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<SurveyItem>>() {
                    }.getType();
                    ArrayList<SurveyItem> object = gson.fromJson(eventSurveyListJson, type);
                    // As with activity surveys, an empty event survey list keeps the stored one.
                    if (object != null && object.size() > 0) {
                        eventSurveyList.addAll(object);
                        ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).eventSurveyList = eventSurveyList;
                        // save record for future offline
                        ConferencesHelper.saveConferences(prefs);
                    }
                }

                // deserialize event type
                int eventType = 0;
                try {
                    eventType = jsonObject.getInt("eventType");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 0 is also the value left when the key is missing, so neither case overwrites the
                // stored eventType.
                if (eventType != 0) {
                    ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).eventType = eventType;
                    // save record for future offline
                    ConferencesHelper.saveConferences(prefs);
                }

                // deserialize day list
                String dayList = "";
                try {
                    dayList = jsonObject.getString("dayList");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!StringHelper.isNullOrEmpty(dayList)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<DayItem>>() {
                    }.getType();
                    ArrayList<DayItem> object = gson.fromJson(dayList, type);
                    // Only a non-empty day list replaces the stored one. An empty array keeps the
                    // old schedule, and setupTabRecyclerView then renders that.
                    if (object != null && object.size() > 0) {

                        ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).dayList = object;
                        // save record for future offline
                        ConferencesHelper.saveConferences(prefs);
                    }
                }

                // render data
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupTabRecyclerView();
                    }
                });

                // The render task goes through runOnUiThread because it changes views; the loader
                // is hidden the same way right after.
                showHideLoading(false);

            } else {
                // show error here
                showAPIError(jsonObject);
                showHideLoading(false);
            }
        } else {
            showHideLoading(false);
        }
    }

    //Offline
    private void getOfflineEvent() {
        // Renders the cached schedule without any network call. The loader is shown and hidden
        // around the render task, each step through runOnUiThread.
        showHideLoading(true);
        // render data
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupTabRecyclerView();
            }
        });
        showHideLoading(false);
    }

    //endregion
    //region Common Methods

    private void showToast(final String message) {
        // Posts to the UI thread, so download callbacks can call it whatever thread they run on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the response's "error" text, or the generic server-connection message when that key is
     * missing or empty.
     */
    private void showAPIError(JSONObject jsonObject){
        String error = "";
        try {
            error = jsonObject.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(!StringHelper.isNullOrEmpty(error)){
            showToast(error);
        }else{
            showToast(getResources().getString(R.string.serverConnectUnable));
        }
    }

    /**
     * Switches the full-screen loading frame through runOnUiThread, so any thread may call it.
     * Calls do not nest: one hide removes the loader however many shows came before it.
     */
    private void showHideLoading(final boolean value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flLoading.setVisibility(value ? View.VISIBLE : View.GONE);
            }
        });
    }

    //endregion
    //region Listeners
    //Listener events
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Passes the tapped activity, its date and its day name to the details screen as extras named
     * activityDetail, activityDate and activityDayName.
     */
    @Override
    public void onActivitySelected(ActivityItem activityDetail, String date, String dayName) {
        Intent i = new Intent(getApplicationContext(), DetailsDefaultActivity.class);
        i.putExtra("activityDetail", activityDetail);
        i.putExtra("activityDate", date);
        i.putExtra("activityDayName", dayName);
        startActivity(i);
    }

    public void onBtnDelegateClicked(View view) {
        Intent intent = new Intent(getApplicationContext(), ContactsActivity.class);
        startActivity(intent);
    }


    public void onBtnAboutClicked(View view) {
        Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
        startActivity(intent);
    }

    public void onBtnAnnouncementClicked(View view) {
        Intent intent = new Intent(getApplicationContext(), AnnouncementsActivity.class);
        startActivity(intent);
    }

    public void onBtnSecretariatClicked(View view) {
        Intent intent = new Intent(getApplicationContext(), SecretariatActivity.class);
        startActivity(intent);
    }

    /**
     * Finishes this activity after starting the welcome screen, so back navigation does not return
     * to this home screen.
     */
    public void onBtnLoginClicked(View view) {
        Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * Opens the day spinner's dropdown as if the spinner itself had been tapped.
     */
    public void onBtnCalendarClicked(View view) {
        spDate.performClick();
    }

    /**
     * Stops at the last day. With three days and index 1, the index becomes 2, the spinner moves
     * to entry 2 and updateCalendar hides Next.
     */
    public void onBtnNextClicked(View view) {
        if (currentCalendarIndex != ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).dayList.size() - 1) {
            currentCalendarIndex++;
            spDate.setSelection(currentCalendarIndex, true);
            updateCalendar();
        }
    }

    /**
     * Stops at day 0; otherwise each step moves both the spinner and the pager back one day.
     */
    public void onBtnPreviousClicked(View view) {
        if (currentCalendarIndex != 0) {
            currentCalendarIndex--;
            spDate.setSelection(currentCalendarIndex, true);
            updateCalendar();
        }
    }

    /**
     * Sends a boolean extra set to true; onBtnSurveyClicked sends the same extra key to
     * SurveyActivity.
     */
    public void onBtnManageIxbenorClicked(View v) {
        Intent intent = new Intent(this, ManageConferencesActivity.class);
        intent.putExtra("IxbeNor_MANAGE_CONFERENCE_BACK_ARROW", true);
        startActivity(intent);
    }

    public void onBtnSurveyClicked(View v) {
        Intent intent = new Intent(this, SurveyActivity.class);
        intent.putExtra("IxbeNor_MANAGE_CONFERENCE_BACK_ARROW", true);
        startActivity(intent);
    }

    /**
     * The spinner position equals the dayList index, because bindSpinner adds one label per day in
     * order.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        currentCalendarIndex = position;
        updateCalendar();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Does nothing without a stored user; bindData also hides the QR button in that case.
     */
    public void onBtnQrClicked(View view) {
        if(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user!=null){
            Intent intent = new Intent(getApplicationContext(), QrActivity.class);
            startActivity(intent);
        }
    }

    public void onBtnSponsorClicked(View view) {
        Intent intent = new Intent(getApplicationContext(), SponsorActivity.class);
        startActivity(intent);
    }

    public void onBtnPassportClicked(View view) {
        Intent intent = new Intent(getApplicationContext(), PassportActivity.class);
        startActivity(intent);
    }

    public void onBtnNameExchangeClicked(View view) {
        Intent intent = new Intent(getApplicationContext(), ExchangeNewActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the conference location as a URI through ACTION_VIEW. Without confDetails, or with an
     * empty location, nothing happens.
     */
    public void onBtnLocationClicked(View view) {
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails != null) {

            String location = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.location;
            if (!StringHelper.isNullOrEmpty(location)) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(location));
                startActivity(intent);
            }
        }
    }

    /**
     * Shares the event hashtag as plain text through the system chooser; with no event or no
     * hashtag, the shared text is empty.
     */
    public void onBtnShareClicked(View view) {
        //get event detail;
        EventItem eventItem = getEventDetail();
        String content = "";
        if (eventItem != null && !StringHelper.isNullOrEmpty(eventItem.hashtag)) {
            content = eventItem.hashtag;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.shareTitle)));
    }

    /**
     * Opens a web search for the event hashtag, falling back to the app's own default hashtag when
     * the event has none.
     */
    public void onBtnTwitterFeedClicked(View view) {
        //get event detail;
        EventItem eventItem = getEventDetail();
        String content = "";
        if (eventItem != null && !StringHelper.isNullOrEmpty(eventItem.hashtag)) {
            content = eventItem.hashtag;
        } else {
            //assign #ixbenor as default
            content = "#ixbenor";
        }
        //encode content
        String encodedContent = "";
        try {
            // "#ixbenor" becomes "%23ixbenor"; without encoding, "#" would start a URL fragment and
            // drop the query.
            encodedContent = URLEncoder.encode(content, "utf-8");
        } catch (UnsupportedEncodingException ex) {
            // If encoding fails, encodedContent stays empty and the search opens with an empty
            // query.
            ex.printStackTrace();

        }

        //generate url;
        String url = "https://www.twitter.com/search?q=" + encodedContent;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    public void onBtnSocialMediaClicked(View view) {
        Intent intent = new Intent(getApplicationContext(), SocialMediaActivity.class);
        startActivity(intent);
    }

    public void onNothing(View view) {
    }

    //endregion

    //Check if Google Play Services is installed
    private boolean checkPlayServices() {
        // Returns true only when Play Services report SUCCESS. A problem the user can resolve
        // shows the system dialog under PLAY_SERVICES_RESOLUTION_REQUEST; any other problem is
        // logged and finishes the activity. Both failures return false, so no registration is
        // started.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported by Google Play Services.");
                finish();
            }
            return false;
        }
        return true;
    }

    //Register device as notication target (Push notications)
    public void registerWithNotificationHubs() {
        // Registration runs only when Play Services are available, and every onCreate starts the
        // service with its force-registration flag set to true.
        if (checkPlayServices()) {
            // Start IntentService to register this device for notifications.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            intent.putExtra("IXBENOR_FORCE_REGISTRATION", true);
            startService(intent);
        }
    }

    /**
     * Requests the menu colors again on every start, so colors changed on the server appear after
     * returning to the activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        downloadNewColour();
        // isVisibleToShowNotification is true from onStart and onResume until onPause or onStop.
        // It is static, so all instances share one flag.
        isVisibleToShowNotification = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisibleToShowNotification = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisibleToShowNotification = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisibleToShowNotification = false;
    }

    /**
     * Alternates between two bundled asset files. The stored name defaults to user2.json, so the
     * first call reads user1.json and the next reads user2.json. The choice is saved and
     * onComplete is run only when the file is non-empty, even if deserializeUser rejects its
     * content.
     */
    public void fetchUserDataFromLocal(Context context, SharedPreferences prefs, Runnable onComplete) {
        String currentFile = prefs.getString("last_json_used", "user2.json");

        // Toggle between user1.json and user2.json
        String nextFile = currentFile.equals("user1.json") ? "user2.json" : "user1.json";

        String json = readFromAssets(context, nextFile);
        if (!StringHelper.isNullOrEmpty(json)) {
            deserializeUser(json);

            // Save the chosen file for next time
            prefs.edit().putString("last_json_used", nextFile).apply();

            // Call the callback if provided
            if (onComplete != null) {
                onComplete.run();
            }
        }
    }


    /**
     * Requires a stored user, whose email, id and last-update timestamp go into a LoginItem that
     * is posted to the login endpoint. The prefs argument, not the field, is used for these
     * lookups and for the device tag. Offline, nothing is sent.
     */
    public void fetchUserData(Context context, SharedPreferences prefs, Runnable onComplete) {
        String email = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.email;
        long lastUpdateTimestamp = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.lastUpdatedTimestamp;
        String userId = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.id;

        if (ConnectionHelper.isConnected(context)) {
            LoginItem loginItem = new LoginItem();
            loginItem.email = email;
            loginItem.notificationTag = Helper.generateDeviceTag(prefs);
            loginItem.localUserDataTimestamp = lastUpdateTimestamp;
            loginItem.userId = userId;

            Gson gson = new Gson();
            Type type = new TypeToken<LoginItem>() {
            }.getType();
            String json = gson.toJson(loginItem, type);

            String url = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.api + "Authentications.svc/login/" + "?lang=" + SharedResources.languageCode;

            new ClientPostAsync(url, new ClientPostAsync.OnPostCompleteListener() {
                @Override
                public void onPostCompleted(String result) {
                    if (!StringHelper.isNullOrEmpty(result)) {
                        // A non-empty reply goes to deserializeUser, which stores any user it
                        // parses through the prefs field.
                        deserializeUser(result);
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{json});
        }
    }

    /**
     * Returns true only when success is true and a non-empty "user" value parses; that user then
     * replaces the stored one and is saved. With success false, the server error is shown. A
     * missing success key or JSON that cannot be parsed is logged and returns false.
     */
    private boolean deserializeUser(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean isSuccessful = jsonObject.getBoolean("success");

            if (isSuccessful) {
                String userJson = jsonObject.optString("user", null);

                if (!StringHelper.isNullOrEmpty(userJson)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<userItem>() {
                    }.getType();
                    userItem user = gson.fromJson(userJson, type);

                    if (user != null) {
                        ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user = user;
                        ConferencesHelper.saveConferences(prefs);
                        return true;
                    }
                }
            } else {
                showAPIError(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reads an asset line by line and joins the lines with no separator, which keeps JSON valid
     * but drops line breaks. Returns null if the asset cannot be opened or read; the reader uses
     * the platform default charset.
     */
    private String readFromAssets(Context context, String fileName) {
        try (InputStream is = context.getAssets().open(fileName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches the server's notes with the user's session in the query and passes a non-empty reply
     * to deserializeNotes in download mode. Offline, or without a user, it only hides the loader.
     */
    private void downloadUserNotes() {
        if (ConnectionHelper.isConnected(getApplicationContext()) && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user != null) {
            showHideLoading(true);

            ClientDownloadAsync clientTask = new ClientDownloadAsync(new ClientDownloadAsync.OnDownloadCompleteListener() {
                @Override
                public void onDownloadCompleted(String result) {

                    if (!StringHelper.isNullOrEmpty(result)) {
                        deserializeNotes(result, false);
                    } else {
                        showToast("Unable connect to server");
                        showHideLoading(false);
                    }
                }
            });

            //generate url
            String url = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.api + "Activities.svc/GetNotes/" + "?s=" + ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.session;

            clientTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
        } else {
            showHideLoading(false);
        }
    }

    /**
     * Only notes with isSynced false are sent. If every note is already synced, or the notes list
     * is null or empty, the server copy is downloaded instead. The session token travels in the
     * query string.
     */
    private void postUserNotes() {
        if (ConnectionHelper.isConnected(getApplicationContext()) && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user != null) {

            if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).notes != null && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).notes.size() > 0) {
                // save to cloud immediately
                PostNotesItem postNotesItem = new PostNotesItem();

                // The list is created on the first pass whether or not that note is synced.
                // postNotesItem.notes therefore ends non-null but may be empty, and the check
                // below treats an empty list as nothing to send.
                for (NoteItem noteItem : ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).notes) {
                    if (postNotesItem.notes == null) {
                        postNotesItem.notes = new ArrayList<>();
                    }
                    if (!noteItem.isSynced) {
                        postNotesItem.notes.add(noteItem);
                    }
                }

                if (postNotesItem.notes != null && postNotesItem.notes.size() > 0) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<PostNotesItem>() {
                    }.getType();
                    String json = gson.toJson(postNotesItem, type);

                    // A non-empty reply goes to deserializeNotes in post mode, which marks the
                    // notes synced and then downloads the server copy.
                    new ClientPostAsync(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.api + "Activities.svc/PostNotes/" + "?s=" + ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.session, new ClientPostAsync.OnPostCompleteListener() {
                        @Override
                        public void onPostCompleted(String result) {
                            if (!StringHelper.isNullOrEmpty(result)) {
                                deserializeNotes(result, true);
                            } else {
                                showToast(getResources().getString(R.string.serverConnectUnable));
                                showHideLoading(false);
                            }
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{json});
                } else {
                    // all notes already synced, download them
                    downloadUserNotes();
                }
            } else {
                downloadUserNotes();
            }
        } else {
            showHideLoading(false);
        }
    }

    /**
     * In download mode, a successful reply replaces the local notes, marks them synced and hides
     * the loader. In post mode, success marks every local note synced, including any not in the
     * post, and then calls downloadUserNotes, which keeps the loader up until that download ends.
     * Every failure hides the loader.
     */
    private void deserializeNotes(String json, boolean isPostMode) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            showHideLoading(false);
            e.printStackTrace();
        }
        if (jsonObject != null) {
            boolean isSuccessful = false;
            try {
                isSuccessful = jsonObject.getBoolean("success");
            } catch (JSONException e) {
                showHideLoading(false);
                e.printStackTrace();
            }
            if (isSuccessful) {

                if (!isPostMode) {
                    String results = "";
                    try {
                        results = jsonObject.getString("notes");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // isNull guards against a JSON null, which getString would return as the text
                    // "null" and which Gson would turn into a null list before the loop below.
                    if (!StringHelper.isNullOrEmpty(results) && !jsonObject.isNull("notes")) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<NoteItem>>() {
                        }.getType();

                        // A non-empty "notes" value replaces the whole local list, including any
                        // note added since the post. An empty, null or missing value leaves the
                        // local list as it is.
                        ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).notes = gson.fromJson(results, type);

                        // set all to isSync -> true
                        for (NoteItem item : ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).notes) {
                            item.isSynced = true;
                        }

                        // save conferences to local
                        ConferencesHelper.saveConferences(prefs);
                    }
                    // The loader is hidden even when the reply held no notes, which ends the
                    // sequence started by postUserNotes or downloadUserNotes.
                    showHideLoading(false);
                } else {
                    // set all to isSync -> true
                    for (NoteItem item : ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).notes) {
                        item.isSynced = true;
                    }
                    downloadUserNotes();
                }
            } else {
                // show error here
                showHideLoading(false);
            }
        } else {
            showHideLoading(false);
        }
    }

    /**
     * Loads the banner in up to three requests. The first uses the given network policies and
     * targets imgBanner. If it fails, fetch() downloads the image without a target, and when that
     * succeeds a third request puts it into imgBanner. A failed fetch leaves the banner as the
     * layout set it, and nothing loads without confDetails, assets or a homeScreen URL.
     */
    private void setAssets() {
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails != null) {
            if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.assets != null) {
                if (!StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.assets.homeScreen)) {
                    Picasso.get()
                            .load(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.assets.homeScreen)
                            .networkPolicy(NetworkPolicy.OFFLINE, NetworkPolicy.NO_CACHE)
                            .into(imgBanner, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    //loaded from cache
                                }

                                @Override
                                public void onError(Exception e) {
                                    //not cached yet, fetch the image from the network
                                    Picasso.get()
                                            .load(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.assets.homeScreen)
                                            .fetch(new com.squareup.picasso.Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    //show the fetched image
                                                    Picasso.get()
                                                            .load(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.assets.homeScreen)
                                                            .into(imgBanner);
                                                }

                                                @Override
                                                public void onError(Exception e) {

                                                }
                                            });
                                }
                            });
                }
            }
        }
    }

    /**
     * Applies the theme color to the header scrim, toolbar, panel, bottom bar and fab, the
     * conference textColor to the menu labels, and panelColor1 with textColor1 to the top rows and
     * their labels. Each of these strings goes through Color.parseColor, which accepts forms such
     * as #RRGGBB and #AARRGGBB and throws on null or malformed text.
     */
    private void setThemeColor() {
        // Covers a call made before initialize has set prefs.
        if (prefs == null) {
            prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);
        }

        ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex);

        int themeColor = ColorHelper.getThemeColor(prefs);

        String panelColor1 = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.panelColor1;
        String panelColor1Text = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.textColor1;
        String textColor = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.textColor;

        // A theme color of -1 is replaced with the primary color resource, so the block below runs
        // unless that resource is itself -1.
        if (themeColor == -1) {
            themeColor = getResources().getColor(R.color.primary);
        }

        if (themeColor != -1) {

            ctlMain.setContentScrim(new ColorDrawable(themeColor));
            tbMain.setBackgroundColor(themeColor);
            slideView.setBackgroundColor(themeColor);
            bottom_bar.setBackgroundColor(themeColor);

            fabColor.setBackgroundTintList(ColorStateList.valueOf(themeColor));

            tvDelegate.setTextColor(Color.parseColor(textColor));
            tvAnnouncement.setTextColor(Color.parseColor(textColor));
            tvQR.setTextColor(Color.parseColor(textColor));
            tvLocation.setTextColor(Color.parseColor(textColor));
            tvAbout.setTextColor(Color.parseColor(textColor));
            tvShare.setTextColor(Color.parseColor(textColor));
            tvTwitter.setTextColor(Color.parseColor(textColor));
            tvSocialMedia.setTextColor(Color.parseColor(textColor));
            tvManageIxbenor.setTextColor(Color.parseColor(textColor));
            textDocument.setTextColor(Color.parseColor(textColor));
            textDocument2.setTextColor(Color.parseColor(textColor));
            // The version number sits on the panel1 rows, so it takes textColor1 rather than the
            // menu text color.
            versionNumber.setTextColor(Color.parseColor(panelColor1Text));

            crop_circle.setColorFilter(Color.parseColor(panelColor1));

            tr1.setBackgroundColor(Color.parseColor(panelColor1));
            tr2.setBackgroundColor(Color.parseColor(panelColor1));
            user_name.setTextColor(Color.parseColor(panelColor1Text));
            tvPassport.setTextColor(Color.parseColor(panelColor1Text));
            tvNameCard.setTextColor(Color.parseColor(panelColor1Text));
            tvSurvey.setTextColor(Color.parseColor(panelColor1Text));
            tvSponsors.setTextColor(Color.parseColor(panelColor1Text));
        }
    }
}
