/*
 * Adapts the survey row layout for a RecyclerView and keeps one ViewHolder for each view it
 * creates in the public viewList. onCreateViewHolder inflates the row and caches its sub-views in
 * a ViewHolder, and onBindViewHolder looks up the question at the bound position. setupRadioButton
 * makes the five rating buttons mutually exclusive by hand: checking one unchecks the other four
 * and reports its level, from 1 to 5, to the listener. getCommentText returns the stored
 * commentString.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbenor.app.ixbenor.R;

import datacontract.SurveyItem;
import datacontract.SurveyResultItem;

import java.util.ArrayList;

public class SurveyRecyclerAdapter extends RecyclerView.Adapter<SurveyRecyclerAdapter.ViewHolder> {
    private Context context;

    private ArrayList<SurveyItem> surveyList;
    private OnRadioButtonSelectedListener listener;
    private SurveyResultItem resultItem;
    private String commentString;

    /**
     * An entry is added for each onCreateViewHolder call and is only ever added here. The list
     * therefore holds every holder created, including holders recycled to other positions.
     */
    public ArrayList<ViewHolder> viewList = new ArrayList<>();

    /**
     * These are the same rating button ids as in the list adapter, one per level from poor (1) to
     * excellent (5).
     */
    private static final int POOR_ID = R.id.rdPoor;
    private static final int BAD_ID = R.id.rdBad;
    private static final int AVERAGE_ID = R.id.rdAverage;
    private static final int GOOD_ID = R.id.rdGood;
    private static final int EXCELLENT_ID = R.id.rdExcellent;


    /**
     * level is the rating level from 1 to 5.
     */
    public interface OnRadioButtonSelectedListener {
        public void onRadioButtonSelected(int position, int level);
    }

    /**
     * The listener may be null, in which case rating changes are not reported.
     */
    public SurveyRecyclerAdapter(Context context, final SurveyResultItem surveyResultItem, ArrayList<SurveyItem> data, final OnRadioButtonSelectedListener listener) {
        this.context = context;
        this.resultItem = surveyResultItem;
        this.surveyList = data;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, not the stored one. attachToRoot is false because
        // the RecyclerView adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_evaluation, parent, false);

        final ViewHolder viewHolder = new ViewHolder(v);
        viewList.add(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int pos) {
        SurveyItem item = surveyList.get(pos);
    }

    /**
     * Each button's listener is cleared and then replaced, so a rebound holder reports the new pos
     * and not an earlier one. Unchecking the other buttons fires their listeners with isChecked
     * false, which they ignore, so one click reports exactly one level.
     */
    private void setupRadioButton(final ViewHolder holder, final int pos) {
        holder.rdPoor.setOnCheckedChangeListener(null);
        holder.rdPoor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only a transition to checked reports a level. For example, checking rdGood
                // unchecks the other four and reports (pos, 4).
                if(isChecked)
                {
                    holder.rdExcellent.setChecked(false);
                    holder.rdGood.setChecked(false);
                    holder.rdAverage.setChecked(false);
                    holder.rdBad.setChecked(false);

                    if(listener != null)
                        listener.onRadioButtonSelected(pos, 1);
                }
            }
        });

        holder.rdBad.setOnCheckedChangeListener(null);
        holder.rdBad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                    holder.rdExcellent.setChecked(false);
                    holder.rdGood.setChecked(false);
                    holder.rdAverage.setChecked(false);
                    holder.rdPoor.setChecked(false);

                    if(listener != null)
                        listener.onRadioButtonSelected(pos, 2);
                }
            }
        });

        holder.rdAverage.setOnCheckedChangeListener(null);
        holder.rdAverage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                    holder.rdExcellent.setChecked(false);
                    holder.rdGood.setChecked(false);
                    holder.rdPoor.setChecked(false);
                    holder.rdBad.setChecked(false);

                    if(listener != null)
                        listener.onRadioButtonSelected(pos, 3);
                }
            }
        });

        holder.rdGood.setOnCheckedChangeListener(null);
        holder.rdGood.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                    holder.rdExcellent.setChecked(false);
                    holder.rdPoor.setChecked(false);
                    holder.rdAverage.setChecked(false);
                    holder.rdBad.setChecked(false);

                    if(listener != null)
                        listener.onRadioButtonSelected(pos, 4);
                }
            }
        });

        holder.rdExcellent.setOnCheckedChangeListener(null);
        holder.rdExcellent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                    holder.rdPoor.setChecked(false);
                    holder.rdGood.setChecked(false);
                    holder.rdAverage.setChecked(false);
                    holder.rdBad.setChecked(false);

                    if(listener != null)
                        listener.onRadioButtonSelected(pos, 5);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Unlike getCount in the list adapter, this assumes surveyList is non-null.
        return surveyList.size();
    }

    /**
     * Looks up each sub-view once, when the holder is created. The rating buttons are looked up
     * individually so that setupRadioButton can toggle them directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final LinearLayout llRating;
        public final TextView tvNumber;
        public final TextView tvQuestion;
        public final RadioGroup rgAnswer;

        public final LinearLayout llComment;
        public final TextView tvNumberComment;
        public final TextView tvQuestionComment;
        public final EditText txtComment;

        public final RadioButton rdPoor;
        public final RadioButton rdBad;
        public final RadioButton rdAverage;
        public final RadioButton rdGood;
        public final RadioButton rdExcellent;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            llRating = view.findViewById(R.id.llRating);
            tvNumber = view.findViewById(R.id.tvNumber);
            tvQuestion = view.findViewById(R.id.tvQuestion);
            rgAnswer = view.findViewById(R.id.rgAnswer);

            llComment = view.findViewById(R.id.llComment);
            tvNumberComment = view.findViewById(R.id.tvNumberComment);
            tvQuestionComment = view.findViewById(R.id.tvQuestionComment);
            txtComment = view.findViewById(R.id.txtComment);

            rdPoor = view.findViewById(R.id.rdPoor);
            rdBad = view.findViewById(R.id.rdBad);
            rdAverage = view.findViewById(R.id.rdAverage);
            rdGood = view.findViewById(R.id.rdGood);
            rdExcellent = view.findViewById(R.id.rdExcellent);
        }
    }

    /**
     * Returns commentString as stored, which is null unless it has been assigned.
     */
    public String getCommentText() {
        return commentString;
    }
}
