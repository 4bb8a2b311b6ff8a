/*
 * Renders one survey row per question in a ListView, showing one of four sections of a shared row
 * layout according to the question's type: a 1–5 rating radio group, a single-choice button, a
 * free-text comment field, or a multi-answer button. Saved answers are read from the result item's
 * evaluationList at the same position as the question, so both lists must line up index for index.
 * User actions go to the three listeners along with the row position. A clicked choice button is
 * remembered so that a later setAnswerText call can label it. The comment field that last gained
 * focus is shared across rows, so rating and button clicks can clear its focus first and let its
 * focus-loss handler save the text.
 */
package adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixbenor.app.ixbenor.R;

import datacontract.AnswerItem;
import datacontract.SurveyAnswerItem;
import datacontract.SurveyItem;
import datacontract.SurveyResultItem;

import helper.StringHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class SurveyListViewAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The comment field that most recently gained focus, set by that field's focus listener.
     * Rating clicks, choice clicks, the Done action and unfocusView clear its focus but keep the
     * reference.
     */
    private EditText focusedComment;
    /**
     * The time focusedComment gained focus. A focus loss within 1500 ms of this is ignored.
     */
    private Calendar focusGainedTime;

    private ArrayList<SurveyItem> surveyList;
    private OnRadioButtonSelectedListener listener;
    private OnEditTextUnfocusedListener txtListener;
    private OnMultiChoiceSelectedListener choiceListener;
    private SurveyResultItem resultItem;
    /**
     * The single- or multi-answer button that was last clicked. setAnswerText writes onto it, so
     * the host should call setAnswerText only after the matching choice callback.
     */
    private Button selectedButton;

    /**
     * The rating button ids are copied into constants so that they can serve as case labels in the
     * checked-change switch, which maps them to levels 1 (poor) through 5 (excellent).
     */
    private static final int POOR_ID = R.id.rdPoor;
    private static final int BAD_ID = R.id.rdBad;
    private static final int AVERAGE_ID = R.id.rdAverage;
    private static final int GOOD_ID = R.id.rdGood;
    private static final int EXCELLENT_ID = R.id.rdExcellent;


    /**
     * Receives the row position and a level from 1 to 5, or -1 when the checked id matches none of
     * the five rating buttons.
     */
    public interface OnRadioButtonSelectedListener {
        public void onRadioButtonSelected(int position, int level);
    }

    /**
     * Receives the row position and the trimmed comment text, but only when the field loses focus
     * more than 1500 ms after gaining it.
     */
    public interface OnEditTextUnfocusedListener {
        public void onEditTextUnfocused(int position, String text);
    }

    /**
     * onMultiChoiceSelected is fired by single-choice rows (type 1) and onMultiAnswerSelected by
     * multi-answer rows (type 3), each with the row position.
     */
    public interface OnMultiChoiceSelectedListener {
        public void onMultiChoiceSelected(int position);
        public void onMultiAnswerSelected(int position);
    }

    /**
     * The evaluationList of surveyResultItem is indexed by the same positions as data. Any
     * listener may be null, and events of that kind are then dropped.
     */
    public SurveyListViewAdapter(Context context, SurveyResultItem surveyResultItem, ArrayList<SurveyItem> data, OnRadioButtonSelectedListener listener, OnEditTextUnfocusedListener txtListener, OnMultiChoiceSelectedListener choiceListener) {
        this.context = context;
        this.resultItem = surveyResultItem;
        this.surveyList = data;
        this.listener = listener;
        this.txtListener = txtListener;
        this.choiceListener = choiceListener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A conference without a survey list shows no rows.
        return surveyList != null ? surveyList.size() : 0;
    }

    @Override
    public Object getItem(int pos) {
        // Returns the SurveyItem itself; pos is the same index that getView uses for the
        // evaluation list.
        return surveyList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The row id is simply the position, so an id matches the same question only while the
        // list is unchanged.
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        // Every call inflates a new row instead of reusing convertView, so the listeners attached
        // below belong only to this row.
        final View v = inflater.inflate(R.layout.template_evaluation, parent, false);

        LinearLayout llRating = v.findViewById(R.id.llRating);
        TextView tvNumber = v.findViewById(R.id.tvNumber);
        TextView tvQuestion = v.findViewById(R.id.tvQuestion);
        final RadioGroup rgAnswer = v.findViewById(R.id.rgAnswer);

        LinearLayout llComment = v.findViewById(R.id.llComment);
        TextView tvNumberComment = v.findViewById(R.id.tvNumberComment);
        TextView tvQuestionComment = v.findViewById(R.id.tvQuestionComment);
        final EditText txtComment = v.findViewById(R.id.txtComment);

        LinearLayout llMultiChoice = v.findViewById(R.id.llMultiChoice);
        TextView tvNumberMultiChoice = v.findViewById(R.id.tvNumberMultiChoice);
        TextView tvQuestionMultiChoice = v.findViewById(R.id.tvQuestionMultiChoice);
        final Button btnAnswer = v.findViewById(R.id.btnAnswer);

        LinearLayout llMultiAnswer = v.findViewById(R.id.llMultiAnswer);
        TextView tvNumberMultiAnswer = v.findViewById(R.id.tvNumberMultiAnswer);
        TextView tvQuestionMultiAnswer = v.findViewById(R.id.tvQuestionMultiAnswer);
        final Button btnMultiAnswer = v.findViewById(R.id.btnMultiAnswer);

        // item and answerItem share pos. answerItem is changed below when its stored answers no
        // longer match the question's options, and again by the comment focus listener.
        SurveyItem item = surveyList.get(pos);
        final AnswerItem answerItem = resultItem.evaluationList.get(pos);

        // Type 0 is a rating, 1 a single choice, 2 a comment and 3 a multi answer. Any other type
        // keeps the layout's default visibilities and attaches no listeners.
        switch (item.type)
        {
            case 0:
            {
                llRating.setVisibility(View.VISIBLE);
                llComment.setVisibility(View.GONE);
                llMultiChoice.setVisibility(View.GONE);
                llMultiAnswer.setVisibility(View.GONE);

                tvQuestion.setText(item.question);
                tvNumber.setText(String.valueOf(pos + 1));

                // A rating of 0 or less means unanswered and leaves all buttons unchecked. A value
                // above 5 also checks none.
                if(answerItem.rating > 0)
                {
                    switch (answerItem.rating)
                    {
                        case 1:
                            rgAnswer.check(R.id.rdPoor);
                            break;
                        case 2:
                            rgAnswer.check(R.id.rdBad);
                            break;
                        case 3:
                            rgAnswer.check(R.id.rdAverage);
                            break;
                        case 4:
                            rgAnswer.check(R.id.rdGood);
                            break;
                        case 5:
                            rgAnswer.check(R.id.rdExcellent);
                            break;
                    }

                }

                // The listener is attached after the saved rating is restored, so the check()
                // calls above do not report a selection.
                rgAnswer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        int level = -1;
                        switch (checkedId)
                        {
                            case POOR_ID:
                                level = 1;
                                break;
                            case BAD_ID:
                                level = 2;
                                break;
                            case AVERAGE_ID:
                                level = 3;
                                break;
                            case GOOD_ID:
                                level = 4;
                                break;
                            case EXCELLENT_ID:
                                level = 5;
                                break;
                        }

                        // Clearing the comment's focus first lets its focus-loss handler store the
                        // text before the rating is reported.
                        if(focusedComment != null)
                            focusedComment.clearFocus();

                        //move focus away from the comment field
                        btnAnswer.requestFocus();

                        if(listener != null)
                            listener.onRadioButtonSelected(pos, level);
                    }
                });
                break;
            }

            case 1:
            {
                llRating.setVisibility(View.GONE);
                llComment.setVisibility(View.GONE);
                llMultiChoice.setVisibility(View.VISIBLE);
                llMultiAnswer.setVisibility(View.GONE);

                tvNumberMultiChoice.setText(String.valueOf(pos+1));
                tvQuestionMultiChoice.setText(item.question);

                // Looks up the stored answerId among the question's options and shows that
                // option's text in dark gray. For example, stored id a2 with options a1 and a2
                // shows a2's answer. If no option matches, the stored id is cleared so the row
                // counts as unanswered.
                if(!StringHelper.isNullOrEmpty(answerItem.answerId))
                {
                    boolean isFound = false;

                    for(int i=0; i<item.answerList.size(); i++) {
                        if (item.answerList.get(i).id.equals(answerItem.answerId)) {
                            btnAnswer.setText(item.answerList.get(i).answer);
                            btnAnswer.setTextColor(ContextCompat.getColor(context, R.color.darkfontgray));
                            isFound = true;
                            break;
                        }
                    }

                    if(!isFound)
                        answerItem.answerId = null;
                }

                btnAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(focusedComment != null)
                            focusedComment.clearFocus();

                        // Remembers the clicked button so that setAnswerText can label it once the
                        // host has collected the choice.
                        selectedButton = (Button)view;

                        if(choiceListener != null)
                            choiceListener.onMultiChoiceSelected(pos);
                    }
                });
                break;
            }

            case 2:
            {
                llRating.setVisibility(View.GONE);
                llComment.setVisibility(View.VISIBLE);
                llMultiChoice.setVisibility(View.GONE);
                llMultiAnswer.setVisibility(View.GONE);

                tvQuestionComment.setText(item.question);
                tvNumberComment.setText(String.valueOf(pos + 1));
                // Tags the field with the question id.
                txtComment.setTag(item.id);

                if(!StringHelper.isNullOrEmpty(answerItem.answerText))
                    txtComment.setText(answerItem.answerText);

                // Done clears the focused comment's focus, which leads to the save path. Returning
                // false leaves the action to the default handling as well.
                txtComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        if(actionId == EditorInfo.IME_ACTION_DONE)
                        {
                            if(focusedComment != null)
                                focusedComment.clearFocus();
                        }

                        return false;
                    }
                });

                txtComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if(hasFocus)
                        {
                            focusedComment = (EditText)view;
                            focusGainedTime = Calendar.getInstance();
                        }
                        else
                        {
                            Calendar now = Calendar.getInstance();

                            // A focus loss within 1500 ms of gaining focus is ignored. For
                            // example, gaining focus at 10000 ms and losing it at 11000 ms gives
                            // 1000, so the text is neither saved nor reported and the keyboard
                            // stays up. The text is read from focusedComment, the field recorded
                            // on focus gain.
                            if(now.getTimeInMillis() - focusGainedTime.getTimeInMillis() > 1500)
                            {
                                //dismiss keyboard
                                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(focusedComment.getWindowToken(), 0);

                                // Writes the trimmed text into this row's answer item before
                                // notifying, so the text comes back if the row is built again.
                                answerItem.answerText = focusedComment.getText().toString().trim();
                                if(txtListener != null)
                                    txtListener.onEditTextUnfocused(pos, focusedComment.getText().toString().trim());
                            }
                        }
                    }
                });
                break;
            }

            case 3:
            {
                llRating.setVisibility(View.GONE);
                llComment.setVisibility(View.GONE);
                llMultiChoice.setVisibility(View.GONE);
                llMultiAnswer.setVisibility(View.VISIBLE);

                tvNumberMultiAnswer.setText(String.valueOf(pos+1));
                tvQuestionMultiAnswer.setText(item.question);

                // Builds a bulleted list with one line per stored id, in stored order. For
                // example, ids x then y give "• X", a newline, then "• Y".
                if(answerItem.multiAnswerList != null && answerItem.multiAnswerList.size() > 0)
                {
                    String selectedAnswer = "";
                    for(String id : answerItem.multiAnswerList)
                    {
                        boolean isFound = false;

                        for(SurveyAnswerItem surveyAnswerItem : item.answerList)
                        {
                            if(surveyAnswerItem.id.equals(id))
                            {
                                isFound = true;

                                if(StringHelper.isNullOrEmpty(selectedAnswer))
                                    selectedAnswer = "\u2022 " + surveyAnswerItem.answer;
                                else
                                {
                                    selectedAnswer += "\n\u2022 " + surveyAnswerItem.answer;
                                }

                                break;
                            }
                        }

                        // The first id with no matching option drops the whole stored selection
                        // and the answers collected for the button, and stops the scan.
                        if(!isFound)
                        {
                            answerItem.multiAnswerList = null;
                            selectedAnswer = "";
                            break;
                        }
                    }

                    // The button keeps its layout text when nothing was selected or the selection
                    // was dropped.
                    if(!StringHelper.isNullOrEmpty(selectedAnswer))
                    {
                        btnMultiAnswer.setText(selectedAnswer);
                        btnMultiAnswer.setTextColor(ContextCompat.getColor(context, R.color.darkfontgray));
                    }
                }

                btnMultiAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(focusedComment != null)
                            focusedComment.clearFocus();

                        selectedButton = (Button)view;

                        if(choiceListener != null)
                            choiceListener.onMultiAnswerSelected(pos);
                    }
                });
                break;
            }
        }

        return v;
    }

    /**
     * Lets the host force the current comment field to lose focus. That also saves the text when
     * more than 1500 ms have passed since the field gained focus.
     */
    public void unfocusView() {
        if(focusedComment != null)
            focusedComment.clearFocus();
    }

    /**
     * Labels the last clicked choice button with the text in dark gray, and does nothing before
     * any button has been clicked. Only the view changes here; the result item is not updated.
     */
    public void setAnswerText(String text) {
        if(selectedButton != null) {
            selectedButton.setText(text);
            selectedButton.setTextColor(ContextCompat.getColor(context, R.color.darkfontgray));
        }
    }
}
