/*
 * Lets the signed-in user compose a question for one session and post it to the server. The ID
 * comes from the intent, and the question is confirmed in a dialog before postRequest sends it as
 * JSON. The user's session token is put in the URL, and the reply is handled by
 * deserializePostRequest. On success the screen finishes with RESULT_OK, which tells the list
 * screen to refetch. Leaving with typed text goes through confirmBeforeExit, which asks before
 * discarding it.
 */
package com.ixbenor.app.ixbenor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.PostQuestionItem;

import helper.ClientPostAsync;
import helper.ColorHelper;
import helper.ConferencesHelper;
import helper.ConnectionHelper;
import helper.SharedResources;
import helper.StringHelper;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsQnaAddActivity extends AppCompatActivity {

    private TextView tvUserName;
    private TextView tvAskAs;
    private EditText etQuestion;
    private Button btnAsk;
    private FrameLayout flLoading;

    /**
     * Set only by getExtras. Posting is refused while it is null or empty.
     */
    private String activityId;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_qna_add);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id==android.R.id.home) {
            confirmBeforeExit(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        confirmBeforeExit(false);
    }

    private void initialize()
    {
        prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);
        // prefs must be loaded first, since bindData and setThemeColor read the current conference
        // and theme color from it.
        ColorHelper.setThemeColor(prefs, this, true);
        getReferences();
        bindData();
        setThemeColor();
        getExtras();
    }

    private void getReferences() {
        tvUserName = findViewById(R.id.tvUserName);
        tvAskAs = findViewById(R.id.tvAskAs);
        etQuestion = findViewById(R.id.etQuestion);
        btnAsk = findViewById(R.id.btnAsk);
        flLoading = findViewById(R.id.flLoading);
    }

    private void bindData() {
        // With no user name, the "ask as" label is hidden and the name view keeps its layout text.
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user != null &&
                !StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.name)) {
            tvUserName.setText(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.name);
        } else {
            tvAskAs.setVisibility(View.INVISIBLE);
        }
    }

    private void getExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            activityId = bundle.getString("IxbeNor_ACTIVITY_ID", "");
            if (StringHelper.isNullOrEmpty(activityId)) {
                showToast("Unable to get the ID.");
                // stopActivity(false) sets no result, so the caller receives RESULT_CANCELED and
                // does not refetch.
                stopActivity(false);
            }
        }
    }

    public void onBtnAddQuestionClicked(View view) {
        if (StringHelper.isNullOrEmpty(activityId)) {
            return;
        }

        // The session token becomes the "s" query parameter of the post URL, so without it the
        // click is silently ignored.
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user == null ||
                StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.session)) {
            return;
        }
        btnSubmitClicked();
    }

    private void btnSubmitClicked()
    {
        // The text is trimmed, so whitespace-only input counts as empty and produces the prompt
        // toast.
        String question = etQuestion.getText().toString().trim();
        if(StringHelper.isNullOrEmpty(question)){
            showToast("Please type your question ..");
            return;
        }

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.QnAYES, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only the YES button posts. Cancel just dismisses, and the typed text stays.
                postRequest(question);
            }
        }).setNegativeButton(R.string.confirmCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).setMessage(R.string.confirmQnA);

        AlertDialog dialog = builder.create();
        dialog.show();
        // AlertDialog creates its buttons only once shown, so the colors are set after show().
        Button dialogCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        dialogCancel.setTextColor(getResources().getColor(R.color.black_transparent));
        Button dialogOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // -1 means no stored theme color, and the app's primary color is used instead.
        dialogOk.setTextColor(ColorHelper.getThemeColor(prefs) != -1 ? ColorHelper.getThemeColor(prefs) : getResources().getColor(R.color.primary));
    }

    private void postRequest(String question) {
        if (ConnectionHelper.isConnected(getApplicationContext())) {
            // Show Progress
            showHideProgress(true);

            // Create Post model
            PostQuestionItem item = new PostQuestionItem();
            item.activityId = activityId;
            item.question = question;
            Type type = new TypeToken<PostQuestionItem>() {
            }.getType();
            Gson gson = new Gson();
            // The body carries only the activity ID and the trimmed question. The user is
            // identified by the session token in the URL.
            String json = gson.toJson(item, type);

            // Run on Thread
            ClientPostAsync clientPostAsync = new ClientPostAsync(
                    ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.api + "LiveSessions.svc/PostQuestion/?s=" + ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.session,
                    new ClientPostAsync.OnPostCompleteListener() {
                        @Override
                        public void onPostCompleted(String result) {
                            // An empty result is treated as a failed connection: a generic toast,
                            // and the button is enabled again.
                            if (!StringHelper.isNullOrEmpty(result))
                                deserializePostRequest(result);
                            else {
                                String message = getResources().getString(R.string.serverConnectUnable);
                                showToast(message);
                                showHideProgress(false);
                            }
                        }
                    }
            );
            clientPostAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json);
        } else {
            String message = getResources().getString(R.string.offline);
            showToast(message);
        }
    }

    private void deserializePostRequest(final String json) {
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jObj != null) {
            boolean success = false;
            try {
                success = jObj.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (success) {
                showToast("Posted Successfully");
                // RESULT_OK makes DetailsQnaActivity.onActivityResult fetch the list again. The
                // spinner is not hidden because the screen is closing.
                stopActivity(true);
            } else {
                showAPIError(jObj);
                // After a rejected post, the button is enabled again so the user can retry with
                // the same text.
                showHideProgress(false);
            }
        } else {
            // An unparseable reply only re-enables the button and shows no message.
            showHideProgress(false);
        }
    }

    private void showAPIError(JSONObject jObj) {
        String error = "";
        try {
            // A missing "error" field falls through to the generic server message.
            error = jObj.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!StringHelper.isNullOrEmpty(error)) {
            showToast(error);
        } else {
            String message = getResources().getString(R.string.serverConnectUnable);
            showToast(message);
        }
    }

    /**
     * Both callers here pass false, so leaving through back or up never reports a post to the list
     * screen.
     */
    private void confirmBeforeExit(final boolean updateQnaActivity)
    {
        final String question = etQuestion.getText().toString().trim();
        // With nothing typed, there is nothing to lose, so the screen closes without asking.
        if(StringHelper.isNullOrEmpty(question)){
            stopActivity(updateQnaActivity);
            return;
        }

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.confirmYES, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
                stopActivity(updateQnaActivity);
            }
        }).setNegativeButton(R.string.confirmCancel, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
                dialog.dismiss();
            }
        }).setMessage(R.string.confirmExit);

        AlertDialog dialog = builder.create();
        dialog.show();
        Button dialogCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        dialogCancel.setTextColor(getResources().getColor(R.color.black_transparent));
        Button dialogOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        dialogOk.setTextColor(ColorHelper.getThemeColor(prefs) != -1 ? ColorHelper.getThemeColor(prefs) : getResources().getColor(R.color.primary));
    }

    private void stopActivity(boolean updateQnaActivity) {
        // Without this call the activity returns the default RESULT_CANCELED. The intent carries
        // no data, so only the code matters to the caller.
        if (updateQnaActivity) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        }

        finish();
    }

    private void showHideProgress(final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE keeps the overlay's layout space while it is hidden.
                flLoading.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
                // The button stays disabled exactly while the overlay is shown.
                btnAsk.setEnabled(isShow ? false : true);
            }
        });
    }


    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setThemeColor() {
        if (prefs == null) {
            prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);
        }
        int color = ColorHelper.getThemeColor(prefs);
        if (color == -1) {
            color = getResources().getColor(R.color.primary);
        }
        if (color != -1) {
            // setBackgroundColor replaces the button's background drawable with a plain color.
            btnAsk.setBackgroundColor(color);
        }
    }
}
