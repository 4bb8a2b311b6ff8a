/*
 * Shows the details of one conference activity passed in through the launching intent: banner,
 * date and time, venue, description, speakers, slide buttons and, for a signed-in user, an
 * evaluation survey. onCreate loads shared preferences, applies the theme color, reads the intent
 * extras and binds the views, in that order, and the options menu later builds the share text from
 * the same activity. Survey answers live in surveyResult, whose evaluationList is kept
 * index-aligned with the current conference's activitySurveyList. Adapter callbacks and dialogs
 * write answers into it by index. Submitting validates the answers, saves them locally under a
 * conference-activity key, posts them as JSON and reports the server reply as a toast.
 */
package com.ixbenor.app.ixbenor;

import adapter.ActivitySpeakerRecyclerAdapter;
import adapter.SurveyListViewAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import custom_class.FullHeightLinearLayoutManager;

import custom_control.NonScrollListView;

import datacontract.ActivityItem;
import datacontract.AnswerItem;
import datacontract.EventItem;
import datacontract.StaffItem;
import datacontract.SurveyAnswerItem;
import datacontract.SurveyItem;
import datacontract.SurveyResultItem;

import helper.ClientPostAsync;
import helper.ColorHelper;
import helper.ConferencesHelper;
import helper.ConnectionHelper;
import helper.DateFormat;
import helper.SharedResources;
import helper.StringHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the staff, email, social-network, radio, edit-text and multi-choice
 * listener, so both adapters are handed this activity for every callback.
 */
public class DetailsDefaultActivity extends AppCompatActivity implements ActivitySpeakerRecyclerAdapter.OnStaffSelectedListener, ActivitySpeakerRecyclerAdapter.OnEmailClickedListener, SurveyListViewAdapter.OnRadioButtonSelectedListener, ActivitySpeakerRecyclerAdapter.OnSocialNetworkClickedListener, SurveyListViewAdapter.OnEditTextUnfocusedListener, SurveyListViewAdapter.OnMultiChoiceSelectedListener {

    private ImageView imgBanner;
    private TextView tvDay, tvDayOfDate, tvDate, tvTime;
    private LinearLayout llButtons;
    private TextView tvTitle;
    private TextView tvDescription;

    private RecyclerView rvSpeaker;

