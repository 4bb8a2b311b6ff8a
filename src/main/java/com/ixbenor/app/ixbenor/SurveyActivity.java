/*
 * Shows a conference's evaluation survey, records the user's answers and posts them to the
 * conference's evaluation service. On create, the activity loads preferences, applies theme colors
 * and fills the header text. It then makes sure the stored survey result has one answer slot per
 * survey question and hands the result and the questions to a list adapter. The adapter reports
 * radio, text and choice input back through the listener methods, which write into the answer slot
 * at the reported position. Submitting validates every slot, serializes the result with Gson,
 * saves it and posts it; a successful reply marks the evaluation complete and may show a rating
 * prompt when ratings are high.
 */
package com.ixbenor.app.ixbenor;

import adapter.SurveyListViewAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import custom_control.NonScrollListView;

import datacontract.AnswerItem;
import datacontract.SurveyAnswerItem;
import datacontract.SurveyItem;
import datacontract.SurveyResultItem;

import helper.ClientPostAsync;
import helper.ColorHelper;
import helper.ConferencesHelper;
import helper.ConnectionHelper;
import helper.SharedResources;
import helper.StringHelper;

import hotchemi.android.rate.AppRate;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as all three adapter listeners; each callback indexes evaluationList by list position, so
 * positions must match the order in which createEvaluation built the slots from eventSurveyList.
 */
