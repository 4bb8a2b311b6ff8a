/*
 * Shows one poll question with its answer options and posts the checked answers to the
 * conference's live-session API. newInstance stores the PollingItem as a Parcelable argument.
 * onCreateView shows its question and options through PollingOptionsRecyclerAdapter and wires the
 * submit button. On submit, btnSubmitClicked checks that at least one option is checked, collects
 * the checked answer ids and calls postOptions. postOptions serializes them with Gson and sends
 * them through ClientPostAsync with the user's session. The reply goes to deserializeOptions,
 * which saves the answers locally on success or shows a toast with the server error or a generic
 * message.
 */
package com.ixbenor.app.ixbenor.fragments;

import adapter.PollingOptionsRecyclerAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixbenor.app.ixbenor.R;

import datacontract.PollingItem;
import datacontract.PollingOptionsItem;
import datacontract.PostPollingItem;

import helper.ClientPostAsync;
import helper.ColorHelper;
import helper.ConferencesHelper;
import helper.ConnectionHelper;
import helper.SharedResources;
import helper.StringHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PollingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PollingFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the PollingItem.
     */
    private static final String POLLING_PARAM_1 = "POLLING_PARAM_1";

    /**
     * Restored in onCreate; its answersList is what the adapter shows and what submit scans for
     * checked options.
     */
    private PollingItem pollingItem;

    private RecyclerView rvOptions;

    /**
     * Loaded in onCreate when arguments exist, or lazily by setThemeColor otherwise.
     */
    private SharedPreferences prefs;

    private TextView tvPolling;

    private Button btnSubmit;

    public PollingFragment() {
        // Required empty public constructor
    }

    public static PollingFragment newInstance(PollingItem pollingItem, int position) {
        PollingFragment fragment = new PollingFragment();
        Bundle args = new Bundle();
        args.putParcelable(POLLING_PARAM_1, pollingItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            pollingItem = getArguments().getParcelable(POLLING_PARAM_1);
            prefs = getActivity().getSharedPreferences("IXBENOR_GAINSECURE", Context.MODE_PRIVATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_polling, container, false);

        rvOptions = view.findViewById(R.id.rvPollingOptions);
        tvPolling = view.findViewById(R.id.tvPolling);
        btnSubmit = view.findViewById(R.id.btnSubmit);

        // Without a poll item the question, options and submit click handler are all left unset,
        // but the theme color still applies.
        if(pollingItem != null) {
            tvPolling.setText(pollingItem.question);
            if (pollingItem.answersList != null && pollingItem.answersList.size() > 0) {
                rvOptions.setLayoutManager(new LinearLayoutManager(rvOptions.getContext()));
                // The adapter receives the same PollingItem instance whose answers
                // btnSubmitClicked later scans.
                rvOptions.setAdapter(new PollingOptionsRecyclerAdapter(prefs, getContext(), pollingItem));
                rvOptions.setHasFixedSize(true);
                // The option list does not scroll on its own, leaving scrolling to an enclosing
                // container.
                rvOptions.setNestedScrollingEnabled(false);
                rvOptions.invalidate();
            }

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnSubmitClicked();
                }
            });
        }

        // Runs after btnSubmit is found above, since setThemeColor colors that button.
        setThemeColor();

        return view;
    }

    private void showToast(String msg) {
        // A post's reply can arrive after the fragment has left its activity; then nothing is shown.
        if (isAdded())
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    private void setThemeColor() {
        // Needed when the fragment had no arguments, because onCreate then skipped loading prefs.
        if(prefs == null)
            prefs = getActivity().getSharedPreferences("IXBENOR_GAINSECURE", Context.MODE_PRIVATE);

        // -1 means no theme color is set
        int color = ColorHelper.getThemeColor(prefs);
        if (color == -1)
            color = getResources().getColor(R.color.primary);

        if (color != -1)
            btnSubmit.setBackgroundColor(color);
    }

    /**
     * Nothing is posted and no message shown unless isValidate passes.
     */
    private void btnSubmitClicked() {
        if(isValidate()) {
            ArrayList<String> answerIdList = new ArrayList<>();
            // Keeps list order: with options A, B, C and A and C checked, the list is [A.answerId,
            // C.answerId].
            for (PollingOptionsItem pItem : pollingItem.answersList) {
                if(pItem.getIsChecked()){
                    answerIdList.add(pItem.answerId);
                }
            }
            postOptions(answerIdList);
        }
    }

    /**
     * True as soon as one option is checked; a missing or empty answer list gives false.
     */
    private boolean isValidate() {
        boolean isValid = false;
        if (pollingItem != null && pollingItem.answersList != null && pollingItem.answersList.size() > 0)
        {
            for (PollingOptionsItem pItem : pollingItem.answersList) {
                if(pItem.getIsChecked()){
                    isValid = true;
                    break;
                }
            }
        }
        return isValid;
    }

    private void postOptions(final ArrayList<String> answerIdList) {
        // Offline devices get a toast instead of a request.
        if(ConnectionHelper.isConnected(getActivity().getApplicationContext())) {
            final PostPollingItem pollingAnswers = new PostPollingItem();
            pollingAnswers.questionId = pollingItem.questionId;
            pollingAnswers.answerId = answerIdList;

            // A poll with no questionId, or a user with no session, makes submit do nothing and
            // show no message.
            if (pollingAnswers.questionId != null && pollingAnswers.answerId != null) {
                if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user != null &&
                        !StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.session)) {
                    Type type = new TypeToken<PostPollingItem>() {
                    }.getType();
                    // The body is the JSON of PostPollingItem, holding questionId and the list of
                    // answer ids.
                    String pollingAnswersJson = new Gson().toJson(pollingAnswers, type);

                    // The endpoint is the conference's API base plus the polling path, with the
                    // session appended as the s query parameter; THREAD_POOL_EXECUTOR lets this
                    // post run alongside other AsyncTasks instead of waiting behind them on the
                    // serial default.
                    new ClientPostAsync(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.api + "LiveSessions.svc/Polling/?s=" + ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.session, new ClientPostAsync.OnPostCompleteListener() {
                        @Override
                        public void onPostCompleted(String result) {
                            // An empty or null reply is treated as a connection failure.
                            if (!StringHelper.isNullOrEmpty(result))
                                deserializeOptions(result, pollingAnswers);
                            else
                                showToast("Unable to connect to the server at this moment.");
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pollingAnswersJson);
                }
            }
        }
        else
        {
            showToast(getResources().getString(R.string.offline));
        }
    }

    /**
     * Answers are stored locally only after the server reports success: true. A response that is
     * not JSON is treated as a connection failure.
     */
    private void deserializeOptions(String result, PostPollingItem pollingAnswers) {
        // Test whether json is parsable
        JSONObject json = null;
        // A reply that is not a JSON object leaves json null and leads to the generic connection
        // message.
        try {
            json = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json != null) {
            // If json can be parsable, test whether it has error.
            boolean success = false;
            try {
                // A missing or non-boolean "success" throws here, leaving success false so the
                // reply is handled as an error.
                success = json.getBoolean("success");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (success)
            {
                showToast("Thank you for your participation.");
                // Answers are saved under the current conference index, e.g. after the reply
                // {"success":true}.
                ConferencesHelper.addPollingAnswers(prefs, SharedResources.currentConferenceIndex,  pollingAnswers);
            }
            else // Show error
                showAPIError(json);
        }
        else
            showToast("Unable to connect to the server at this moment.");
    }

    /**
     * Shows the reply's "error" text, e.g. {"success":false,"error":"Closed"} shows "Closed"; a
     * missing key leaves the message empty and falls back to the string resource.
     */
    private void showAPIError(JSONObject json) {
        String errorMessage = "";
        // try to parse error message from json object
        try {
            errorMessage = json.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!StringHelper.isNullOrEmpty(errorMessage))
        // show error message parsed from json
            showToast(errorMessage);
        else if (isAdded())
        // If error message not parsed from json, show the hardcode one (its text needs the activity)
            showToast(getResources().getString(R.string.serverConnectUnable));
    }
}
