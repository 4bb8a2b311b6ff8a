/*
 * Renders the answer options of one poll question as rows, each showing the option text with a
 * checkbox when the question allows several answers and a radio button otherwise. Before the first
 * tap, each bind marks an option checked if the answers saved in preferences for the current
 * conference list its id under this question. After any tap, only the checked flags held on the
 * option items count. Taps on the row, checkbox or radio button all go through selectOption, which
 * updates those flags on the shared PollingItem and redraws the list.
 */
package adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbenor.app.ixbenor.R;

import datacontract.PollingItem;
import datacontract.PollingOptionsItem;
import datacontract.PostPollingItem;

import helper.ConferencesHelper;
import helper.SharedResources;

public class PollingOptionsRecyclerAdapter extends RecyclerView.Adapter<PollingOptionsRecyclerAdapter.ViewHolder> {

    private SharedPreferences prefs;
    private Context context;
    private PollingItem pollingItem;
    /**
     * Starts true so early binds restore saved answers. selectOption sets it false and nothing
     * here sets it back, so after the first tap a saved answer can no longer re-check an option
     * the user has cleared.
     */
    private boolean applySavedAnswers = true;

    public PollingOptionsRecyclerAdapter(SharedPreferences prefs, Context context, PollingItem pollingItem) {
        this.context = context;
        this.prefs = prefs;
        this.pollingItem = pollingItem;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_polling_option, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The checked state lives on the option item itself, not on the row, so it survives row
        // recycling and scrolling.
        final PollingOptionsItem item = pollingItem.answersList.get(position);
        holder.tvOption.setText(item.answer);

        //region Saved answers check
        if (applySavedAnswers && ConferencesHelper.getPollingAnswers(prefs, SharedResources.currentConferenceIndex) != null) {
            // Question and answer ids are compared case-insensitively, and saved answers can only
            // set an option checked, never clear it. For example, with a saved entry for question
            // "Q1" holding answerId ["A2"], binding option "a2" of question "q1" checks it, and
            // the labelled break leaves both loops at once. Saved entries whose answerId is null
            // are passed over and the search goes on.
            outer:
            for (PostPollingItem postPollingItem : ConferencesHelper.getPollingAnswers(prefs, SharedResources.currentConferenceIndex)) {
                if (postPollingItem.questionId.toLowerCase().equals(pollingItem.questionId.toLowerCase())) {
                    if (postPollingItem.answerId != null) {
                        for (String id : postPollingItem.answerId) {
                            if (id.toLowerCase().equals(item.answerId.toLowerCase())) {
                                item.setIsChecked(true);
                                break outer;
                            }
                        }
                        // only the first saved entry for this question is considered
                        break outer;
                    }
                }
            }
        }
        //endregion

        if (pollingItem.isMultiple) {
            // Only the control for this question type is made visible here. The other keeps the
            // visibility it has from the inflated layout. Checked options get black text and
            // unchecked ones mid gray.
            holder.cbPolling.setVisibility(View.VISIBLE);
            if (item.getIsChecked()) {
                holder.cbPolling.setChecked(true);
                holder.tvOption.setTextColor(context.getResources().getColor(R.color.black));
            } else {
                holder.cbPolling.setChecked(false);
                holder.tvOption.setTextColor(context.getResources().getColor(R.color.midgray));
            }
        } else {
            holder.rbPolling.setVisibility(View.VISIBLE);
            if (item.getIsChecked()) {
                holder.rbPolling.setChecked(true);
                holder.tvOption.setTextColor(context.getResources().getColor(R.color.black));
            } else {
                holder.rbPolling.setChecked(false);
                holder.tvOption.setTextColor(context.getResources().getColor(R.color.midgray));
            }
        }

        // All three listeners are replaced on every bind with ones holding this row's item, so a
        // reused row never acts on the option it showed before.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(item);
            }
        });
        holder.cbPolling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(item);
            }
        });
        holder.rbPolling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(item);
            }
        });
    }

    /**
     * A multiple-answer question toggles the tapped option. A single-answer question clears every
     * option and then checks the tapped one, for example A checked and B tapped gives A unchecked
     * and B checked. Tapping the option that is already checked changes nothing, so taps cannot
     * leave a single-answer question empty.
     */
    private void selectOption(PollingOptionsItem item) {
        if (pollingItem.isMultiple) {
            if (item.getIsChecked()) {
                item.setIsChecked(false);
            } else {
                item.setIsChecked(true);
            }
        } else {
            if (!item.getIsChecked()) {
                for (PollingOptionsItem optionsItem : pollingItem.answersList) {
                    optionsItem.setIsChecked(false);
                }
                item.setIsChecked(true);
            }
        }

        applySavedAnswers = false;

        // The whole list is redrawn because a single-answer tap also unchecks options shown in
        // other rows.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pollingItem.answersList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final TextView tvOption;
        private final RadioButton rbPolling;
        private final CheckBox cbPolling;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            tvOption = view.findViewById(R.id.tvOption);
            rbPolling = view.findViewById(R.id.rbPolling);
            cbPolling = view.findViewById(R.id.cbPolling);
        }
    }
}