public class SurveyActivity extends AppCompatActivity implements
        SurveyListViewAdapter.OnRadioButtonSelectedListener,
        SurveyListViewAdapter.OnEditTextUnfocusedListener,
        SurveyListViewAdapter.OnMultiChoiceSelectedListener{

    //region Local Variables

    private SharedPreferences prefs;
    /**
     * Created in bindSurveyData; the choice dialogs call back into it so the displayed answers
     * refresh after a selection.
     */
    private SurveyListViewAdapter adapter;

    private TextView tvEvaluationTitle;
    private NonScrollListView lvSurvey;
    private FrameLayout flLoading;
    private ScrollView svMain;
    private LinearLayout llMain;
    private TextView tvContent;
    private Button btnSubmit;
    private TextView tvName;

    public ArrayList<SurveyItem> eventSurveyList;

    //endregion

    //region Constructor

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);

        // The up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Order matters: prefs must be opened before anything reads the conference or the theme color,
     * and views must be found before setThemeColor and bindData touch them; createEvaluation runs
     * last because it ends by binding the adapter.
     */
    private void initialize(){
        prefs = getSharedPreferences("IXBENOR_GAINSECURE",MODE_PRIVATE);
        ColorHelper.setThemeColor(prefs,SurveyActivity.this,false);
        getReferences();
        setThemeColor();
        bindData();
        createEvaluation();
    }

    private void getReferences() {
        tvName = findViewById(R.id.tvName);
        tvEvaluationTitle = findViewById(R.id.tvEvaluationTitle);
        lvSurvey = findViewById(R.id.lvSurvey);
        flLoading = findViewById(R.id.frLoading);
        svMain = findViewById(R.id.svMain);
        llMain = findViewById(R.id.llMain);
        tvContent = findViewById(R.id.tvContent);
        btnSubmit = findViewById(R.id.btnSubmit);
    }

    private void bindData(){

        // When no user is attached to the conference, the name view keeps whatever text the layout
        // gives it.
        if(ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).user != null)
            tvName.setText(ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).user.name);

        // The content text is the opening string, then the conference name, then the closing
        // string, joined with no separator added; without a name the two strings are joined
        // directly.
        if(!StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).confDetails.name)){
            String conferenceName = ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).confDetails.name;
            tvContent.setText(getResources().getString(R.string.osContentOpening) + conferenceName + getResources().getString(R.string.osContent));
        }
        else
            tvContent.setText(getResources().getString(R.string.osContentOpening) + getResources().getString(R.string.osContent));
    }

    /**
     * Ensures surveyResult holds one AnswerItem per question, in eventSurveyList order, each
     * starting with rating -1 and null answer fields, so an untouched question fails
     * isEvaluationValidated.
     */
    private void createEvaluation(){

        if(ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult == null){

            // Each step writes through a fresh getConference call, so the slots built here are
            // what later saves and callbacks see only if that call hands back the same stored
            // conference object each time.
            ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult = new SurveyResultItem();
            ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult.activityId = null;
            ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult.evaluationList = new ArrayList<>();

            if(ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).eventSurveyList != null){

                for (SurveyItem item: ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).eventSurveyList) {
                    ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult.evaluationList.add(new AnswerItem(item.id, item.type, null, null, -1));
                }
            }
        }
        //Evaluation list does not completed. We have questions that we did not add.
        else if(ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult != null
                && ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult.evaluationList != null
                && ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).eventSurveyList != null
                && ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult.evaluationList.size() != ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).eventSurveyList.size()){

            // The check compares sizes only: 5 saved slots against 6 questions rebuilds every slot
            // and drops earlier answers, while the same count with different questions keeps the
            // old slots. A result with a null evaluationList, or a conference with a null
            // eventSurveyList, is left as it is.
            ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult = new SurveyResultItem();
            ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult.activityId = null;
            ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult.evaluationList = new ArrayList<>();

            for (SurveyItem item: ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).eventSurveyList) {

                ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult.evaluationList.add(new AnswerItem(item.id,item.type,null,null,-1));
            }
        }

        // Runs on every open, whether or not a slot list was built above.
        ConferencesHelper.saveConferences(prefs);

        bindSurveyData();
    }

    private void bindSurveyData(){
        // The adapter gets both the answer slots and the questions, plus this activity for each of
        // its three listener roles.
        adapter = new SurveyListViewAdapter(getApplicationContext(), ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult,ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).eventSurveyList,SurveyActivity.this,SurveyActivity.this,SurveyActivity.this);
        lvSurvey.setAdapter(adapter);
        lvSurvey.invalidate();
        lvSurvey.setFocusable(false);
    }

    private void postEvaluation(){

        // createJsonBody also saves the conferences, so the current answers are stored even when
        // the device is offline. If the body is empty or no user is signed in, nothing happens and
        // no loading indicator is shown.
        final String json = createJsonBody();

        if(!StringHelper.isNullOrEmpty(json) && ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).user != null){
            showLoading(true);

            // The JSON string goes to executeOnExecutor as the request body; the thread pool
            // executor lets this post run alongside other AsyncTasks instead of waiting in the
            // serial default queue.
            if(ConnectionHelper.isConnected(getApplicationContext())){

                // The user is set, as checked above.
                // showToast and showLoading post to the UI thread, so this callback can call them
                // from any thread.
                new ClientPostAsync(ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).confDetails.api + "evaluations.svc/eventEvaluation/?session=" + ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).user.session + "&lang=" + SharedResources.languageCode, new ClientPostAsync.OnPostCompleteListener() {
                    @Override
                    public void onPostCompleted(String response) {
                        // An empty reply is treated like a failed connection; the overlay is
                        // hidden here because deserializeEvaluation is not reached on this path.
                        if(!StringHelper.isNullOrEmpty(response)){
                            deserializeEvaluation(response);
                        }
                        else {
                            showToast(getResources().getString(R.string.serverConnectUnable));
                            showLoading(false);
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json);
            }
            else {
                showToast(getResources().getString(R.string.offline));
                showLoading(false);
            }
        }
    }

    /**
     * Text that does not parse as JSON leads to the generic connection message, a missing or false
     * "success" key falls through to showAPIError, and the loading overlay is hidden on every
     * path.
     */
    private void deserializeEvaluation(String response){
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(jsonObject != null){
            boolean success = false;

            try {
                success = jsonObject.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(success) {

                showToast(getResources().getString(R.string.osFeedback));

                // The completed flag is set and saved before calculateUserReview runs, so it is
                // stored whatever the review check does.
                ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).completeEvaluation = true;

                ConferencesHelper.saveConferences(prefs);
                
                calculateUserReview();
            }
            else
                showAPIError(jsonObject);

            showLoading(false);
        }
        else {
            showToast(getResources().getString(R.string.serverConnectUnable));
            showLoading(false);
        }

    }

    /**
     * Serializes surveyResult with an explicit SurveyResultItem type token and saves the
     * conferences before returning; when Gson yields an empty string it returns null and
     * postEvaluation then does nothing.
     */
    private String createJsonBody(){
        String json;

        Type surveyResultType = new TypeToken<SurveyResultItem>(){}.getType();

        Gson gson = new Gson();

        json = gson.toJson(ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult,surveyResultType);

        if(!StringHelper.isNullOrEmpty(json)){

            ConferencesHelper.saveConferences(prefs);

            return json;
        }

        return null;
    }

    /**
     * A type 0 slot passes only once a radio callback has replaced the initial -1 rating, for
     * example with 3; a type 1 slot needs an answerId from showMultipleChoiceSelection; a type 3
     * slot needs at least one id from showMultipleAnswerSelection. Any other type always passes,
     * and answerText is never checked. A null evaluationList also passes. It dereferences
     * surveyResult, which onBtnSubmitClicked checks for null first.
     */
    private boolean isEvaluationValidated(){

        if(ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult.evaluationList != null) {
            for (AnswerItem item : ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult.evaluationList) {

                switch (item.type) {
                    case 0:
                        if (item.rating < 0)
                            return false;
                        break;
                    case 1:
                        if (StringHelper.isNullOrEmpty(item.answerId))
                            return false;
                        break;
                    default:
                        if (item.type == 3 && (item.multiAnswerList == null || item.multiAnswerList.size() < 1))
                            return false;
                        break;
                }
            }
        }

        return true;
    }

    //endregion

    //region Helpers

    private void showToast(final String message){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the server's "error" text; when that key is missing or empty, the generic connection
     * message is shown instead.
     */
    private void showAPIError(JSONObject jsonObject){
        String error = "";

        try {
            error = jsonObject.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(!StringHelper.isNullOrEmpty(error))
            showToast(error);
        else
            showToast(getResources().getString(R.string.serverConnectUnable));

    }

    private void showLoading(final boolean isShow){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    //endregion

    //region Events

    @Override
    public void onRadioButtonSelected(int position, int score) {
        // Answers changed through these callbacks live only in memory until createJsonBody saves
        // the conferences on submit.
        ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult.evaluationList.get(position).rating = score;
    }

    @Override
    public void onEditTextUnfocused(int position, String answerText) {
        // The text is stored in the slot, but validation does not require it.
        ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult.evaluationList.get(position).answerText = answerText;
    }

    @Override
    public void onMultiChoiceSelected(int position) {
        showMultipleChoiceSelection(position);
    }

    @Override
    public void onMultiAnswerSelected(int position) {
        showMultipleAnswerSelection(position);
    }

    /**
     * Lists answer texts in answerList order, so the tapped index maps straight back to the same
     * answerList entry. The answer id goes into the slot and the visible text goes to the adapter.
     * With a null answerList no dialog is shown.
     */
    private void showMultipleChoiceSelection(final int index) {

        if(ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).eventSurveyList.get(index).answerList != null){
            ArrayList<CharSequence> answers = new ArrayList<>();

            for (SurveyAnswerItem item: ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).eventSurveyList.get(index).answerList) {
                answers.add(item.answer);
            }

            final CharSequence[] charSequenceItems = answers.toArray(new CharSequence[answers.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(SurveyActivity.this);

            builder.setItems(charSequenceItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult.evaluationList.get(index).answerId = ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).eventSurveyList.get(index).answerList.get(which).id;
                    adapter.setAnswerText(ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).eventSurveyList.get(index).answerList.get(which).answer);
                }
            });
            builder.show();
        }
    }

    /**
     * Pre-checks each answer whose id already appears in the slot's multiAnswerList; stored ids
     * that match no entry in answerList are skipped.
     */
    private void showMultipleAnswerSelection(final int index){

        if(ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).eventSurveyList.get(index).answerList != null){
            ArrayList<CharSequence> answers = new ArrayList<>();

            for (SurveyAnswerItem item: ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).eventSurveyList.get(index).answerList) {
                answers.add(item.answer);
            }

            final CharSequence[] charSequenceItems = answers.toArray(new CharSequence[answers.size()]);
            final boolean[] checkItems = new boolean[charSequenceItems.length];

            if(ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult.evaluationList.get(index).multiAnswerList != null && ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult.evaluationList.get(index).multiAnswerList.size() > 0){

                for (String checkedAnswer: ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult.evaluationList.get(index).multiAnswerList) {

                    for (int i = 0;i < ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).eventSurveyList.get(index).answerList.size(); i++){

                        if(ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).eventSurveyList.get(index).answerList.get(i).id.equals(checkedAnswer)){
                            checkItems[i] = true;
                            break;
                        }
                    }
                }
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(SurveyActivity.this);

            builder.setMultiChoiceItems(charSequenceItems, checkItems, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    checkItems[which] = isChecked;
                }
            });

            // The empty listener only makes the dialog create a positive button; after show() that
            // button is fetched and given its own click handler, which replaces the default
            // close-on-click so the dialog can stay open when nothing is checked.
            builder.setPositiveButton(getResources().getString(R.string.btnOkTitle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });

            // Cancel only closes the dialog: changes to checkItems never reach multiAnswerList,
            // because that list is written only by the OK handler below.
            builder.setNegativeButton(getResources().getString(R.string.btnCancelTitle),null);

            final AlertDialog dialog = builder.create();
            dialog.show();

            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean isAnswerChosen = false;

                    // The list is rebuilt from scratch at the first checked item. With three
                    // answers and the second and third checked, multiAnswerList becomes the ids of
                    // those two, in answerList order. If none is checked, the old list stays, a
                    // toast asks for a choice and the dialog remains open.
                    for(int i = 0; i < checkItems.length; i++){
                        if(checkItems[i]){

                            if(!isAnswerChosen){
                                ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult.evaluationList.get(index).multiAnswerList = new ArrayList<>();
                                isAnswerChosen = true;
                            }

                            ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult.evaluationList.get(index).multiAnswerList.add(ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).eventSurveyList.get(index).answerList.get(i).id);
                        }
                    }

                    if(isAnswerChosen){
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                    else
                        showToast(getResources().getString(R.string.osSelectOneAnswer));
                }
            });
        }
    }

    //endregion

    //region Public Methods

    public void onBtnSubmitClicked(View view){
        // With no survey result, submit does nothing.
        if(ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult != null){

            // unfocusView is called before validation and posting, so any answer change it
            // triggers is in place when the slots are checked.
            adapter.unfocusView();

            if(isEvaluationValidated())
                postEvaluation();
            else
                showToast(getResources().getString(R.string.osCompleteWarning));
        }
    }

    //endregion

    //region Theme Helper

    private void setThemeColor(){

        // prefs is normally set by initialize already; opening it here only matters if this runs
        // first.
        if(prefs == null)
            prefs = getSharedPreferences("IXBENOR_GAINSECURE",MODE_PRIVATE);

        int color = ColorHelper.getThemeColor(prefs);

        // When getThemeColor returns -1, the primary color resource is used instead.
        if(color == -1)
            color = getResources().getColor(R.color.primary);

        if(color != -1){
            tvEvaluationTitle.setTextColor(color);
            btnSubmit.setBackgroundColor(color);
        }
    }

    //endregion

    //region User Review

    //manage app review relevant methods

    private void calculateUserReview(){

        // Once googlePlayReview has stored this flag, the method does nothing on later successful
        // submissions.
        boolean isReviewed = prefs.getBoolean("Ixbenor_PLAY_REVIEW",false);

        if(!isReviewed && ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult.evaluationList != null) {

            int totalScore = 0;
            int scoredQuestionCount = 0;

            for (AnswerItem item : ConferencesHelper.getConference(prefs,SharedResources.currentConferenceIndex).surveyResult.evaluationList) {

                // Only type 0 slots that hold a rating count; slots still at -1 and all other
                // types are skipped.
                if(item.type == 0 && item.rating > -1) {
                    totalScore = totalScore + item.rating;
                    scoredQuestionCount++;
                }
            }

            if(scoredQuestionCount > 0){

                // Integer division truncates: ratings 5, 4 and 3 give 12 / 3 = 4 and show the
                // prompt, but 4, 4 and 3 give 11 / 3 = 3 and do not.
                int averageScore = totalScore / scoredQuestionCount;
                if(averageScore >= 4)
                    googlePlayReview();
            }
        }
    }

    private void googlePlayReview(){
        // The flag is written before the dialog is shown, so the prompt is not offered again even
        // if the user dismisses it without rating.
        prefs.edit().putBoolean("Ixbenor_PLAY_REVIEW",true).apply();
        AppRate.with(SurveyActivity.this).showRateDialog(SurveyActivity.this);
    }

    //endregion

}
