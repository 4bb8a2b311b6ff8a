package com.ixbenor.app.ixbenor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.QnAItem;
import datacontract.VoteQuestionItem;

import helper.ClientPostAsync;
import helper.ColorHelper;
import helper.ConferencesHelper;
import helper.ConnectionHelper;
import helper.SharedResources;
import helper.StringHelper;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one question passed in by the previous screen and lets a logged-in user upvote it once.
 * When a vote succeeds, the caller gets RESULT_OK on close so it can refresh its list.
 */
public class DetailsQnaDetailActivity extends AppCompatActivity {

    // Properties
    private SharedPreferences prefs;
    private TextView tvVote, tvUserName, tvTimestamp, tvQuestion;
    private Button btnUpVote;
    private FrameLayout flLoading;
    private Bundle extras;
    private QnAItem qnaItem;
    /**
     * Set only after the server confirms a vote. stopActivity reads it to decide the result code.
     */
    private boolean userDoneUpdate = false;

    // Methods
    /**
     * When this activity is created.
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_qna_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initialize();
    }

    /**
     * The Up arrow goes through stopActivity, so it returns the same result as Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId() == android.R.id.home){
            stopActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super is not called; stopActivity finishes the activity itself, after setting the result.
     */
    @Override
    public void onBackPressed() {
        stopActivity();
    }

