/*
 * Lists audience questions with their vote count, author, timestamp and text, and lets a logged-in
 * user upvote each question once. The ids of upvoted questions are kept in preferences for the
 * current conference. isValidate reads them both to colour the arrow and to block a repeat vote.
 * Tapping a row opens the question detail activity for a result. Tapping the upvote area goes
 * through upVote to upVoteCall, which posts the vote in the background and, on a non-empty reply,
 * raises the local count, redraws that row and saves the id.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixbenor.app.ixbenor.DetailsQnaDetailActivity;
import com.ixbenor.app.ixbenor.R;

import datacontract.QnAItem;
import datacontract.VoteQuestionItem;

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

public class QnARecyclerAdapter extends RecyclerView.Adapter<QnARecyclerAdapter.ViewHolder> {

    private SharedPreferences prefs;
    private Context context;
    private ArrayList<QnAItem> qnaList;

    public QnARecyclerAdapter(SharedPreferences prefs, Context context, ArrayList<QnAItem> qnaList) {
        this.prefs = prefs;
        this.context = context;
        this.qnaList = qnaList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_qna, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final QnAItem item = qnaList.get(position);
        if (item != null) {
            // Joining with an empty string turns the count into text. An int passed alone to
            // setText would be taken as a string resource id.
            holder.tvVotes.setText("" + item.votes);
            holder.tvTimestamp.setText(item.timestamp);
            holder.tvUserName.setText(item.userName);
            holder.tvQuestion.setText(item.question);

            // The question is invalid once its id is in the saved upvote list, so only questions
            // this user already upvoted get the theme colour on the arrow. Any other question
            // clears it, since a recycled row may still show the colour of an earlier one.
            if (!isValidate(item.questionId)) {
                holder.vArrow.setBackgroundColor(getThemeColor());
            } else {
                holder.vArrow.setBackground(null);
            }

            holder.llQna.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailsQnaDetailActivity.class);
                    // The context must be an Activity or this cast throws. The result returns to
                    // that activity's onActivityResult with request code IXBENOR_UPDATE_QNA.
                    intent.putExtra("IxbeNor_QUESTION_ITEM", item);
                    ((Activity) context).startActivityForResult(intent, SharedResources.IXBENOR_UPDATE_QNA);
                }
            });

            holder.llUpVote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time and later handed to notifyItemChanged
                    // when the vote reply arrives.
                    upVote(item, true, position);
                }
            });
        }
    }

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getItemCount() {
        return qnaList.size();
    }

    /**
     * ColorHelper returns -1 when no theme colour is saved. In that case the app's primary colour
     * resource is used.
     */
    private int getThemeColor() {
        int color = ColorHelper.getThemeColor(prefs);
        if (color == -1) {
            color = context.getResources().getColor(R.color.primary);
        }
        return color;
    }

    //region Voting
    private void upVote(QnAItem item, boolean upVote, int position) {
        // A vote needs a logged-in user, meaning the current conference has a user with a
        // non-empty session, or a toast asks the user to log in. After that the question must have
        // a non-empty id and must not be upvoted yet. Otherwise the tap does nothing and shows
        // nothing.
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user == null ||
                StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.session)) {
            showToast("Please Login to Upvote.");
        } else {
            if (item != null && !StringHelper.isNullOrEmpty(item.questionId) &&
                    isValidate(item.questionId))
                upVoteCall(item, upVote, position);
        }
    }

    /**
     * Returns true when the id is not in the saved upvote list or no list is saved. Ids match
     * case-insensitively, so with "ABC" saved, "abc" returns false.
     */
    private boolean isValidate(String qnaId) {
        boolean isValid = true;

        //region Upvote check from Saved
        if (ConferencesHelper.getUpvoteQuestion(prefs, SharedResources.currentConferenceIndex) != null) {
            for (String upvotedId : ConferencesHelper.getUpvoteQuestion(prefs, SharedResources.currentConferenceIndex)) {
                if (upvotedId.toLowerCase().equals(qnaId.toLowerCase())) {
                    isValid = false;
                    break;
                }
            }
        }
        //endregion

        return isValid;
    }

    public void upVoteCall(final QnAItem qnaItem, boolean upVote, final int position) {

        // The session, the question id and network connectivity are checked again here. If any of
        // them fails, nothing is sent and the user gets no message.
        final String session = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.session;
        if (!StringHelper.isNullOrEmpty(session)
                && !StringHelper.isNullOrEmpty(qnaItem.questionId)
                && ConnectionHelper.isConnected(context.getApplicationContext())) {

            VoteQuestionItem voteItem = new VoteQuestionItem();
            voteItem.questionId = qnaItem.questionId;
            voteItem.upVote = upVote;
            Type type = new TypeToken<VoteQuestionItem>() {
            }.getType();
            // Gson serialises the vote as JSON, which becomes the POST body sent to the
            // conference's API base plus the VoteQuestion path, with the session passed in the
            // query string.
            String jsonString = new Gson().toJson(voteItem, type);

            ClientPostAsync async = new ClientPostAsync(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.api +
                    "LiveSessions.svc/VoteQuestion/?s=" + session,
                    new ClientPostAsync.OnPostCompleteListener() {
                        @Override
                        public void onPostCompleted(String result) {
                            // Any non-empty reply counts as success, and its content is not
                            // parsed. The count and the saved id change only then, so a failed or
                            // empty reply leaves the question open for another vote.
                            if (!StringHelper.isNullOrEmpty(result)) {
                                qnaItem.votes++;
                                notifyItemChanged(position);

                                // remember the upvoted question
                                ConferencesHelper.addUpvoteQuestion(prefs, SharedResources.currentConferenceIndex, qnaItem.questionId);
                            }
                        }
                    });
            // Runs on AsyncTask's thread pool, so the post can run alongside other tasks instead
            // of waiting behind them on the default serial executor.
            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonString);
        }
    }

    private void deserializeVoting(String jsonString) {
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jObject != null) {
            try {
                jObject.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    //endregion

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final LinearLayout llQna;
        public final LinearLayout llUpVote;
        public final TextView tvVotes;
        public final TextView tvUserName;
        public final TextView tvTimestamp;
        public final TextView tvQuestion;
        public final ImageView imgVote;
        public final View vArrow;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            llQna = view.findViewById(R.id.llQna);
            llUpVote = view.findViewById(R.id.llUpVote);
            vArrow = view.findViewById(R.id.vArrow);
            tvVotes = view.findViewById(R.id.tvVotes);
            tvUserName = view.findViewById(R.id.tvUserName);
            tvTimestamp = view.findViewById(R.id.tvTimestamp);
            tvQuestion = view.findViewById(R.id.tvQuestion);
            imgVote = view.findViewById(R.id.imgVote);
        }
    }
}
