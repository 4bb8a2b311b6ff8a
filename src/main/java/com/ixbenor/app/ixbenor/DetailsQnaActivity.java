/*
 * Shows the live questions for one session, identified by an activity ID passed in the intent, and
 * keeps the list fresh by polling the server. initialize wires up the views and reads the ID,
 * which starts a background thread that calls getQuestions once a minute. Each download is parsed
 * in deserializeQnA and rendered by setupTabRecyclerView and showHideProgress on the UI thread.
 * The shared qnaList field decides between the list and the empty state. A separate add screen is
 * launched for a result, and a successful post there triggers an immediate refetch.
 */
package com.ixbenor.app.ixbenor;

import adapter.QnARecyclerAdapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.QnAItem;

import helper.ClientDownloadAsync;
import helper.ColorHelper;
import helper.ConferencesHelper;
import helper.ConnectionHelper;
import helper.SharedResources;
import helper.StringHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsQnaActivity extends AppCompatActivity {


    private RecyclerView rvQna;
    private ImageButton btnAddQuestion;
    private LinearLayout llNoQuestions;
    private FrameLayout flLoading;
    /**
     * Replaced by a new list on each fetch that has questions. It is read on the UI thread to
     * choose between the list and the empty state.
     */
    public ArrayList<QnAItem> qnaList;
    private QnARecyclerAdapter rvAdapter;

    /**
     * The polling loop checks this between fetches. Only stopActivity and onDestroy set it.
     */
    private boolean activityStopped = false;
    private Thread pollingThread;
    private String activityId;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_qna);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initialize();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // IXBENOR_UPDATE_QNA matches the request code sent in onBtnAddQuestionClicked. The add screen returns
        // RESULT_OK only after a successful post, so only then is the list fetched again.
        if (requestCode == SharedResources.IXBENOR_UPDATE_QNA) {
            if (resultCode == RESULT_OK) {
                getQuestions();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow goes through stopActivity, like back, so the poller is flagged to stop as
        // well.
        if(id==android.R.id.home) {
            stopActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        // super is not called. stopActivity both finishes the screen and ends the polling loop.
        stopActivity();
    }

    @Override
    protected void onDestroy() {
        // Rotation or the system can destroy the screen without stopActivity, so the polling
        // thread is stopped here too, and woken from its sleep so it lets go of the screen.
        activityStopped = true;
        // The flag has to be set before the interrupt. Catching InterruptedException clears the
        // thread's interrupted status, so the loop exits only because activityStopped is already
        // true.
        if (pollingThread != null) {
            pollingThread.interrupt();
        }
        super.onDestroy();
    }

    private void initialize()
    {
        prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);
        ColorHelper.setThemeColor(prefs, this, false);
        getReferences();
        // getReferences must run before showBtnAsk and setThemeColor, which use btnAddQuestion.
        // getExtras runs last because it starts polling, which touches the views.
        showBtnAsk();
        setThemeColor();
        getExtras();
    }

    private void getReferences() {
        rvQna = findViewById(R.id.rvQna);
        btnAddQuestion = findViewById(R.id.btnAddQuestion);
        llNoQuestions = findViewById(R.id.llNoQuestions);
        flLoading = findViewById(R.id.flLoading);
    }

    private void getExtras() {
        Bundle bundle = getIntent().getExtras();
        // With no extras at all, activityId stays null and polling never starts. The add button
        // then does nothing because of its own ID check.
        if (bundle != null) {
            activityId = bundle.getString("IxbeNor_ACTIVITY_ID", "");
            if (StringHelper.isNullOrEmpty(activityId)) {
                showToast("Unable to get the ID.");
                // Finishing here means no polling thread is ever created for an empty ID.
                finish();
            } else {
                initGetQuestions();
            }
        }
    }

    /**
     * Fetches once at once, then every 60000 ms (60 s). The loop ends when stopActivity or
     * onDestroy sets activityStopped. The flag is checked after each sleep, so after stopActivity
     * the thread can sleep up to 60 s more before it exits; onDestroy also interrupts the sleep.
     */
    private void initGetQuestions() {
        pollingThread = new Thread() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted() && !activityStopped) {
                    try {
                        getQuestions();
                        Thread.sleep(DateUtils.MINUTE_IN_MILLIS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        pollingThread.start();
    }

    private void getQuestions() {
        // When offline, no spinner is shown and the offline toast repeats on every poll, once a
        // minute.
        if (ConnectionHelper.isConnected(getApplicationContext())) {
            showHideProgress(true);
            // Run on Thread
            ClientDownloadAsync downloadAsync = new ClientDownloadAsync(new ClientDownloadAsync.OnDownloadCompleteListener() {
                @Override
                public void onDownloadCompleted(String json) {
                    // An empty reply only hides the spinner, and the current list stays on screen.
                    if (!StringHelper.isNullOrEmpty(json)) {
                        deserializeQnA(json);
                    } else {
                        showHideProgress(false);
                    }
                }
            });

            String url = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.api;
            // For activity ID 42, the conference's base API address gets
            // "LiveSessions.svc/LiveQuestions/?a=42" appended.
            url += "LiveSessions.svc/LiveQuestions/?a=" + activityId;
            downloadAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else {
            String message = getResources().getString(R.string.offline);
            showToast(message);
        }
    }

    private void deserializeQnA(String json) {
        JSONObject jObj = null;
        try {
            // Unparseable text leaves jObj null, so the else branch only hides the spinner and
            // keeps the old list.
            jObj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            boolean success = false;
            String data = null;
            try {
                // A missing or non-boolean "success" leaves success false, which sends the reply
                // to showAPIError.
                success = jObj.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (success) {
                try {
                    data = jObj.getString("questions");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The "questions" value is read as text and handed to Gson. An empty value clears
                // the existing list in place rather than replacing it.
                if (!StringHelper.isNullOrEmpty(data)) {
                    Type questionListType = new TypeToken<ArrayList<QnAItem>>() {
                    }.getType();
                    Gson gson = new Gson();
                    qnaList = gson.fromJson(data, questionListType);
                } else {
                    if (qnaList != null) {
                        qnaList.clear();
                    }
                    String message = getResources().getString(R.string.NoQuestions);
                    showToast(message);
                }
            } else {
                showAPIError(jObj);
            }

            // The RecyclerView must be touched on the UI thread. The download callback may not run
            // there, so the update is posted.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupTabRecyclerView();
                }
            });

            showHideProgress(false);
        } else {
            showHideProgress(false);
        }
    }

    private void setupTabRecyclerView() {
        // Each non-empty fetch builds a fresh layout manager and adapter around the new list,
        // rather than notifying the old adapter.
        if (qnaList != null && qnaList.size() > 0) {
            rvQna.setLayoutManager(new LinearLayoutManager(rvQna.getContext()));
            rvAdapter = new QnARecyclerAdapter(prefs, this, qnaList);
            rvQna.setAdapter(rvAdapter);
            rvQna.invalidate();
        } else {
            // qnaList is null when the server's "questions" value is null.
            if (rvAdapter != null && qnaList != null) {
                qnaList.clear();
                // On the empty-questions path, deserializeQnA already cleared the same list object
                // this adapter holds, so this notify removes the rows.
                rvAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showAPIError(JSONObject jObj) {
        String error = "";
        boolean sessionAvailable = false;
        try {
            // If "error" is missing, the exception skips the next read too, and the generic
            // message is shown. If "error" is present but the session flag is missing, the flag
            // stays false and the screen closes.
            error = jObj.getString("error");
            sessionAvailable = jObj.getBoolean("sessionAvaliable");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!StringHelper.isNullOrEmpty(error)) {
            if (!sessionAvailable) {
                String message = getResources().getString(R.string.no_qna_session);
                showToast(message);
                // A reply saying no session is available ends polling and closes the screen
                // instead of retrying every minute.
                stopActivity();
            } else {
                showToast(error);
            }
        } else {
            String message = getResources().getString(R.string.serverConnectUnable);
            showToast(message);
        }
    }

    private void stopActivity() {
        activityStopped = true;
        finish();
    }

    private void showBtnAsk()
    {
        // Asking is offered only to a user with a non-empty session token. INVISIBLE keeps the
        // button's layout space.
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user != null &&
                !StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.session)) {
            btnAddQuestion.setVisibility(View.VISIBLE);
        } else {
            btnAddQuestion.setVisibility(View.INVISIBLE);
        }
    }

    public void onBtnAddQuestionClicked(View view) {
        if (StringHelper.isNullOrEmpty(activityId)) {
            return;
        }
        Intent intent = new Intent(this, DetailsQnaAddActivity.class);
        intent.putExtra("IxbeNor_ACTIVITY_ID", activityId);
        // The same request code is checked in onActivityResult, so a successful post refreshes
        // this list.
        startActivityForResult(intent, SharedResources.IXBENOR_UPDATE_QNA);
    }

    private void showHideProgress(final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The state is decided from qnaList when the runnable runs, not when it was
                // posted.
                if(qnaList != null && qnaList.size() > 0)
                {
                    llNoQuestions.setVisibility(View.GONE);
                    rvQna.setVisibility(View.VISIBLE);                }
                else{
                    llNoQuestions.setVisibility(View.VISIBLE);
                    rvQna.setVisibility(View.GONE);
                }
                flLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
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
        // -1 is the value getThemeColor uses for no stored color, so the app's primary color is
        // used instead.
        if (color == -1) {
            color = getResources().getColor(R.color.primary);
        }
        if (color != -1) {
            // The button's background drawable must be a GradientDrawable, or this cast throws.
            GradientDrawable btnBackground = (GradientDrawable) btnAddQuestion.getBackground();
            btnBackground.setColor(color);
        }
    }
}