    /**
     * initializing variables.
     * */
    private void initialize(){
        // The conference, session and upvote list all come from this same file,
        // which the other screens also use.
        prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);
        ColorHelper.setThemeColor(prefs, this, true);
        // Order matters: the views must be found before setThemeColor colours btnUpVote and before
        // getExtras binds the text views.
        getReferences();
        setThemeColor();
        getExtras();
    }

    /**
     * getting view references.
     * */
    private void getReferences(){
        tvVote = findViewById(R.id.tvVote);
        tvUserName = findViewById(R.id.tvUserName);
        tvTimestamp = findViewById(R.id.tvTimestamp);
        tvQuestion = findViewById(R.id.tvQuestion);
        btnUpVote = findViewById(R.id.btnUpVote);
        flLoading = findViewById(R.id.flLoading);
    }

    /**
     * get question from previous screen.
     * */
    private void getExtras(){
        extras = getIntent().getExtras();
        // With no extras at all the screen stays open with the layout's default text. Only a
        // missing question item closes it.
        if(extras != null){
            qnaItem = extras.getParcelable("IxbeNor_QUESTION_ITEM");
            if(qnaItem == null){
                showToast("Unable to show the question.");
                stopActivity();
                // finish() does not end this method, so return stops execution here.
                return;
            }
            bindData();
        }
    }

    /**
     * Bind all the data.
     * */
    private void bindData(){
        // Empty fields keep the layout's text. Votes are prefixed with "" so setText gets a
        // String, not an int that would be read as a resource id.
        if(qnaItem != null){
            // votes
            tvVote.setText("" + qnaItem.votes);
            // user name
            if(!StringHelper.isNullOrEmpty(qnaItem.userName)){
                tvUserName.setText(qnaItem.userName);
            }
            // timestamp
            if(!StringHelper.isNullOrEmpty(qnaItem.timestamp)){
                tvTimestamp.setText(qnaItem.timestamp);
            }
            // question
            if(!StringHelper.isNullOrEmpty(qnaItem.question)){
                tvQuestion.setText(qnaItem.question);
            }
        }
    }

    // VOTING ---------------------------------------------

    /**
     * check if user is logged in, if yes, then it will initiate.
     * the UpVoting.
     * */
    public void onBtnUpVoteClicked(View v){
        // checking if the user is logged in or not
        if(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user == null ||
                StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.session)){
            // A missing user or an empty session counts as logged out. Nothing is sent.
            showToast("Please Login to Upvote.");
        } else {
            // A question without an id, or one already upvoted, is ignored with no message.
            if(qnaItem != null && !StringHelper.isNullOrEmpty(qnaItem.questionId) &&
                    isValidate()){
                // initiate upvoting.
                upVoteCall(qnaItem, true);
            }
        }
    }

    /**
     * checking if the user already upvoted previously.
     * */
    private boolean isValidate(){
        // getting list of question that user upvoted
        if(ConferencesHelper.getUpvoteQuestion(prefs, SharedResources.currentConferenceIndex) != null){
            // getting previous saved "upvote" question list
            java.util.ArrayList<String> upvotes = ConferencesHelper.getUpvoteQuestion(prefs, SharedResources.currentConferenceIndex);
            // looping to check if the question is already been upvoted. If so, then return false.
            for (String id : upvotes){
                // The comparison ignores case, so a stored "AB12" blocks voting on "ab12".
                if(id.toLowerCase().equals(qnaItem.questionId.toLowerCase()))
                    return false;
            }
        }
        // No stored list, or an empty one, means the user has not voted yet.
        return true;
    }

    /**
     * Api call to UpVote a question.
     * */
    public void upVoteCall(QnAItem question, boolean upVote){
        // Assumes user is non-null; the click handler checks this before calling.
        String session = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.session;
        // When offline, nothing is sent and no message is shown.
        if(!StringHelper.isNullOrEmpty(session) &&
                !StringHelper.isNullOrEmpty(question.questionId) &&
                ConnectionHelper.isConnected(getApplicationContext())){
            VoteQuestionItem voteQuestionItem = new VoteQuestionItem();
            voteQuestionItem.questionId = question.questionId;
            voteQuestionItem.upVote = upVote;

            // The body is the JSON of a VoteQuestionItem holding questionId and upVote.
            Type voteType = new TypeToken<VoteQuestionItem>(){}.getType();
            String inputJson = new Gson().toJson(voteQuestionItem, voteType);
            // The URL is built as <api>LiveSessions.svc/VoteQuestion/?s=<session>, so api must
            // already end with its separator.
            new ClientPostAsync(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.api
                    + "LiveSessions.svc/VoteQuestion/" + "?s=" + session,
                    new ClientPostAsync.OnPostCompleteListener() {
                        @Override
                        public void onPostCompleted(String result) {
                            // An empty response is dropped silently; the vote count stays as it
                            // was.
                            if(!StringHelper.isNullOrEmpty(result)){
                                // valid response received
                                deserializeVoting(result);
                            }
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputJson);
        }
    }

    /**
     * Deserialize the voting api response to check if successful.
     * */
    private void deserializeVoting(String result){
        // Unparseable JSON, or a missing or non-boolean "success", counts as failure and shows
        // nothing.
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(result);
        } catch (JSONException e){
            e.printStackTrace();
        }
        if(jsonObj != null){
            boolean success = false;
            try {
                success = jsonObj.getBoolean("success");
            } catch (JSONException e){
                e.printStackTrace();
            }
            // The count is bumped locally (e.g. 4 becomes 5) instead of being reloaded. The id is
            // stored so isValidate blocks a second vote.
            if(success){
                // success. Update Votes in Local.
                // update votes
                qnaItem.votes++;
                // update UI
                tvVote.setText("" + qnaItem.votes);
                // telling the previous activity that user done update. So that we can refresh the list
                userDoneUpdate = true;
                // Update the votes for this question to user voted list
                ConferencesHelper.addUpvoteQuestion(prefs, SharedResources.currentConferenceIndex, qnaItem.questionId);
            }
        }
    }

    /**
     * Finishing the activity.
     * */
    private void stopActivity(){
        // Without a successful vote no result is set, so the caller gets the default
        // RESULT_CANCELED. The returned intent carries no data.
        if(userDoneUpdate){
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
        }
        finish();
    }

    // COMMON ----------------------------------------------

    /**
     * show message on screen.
     * */
    private void showToast(final String message){
        // Posts to the UI thread, so it can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * show hide progress bar
     * */
    private void showHideProgress(final boolean isShow){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Set the primary color as the theme color
     * */
    private void setThemeColor(){
        if(prefs == null)
            prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);
        // setting the theme color
        int themeColor = ColorHelper.getThemeColor(prefs);
        // -1 means no colour is saved. As an ARGB int, -1 is also opaque white, so a saved white
        // falls back to R.color.primary as well.
        if(themeColor == -1)
            themeColor = getResources().getColor(R.color.primary);
        if(themeColor != -1) {
            btnUpVote.setBackgroundColor(themeColor);
        }
    }
}