    private ShareActionProvider shareActionProvider;
    /**
     * Raw date string from the intent, parsed with the pattern dd/MM/yyyy in bindData; it stays
     * null when the intent has no extras.
     */
    private String date;
    private String dayName;
    /**
     * Activity shown here; it is null when the intent has no extras or no such parcelable, and
     * then bindData leaves every view at its layout default.
     */
    private ActivityItem activityDetail;
    private RecyclerView rvSurvey;
    /**
     * Private preferences file that ConferencesHelper reads conference data from, that ColorHelper
     * reads the theme color from, and that holds the locally saved evaluation answers.
     */
    private SharedPreferences prefs;
    private LinearLayout llSurvey;
    private NonScrollListView lvSurvey;
    private FrameLayout flBanner, flLoading;
    /**
     * Answers being edited. They are built only when a signed-in user opens an activity that
     * requires evaluation; otherwise the field stays null and submit does nothing.
     */
    private SurveyResultItem surveyResult;
    /**
     * Set only when the conference has a survey list; the dialogs below call it to refresh the
     * answers shown.
     */
    private SurveyListViewAdapter adapter;
    private TextView tvVenue;
    private LinearLayout llVenue;
    private LinearLayout llUserOptions;
    private LinearLayout llQna;
    private LinearLayout llPolling;
    private LinearLayout llNote;
    private Button btnViewSlide;
    private Button btnShareSlide;
    private Button btnSubmit;
    private TextView tvEvaluationTitle;
    private View vTime;
    private View vLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_default);
        // The up arrow is handled in onOptionsItemSelected by finishing this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initialize();
    }

    /**
     * The share provider only exists once the menu is inflated, so the share text is built here
     * rather than in initialize; it reads activityDetail, which onCreate has already loaded.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity, menu);

        MenuItem item = menu.findItem(R.id.btnShare);
        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        setShareIntent(); // set the share intent to the ShareActionProvider

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Sets share intent, building share content
    private void setShareIntent() {
        // Nothing to do until onCreateOptionsMenu has obtained the provider.
        if (shareActionProvider != null) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            String eventHashtag = "";
            EventItem eventDetail = getEventDetail();
            if (eventDetail != null && !StringHelper.isNullOrEmpty(eventDetail.hashtag)) {
                eventHashtag = eventDetail.hashtag.replace("", "");
            }
            String tags = "";

            //loop for social network
            if (activityDetail != null && activityDetail.staffList != null && activityDetail.staffList.size() > 0) {
                // Each speaker with a Twitter handle adds "@handle " with a trailing space, which
                // is trimmed before the text is used.
                for (StaffItem item : activityDetail.staffList) {
                    if (!StringHelper.isNullOrEmpty(item.twitter)) {
                        tags = tags + "@" + item.twitter + " ";
                    }
                }
            }

            // With hashtag "conf" and those speakers the text is "#ixbenor #conf @a @b". Without
            // speakers it is "#ixbenor #conf". Without a hashtag it is "#ixbenor @a @b". With neither
            // it is just "#ixbenor".
            if(!StringHelper.isNullOrEmpty(tags.trim()) && !StringHelper.isNullOrEmpty(eventHashtag)) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, "#ixbenor #" + eventHashtag + " " + tags.trim());
            }else if(!StringHelper.isNullOrEmpty(eventHashtag)) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, "#ixbenor #" + eventHashtag );
            }else if(!StringHelper.isNullOrEmpty(tags)) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, "#ixbenor " + tags.trim());
            }else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, "#ixbenor");
            }
            shareIntent.setType("text/plain");

            // set the share intent
            shareActionProvider.setShareIntent(shareIntent);
        }
    }

    /**
     * Reached from onBtnNoteClicked. For a user who is not signed in, bindData hides
     * llUserOptions.
     */
    private void takeNote() {

        Intent intent = new Intent(getApplicationContext(),TakeNoteActivity.class);
        intent.putExtra("IxbeNor_NOTE_ACTIVITY_ITEM",activityDetail);
        startActivity(intent);

    }

    /**
     * Returns the event of the conference selected by SharedResources.currentConferenceIndex, or
     * null when that conference has no event.
     */
    private EventItem getEventDetail() {

        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).eventItem != null) {
            return ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).eventItem;
        } else {
            return null;
        }
    }

    /**
     * Order matters here. prefs must be set before the theme and conference lookups, views must be
     * found before setThemeColor colors them, and the extras must be read before bindData uses
     * them.
     */
    private void initialize() {
        prefs = getSharedPreferences("IXBENOR_GAINSECURE", Context.MODE_PRIVATE);
        ColorHelper.setThemeColor(prefs, this, false);
        getReferences();
        setThemeColor();
        loadActivityInfo();
        bindData();
    }

    private void getReferences() {
        imgBanner = findViewById(R.id.imgBanner);
        tvDay = findViewById(R.id.tvDay);
        tvDayOfDate = findViewById(R.id.tvDayOfDate);
        tvDate = findViewById(R.id.tvDate);
        tvTime = findViewById(R.id.tvTime);

        llButtons = findViewById(R.id.llButtons);

        tvTitle = findViewById(R.id.tvTitle);
        tvDescription = findViewById(R.id.tvDescription);

        rvSpeaker = findViewById(R.id.rvSpeaker);

        llSurvey = findViewById(R.id.llSurvey);
        lvSurvey = findViewById(R.id.lvSurvey);

        flBanner = findViewById(R.id.frBanner);
        flLoading = findViewById(R.id.frLoading);

        tvVenue = findViewById(R.id.tvVenue);
        llVenue = findViewById(R.id.llVenue);

        llUserOptions = findViewById(R.id.llUserOptions);
        llQna = findViewById(R.id.llQna);
        llPolling = findViewById(R.id.llPolling);
        llNote = findViewById(R.id.llNote);

        tvEvaluationTitle = findViewById(R.id.tvEvaluationTitle);

        vTime = findViewById(R.id.vTime);
        vLocation = findViewById(R.id.vLocation);

        btnViewSlide = findViewById(R.id.btnViewSlide);
        btnShareSlide = findViewById(R.id.btnShareSlide);

        btnSubmit = findViewById(R.id.btnSubmit);
    }

    private void loadActivityInfo() {
        // When the intent carries no extras, activityDetail, date and dayName all stay null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            activityDetail = extras.getParcelable("activityDetail");
            date = extras.getString("activityDate", "");
            dayName = extras.getString("activityDayName", "");
        }
    }

    /**
     * Fills the views from activityDetail and decides whether the banner, venue, slide buttons,
     * speakers, survey and user options are visible.
     */
    private void bindData() {

        if (activityDetail != null) {
            //set the date
            Date requiredDate = DateFormat.stringToDate(date, "dd/MM/yyyy");
            tvDay.setText(dayName);
            if (requiredDate != null) {
                tvDayOfDate.setText(DateFormat.dateToString(requiredDate, "d"));
                tvDate.setText(DateFormat.dateToString(requiredDate, "MMM, EEE"));
            }

            // Picasso loads the banner asynchronously and shows the sample banner until the image
            // arrives.
            if (!StringHelper.isNullOrEmpty(activityDetail.photo)) {
                flBanner.setVisibility(View.VISIBLE);
                Picasso.get()
                        .load(activityDetail.photo)
                        .placeholder(R.drawable.img_samplebanner)
                        .into(imgBanner);
            } else {
                flBanner.setVisibility(View.GONE);
            }

            // Start and end are joined as given, so "09:00" and "10:30" become "09:00 - 10:30".
            tvTime.setText(activityDetail.startTime + " - " + activityDetail.endTime);
            tvTitle.setText(activityDetail.title);
            tvDescription.setText(activityDetail.description);


            if (!StringHelper.isNullOrEmpty(activityDetail.venueName)) {
                tvVenue.setText(activityDetail.venueName);
            } else {
                llVenue.setVisibility(View.GONE);
            }
            // Both slide actions use the attachment, so llButtons is hidden when the attachment is
            // empty.
            llButtons.setVisibility(StringHelper.isNullOrEmpty(activityDetail.attachment) ? View.GONE : View.VISIBLE);
            //bind speaker data
            if (activityDetail.staffList != null && activityDetail.staffList.size() > 0) {
                //set visibility
                rvSpeaker.setVisibility(View.VISIBLE);

                // Each speaker row gets this activity as its staff, email and social-network
                // listener.
                rvSpeaker.setLayoutManager(new FullHeightLinearLayoutManager(rvSpeaker.getContext(), LinearLayoutManager.VERTICAL, false));
                rvSpeaker.setAdapter(new ActivitySpeakerRecyclerAdapter(getApplicationContext(), activityDetail.staffList, this, this, this));
                rvSpeaker.invalidate();
                //smooth scroll
                rvSpeaker.setNestedScrollingEnabled(false);
                // With nested scrolling off, the speaker list scrolls along with the surrounding
                // page instead of on its own.
                rvSpeaker.setFocusable(false);
            } else {
                rvSpeaker.setVisibility(View.GONE);
            }
            //not allow to answer survey if offline user
            if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user != null) {
                //check for required
                if (activityDetail.isEvaluationRequired == false) {
                    llSurvey.setVisibility(View.GONE);
                } else {
                    llSurvey.setVisibility(View.VISIBLE);

                    //bind the evaluation
                    createEvaluations();
                    // createEvaluations must run first, because the adapter is handed
                    // surveyResult.
                    bindSurveyData();

                    //to fix listview scrolling
                    lvSurvey.setFocusable(false);
                }
            } else {
                // A null user means no one is signed in: the survey and the user options (QnA,
                // polling, notes) are both hidden.
                llSurvey.setVisibility(View.GONE);
                llUserOptions.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restores previously saved answers from prefs under the conference-activity key, or starts
     * one empty answer per survey question. New AnswerItems are added in activitySurveyList order,
     * so evaluationList index i matches question i. The callbacks and dialogs rely on this by
     * indexing both lists with the same index.
     */
    private void createEvaluations() {
        String result = prefs.getString(uniqueStringToSaveLocally(), "");
        if (StringHelper.isNullOrEmpty(result)) {
            surveyResult = new SurveyResultItem();
            surveyResult.activityId = activityDetail.id;
            surveyResult.evaluationList = new ArrayList<>();

            if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).activitySurveyList != null) {
                for (SurveyItem item : ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).activitySurveyList) {
                    surveyResult.evaluationList.add(new AnswerItem(item.id, item.type, null, null, -1));
                }
            }
        } else {
            Type type = new TypeToken<SurveyResultItem>() {
            }.getType();
            Gson gson = new Gson();
            surveyResult = gson.fromJson(result, type);
            if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).activitySurveyList != null) {
                // Saved answers are discarded when their count differs from the current questions,
                // so five saved answers against six questions starts over empty. When the survey
                // list is null, the restored answers are kept as they are.
                if (surveyResult != null && surveyResult.evaluationList != null && surveyResult.evaluationList.size() != ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).activitySurveyList.size()) {
                    surveyResult = new SurveyResultItem();
                    surveyResult.activityId = activityDetail.id;
                    surveyResult.evaluationList = new ArrayList<>();

                    for (SurveyItem item : ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).activitySurveyList) {
                        surveyResult.evaluationList.add(new AnswerItem(item.id, item.type, null, null, -1));
                    }
                }
            }
        }
    }

    /**
     * Without a survey list no adapter is created and the list stays empty, although the survey
     * section is still shown.
     */
    private void bindSurveyData() {
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).activitySurveyList != null) {
            adapter = new SurveyListViewAdapter(getApplicationContext(), surveyResult, ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).activitySurveyList, this, this, this);
            lvSurvey.setAdapter(adapter);
            lvSurvey.invalidate();
        }
    }

    /**
     * For a signed-in user, serializes surveyResult and saves it locally before posting.
     * createEvaluations then restores those answers next time, even if the post fails or the
     * device is offline. The POST goes to the conference API's activityEvaluation endpoint, with
     * the user's session and the language code as query parameters.
     */
    private void postEvaluation() {
        String jsonBody = createJsonBody();
        if (!StringHelper.isNullOrEmpty(jsonBody) && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user != null) {
            showLoading(true); //show loading

            //save the answer to prevent from losing....
            prefs.edit().putString(uniqueStringToSaveLocally(), jsonBody).apply();

            // The loading overlay is hidden on every path from here: offline, an empty reply, or
            // after deserialize.
            if (ConnectionHelper.isConnected(getApplicationContext())) {
                new ClientPostAsync(
                        ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.api + "evaluations.svc/activityEvaluation/?session=" + ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.session + "&lang=" + SharedResources.languageCode, new ClientPostAsync.OnPostCompleteListener() {
                    @Override
                    public void onPostCompleted(String result) {
                        if (!StringHelper.isNullOrEmpty(result)) {
                            deserialize(result);
                        } else {
                            showToast(getResources().getString(R.string.serverConnectUnable));
                            showLoading(false); //hide loading
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonBody); //parallel execution
            } else {
                showToast(getResources().getString(R.string.offline));
                showLoading(false); //hide loading
            }
        }
    }

    /**
     * Reads the server reply. Unparseable JSON gives the generic connection message and success
     * true gives the feedback toast. Anything else, including a missing success field that leaves
     * success false, goes to showAPIError.
     */
    private void deserialize(String result) {
        boolean success = false;
        JSONObject element = null;
        try {
            element = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (element != null) {
            try {
                success = element.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (success) {
                showToast(getResources().getString(R.string.osFeedback));
            } else {
                showAPIError(element);
            }
            showLoading(false); //hide loading
        } else {
            showToast(getResources().getString(R.string.serverConnectUnable));
            showLoading(false); //hide loading
        }
    }


    /**
     * Gson serializes surveyResult with its declared type. An empty result is returned as null,
     * and postEvaluation then skips the post.
     */
    private String createJsonBody() {
        Type type = new TypeToken<SurveyResultItem>() {
        }.getType();
        Gson gson = new Gson();
        String json = gson.toJson(surveyResult, type);
        String jsonStringPayload = null;
        if (!StringHelper.isNullOrEmpty(json)) {
            jsonStringPayload = json;
        }
        return jsonStringPayload;
    }

    //email the slides
    private void composeEmail(String emailAddress) {
        // ACTION_SENDTO with a bare mailto: URI limits the handling apps to email clients.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));

        // A null or empty address means sharing the slides: the subject is the title plus a fixed
        // suffix and the HTML body links the attachment. A speaker's address fills only the
        // recipient.
        if (StringHelper.isNullOrEmpty(emailAddress)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, activityDetail.title + getResources().getString(R.string.adEmailSubject));
            intent.putExtra(Intent.EXTRA_HTML_TEXT, getResources().getString(R.string.adEmailBody) + activityDetail.title + ":- <br/> <a href='" + activityDetail.attachment + "'>" + activityDetail.attachment + "</a>");
        } else {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        }
        // When no installed app can handle the intent, nothing is started and nothing is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Returns false at the first unanswered required question. Types other than 0, 1 and 3 are
     * never checked, and an empty evaluationList passes.
     */
    private boolean isEvaluationValidated() {
        for (AnswerItem answer : surveyResult.evaluationList) {
            switch (answer.type) {
                case 0: // rating must be given
                    if (answer.rating < 1) {
                        return false;
                    }
                    break;
                case 1: // one answer must be chosen
                    if (StringHelper.isNullOrEmpty(answer.answerId)) {
                        return false;
                    }
                    break;
                case 3: // at least one answer must be chosen
                    if (answer.multiAnswerList == null || answer.multiAnswerList.size() < 1) {
                        return false;
                    }
                    break;
            }
        }

        return true;
    }

    /**
     * Single-choice dialog for question index. It lists that question's answer texts, and a tap
     * stores the chosen answer's id in the matching evaluation and shows its text through the
     * adapter. The dialog is skipped when the question has no answers.
     */
    private void showMultipleChoiceSelection(final int index) {
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).activitySurveyList != null && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).activitySurveyList.size() > 0) {
            if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).activitySurveyList.get(index).answerList != null && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).activitySurveyList.get(index).answerList.size() > 0) {

                //fill answers in the charsequence array
                ArrayList<CharSequence> charSequences = new ArrayList<>();
                //fill answers
                for (SurveyAnswerItem answerItem : ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).activitySurveyList.get(index).answerList) {
                    charSequences.add(answerItem.answer);
                }

                final CharSequence[] answers = charSequences.toArray(new CharSequence[charSequences.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(answers, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is a position in answerList, because the texts were added to the
                        // dialog in answerList order.
                        surveyResult.evaluationList.get(index).answerId = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).activitySurveyList.get(index).answerList.get(which).id;
                        adapter.setAnswerText(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).activitySurveyList.get(index).answerList.get(which).answer);
                    }
                });

                builder.show();
            }
        }
    }

    /**
     * Multi-answer dialog for question index. Unlike the single-choice dialog, it still opens when
     * the answer list is empty. Ticking only changes checkItems, so Cancel leaves the saved
     * selection untouched.
     */
    private void showMultipleAnswerSelection(final int index) {
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).activitySurveyList != null && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).activitySurveyList.size() > 0) {
            if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).activitySurveyList.get(index).answerList != null) {
                //fill answers in the charsequence array
                ArrayList<CharSequence> charSequences = new ArrayList<>();
                //fill answers
                for (SurveyAnswerItem answerItem : ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).activitySurveyList.get(index).answerList) {
                    charSequences.add(answerItem.answer);
                }

                final CharSequence[] answers = charSequences.toArray(new CharSequence[charSequences.size()]);

                final boolean[] checkItems = new boolean[answers.length];

                //check answers if already checked
                if (surveyResult.evaluationList.get(index).multiAnswerList != null && surveyResult.evaluationList.get(index).multiAnswerList.size() > 0) {
                    for (String answer : surveyResult.evaluationList.get(index).multiAnswerList) {
                        for (int i = 0; i < ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).activitySurveyList.get(index).answerList.size(); i++) {
                            if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).activitySurveyList.get(index).answerList.get(i).id.equals(answer)) {
                                checkItems[i] = true;
                                break;
                            }
                        }
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setMultiChoiceItems(answers, checkItems, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                checkItems[which] = isChecked;
                            }
                        })
                        .setPositiveButton(getResources().getString(R.string.btnOkTitle), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.btnCancelTitle), null);

                final AlertDialog dialog = builder.create();
                dialog.show();
                // Replacing the positive button's listener after show() keeps the dialog open on
                // OK. It can then stay up with a warning when nothing is ticked, and it closes
                // only through dismiss below.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isSelected = false;
                        // The selection is rebuilt from every ticked answer in answerList order;
                        // when nothing is ticked, the previous selection is kept.
                        for (int i = 0; i < checkItems.length; i++) {
                            if (checkItems[i]) {
                                // replace the previous selection on the first checked answer
                                if (!isSelected) {
                                    surveyResult.evaluationList.get(index).multiAnswerList = new ArrayList<>();
                                    isSelected = true;
                                }
                                surveyResult.evaluationList.get(index).multiAnswerList.add(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).activitySurveyList.get(index).answerList.get(i).id);
                            }
                        }
                        if (isSelected) {
                            adapter.notifyDataSetChanged();
                            //close the dialog
                            dialog.dismiss();
                        } else {
                            showToast(getResources().getString(R.string.osSelectOneAnswer));
                        }

                    }
                });
            }
        }
    }

    /**
     * Posts to the UI thread so the network callback can report results whatever thread it runs
     * on.
     */
    private void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the server's error text, or the generic connection message when the error field is
     * missing or empty.
     */
    private void showAPIError(JSONObject jsonObject) {
        String error = "";
        try {
            error = jsonObject.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!StringHelper.isNullOrEmpty(error)) {
            showToast(error);
        } else {
            showToast(getResources().getString(R.string.serverConnectUnable));
        }
    }

    /**
     * Also posted to the UI thread, because the same network callback calls it.
     */
    private void showLoading(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flLoading.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void onBtnViewSlideClicked(View view) {
        // The attachment string is parsed as given; bindData shows llButtons only when the
        // attachment is non-empty.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activityDetail.attachment));
        startActivity(intent);
    }

    public void onBtnShareSlideClicked(View view) {
        // A null address tells composeEmail to build the slide-sharing email.
        composeEmail(null);
    }

    public void onBtnSubmitClicked(View view) {
        // Does nothing unless createEvaluations has built surveyResult.
        if (surveyResult != null) {
            //unfocus the view; there is no adapter when the conference has no survey list
            if (adapter != null) {
                adapter.unfocusView();
            }
            // Free-text answers reach surveyResult only through onEditTextUnfocused, which is why
            // unfocusing comes before validation and posting.
            if (isEvaluationValidated() == true) {
                postEvaluation();
            } else {
                showToast(getResources().getString(R.string.osCompleteWarning));
            }
        }
    }

    public void onBtnQNAClicked(View view) {
        Intent in = new Intent(getApplicationContext(), DetailsQnaActivity.class);
        // The activity id is upper-cased before it is passed, the same as for polling below.
        in.putExtra("IxbeNor_ACTIVITY_ID", activityDetail.id.toUpperCase());
        startActivity(in);

    }

    public void onBtnPollClicked(View view) {

        Intent in = new Intent(getApplicationContext(), PollingActivity.class);
        in.putExtra("IxbeNor_ACTIVITY_ID", activityDetail.id.toUpperCase());
        startActivity(in);

    }

    public void onBtnNoteClicked(View view) {
        takeNote();
    }


    @Override
    public void onEmailClicked(String emailAddress) {
        // Empty addresses from speaker rows are ignored, because composeEmail treats an empty
        // address as slide sharing.
        if (!StringHelper.isNullOrEmpty(emailAddress)) {
            composeEmail(emailAddress);
        }
    }

    @Override
    public void onStaffSelected(StaffItem item) {
        // Opens the speaker's biography with the staff item as the "detail" extra.
        Intent intent = new Intent(getApplicationContext(), DetailsBiographyActivity.class);
        intent.putExtra("detail", item);
        startActivity(intent);
    }

    /**
     * The selected level is stored as the rating. Validation requires it to be at least 1.
     */
    @Override
    public void onRadioButtonSelected(int index, int level) {
        surveyResult.evaluationList.get(index).rating = level;
    }

    @Override
    public void onSocialNetworkClicked(String url) {
        // Empty URLs from speaker rows are ignored rather than opened.
        if (!StringHelper.isNullOrEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    @Override
    public void onEditTextUnfocused(int index, String answer) {
        // The only place where free-text answers are written into surveyResult.
        surveyResult.evaluationList.get(index).answerText = answer;
    }

    @Override
    public void onMultiChoiceSelected(int index) {
        showMultipleChoiceSelection(index);
    }

    @Override
    public void onMultiAnswerSelected(int index) {
        // Opens the multi-answer dialog; onMultiChoiceSelected above opens the single-choice one.
        showMultipleAnswerSelection(index);
    }

    /**
     * Builds the local storage key conferenceId-activityId, so conference C1 and activity A7 give
     * "C1-A7". It returns null when the activity, the conference details or either id is missing.
     */
    private String uniqueStringToSaveLocally() {
        if (activityDetail != null && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails != null && !StringHelper.isNullOrEmpty(activityDetail.id) && !StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.id)) {
            return ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.id + "-" + activityDetail.id;
        }
        return null;
    }

    /**
     * Colors the accent texts, divider views and buttons with the stored theme color, falling back
     * to the primary color resource when ColorHelper returns -1.
     */
    private void setThemeColor() {

        // initialize sets prefs before calling this, so the lookup here only runs if this is
        // called before prefs is set.
        if (prefs == null) {
            prefs = getSharedPreferences("IXBENOR_GAINSECURE", Context.MODE_PRIVATE);
        }
        int color = ColorHelper.getThemeColor(prefs);

        if (color == -1) {
            color = getResources().getColor(R.color.primary);
        }

        if (color != -1) {

            tvEvaluationTitle.setTextColor(color);
            tvDay.setTextColor(color);
            tvTime.setTextColor(color);
            tvVenue.setTextColor(color);

            vTime.setBackgroundColor(color);
            vLocation.setBackgroundColor(color);

            btnViewSlide.setBackgroundColor(color);
            btnShareSlide.setBackgroundColor(color);
            btnSubmit.setBackgroundColor(color);
        }
    }

}
