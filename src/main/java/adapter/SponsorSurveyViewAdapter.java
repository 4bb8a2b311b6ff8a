/*
 * Binds a list of survey questions to rows that each show one of four inputs, chosen by the
 * question's type: 0 is a five-step radio rating, 1 is a single choice shown on a button, 2 is a
 * free-text comment, and 3 is a multi-answer button that lists the picks as bullets. Stored
 * answers are read from resultItem.evaluationList, and some are written back to it. That list must
 * hold one AnswerItem per question, at the same index as surveyList. The choice buttons only
 * report their row index. The caller then shows the picked text through setAnswerText, which
 * writes to the button clicked last. The comment field that last gained focus is shared across
 * rows, so rating changes and button clicks can clear its focus, which runs its save path.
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
import datacontract.SponsorResultItem;
import datacontract.SurveyAnswerItem;
import datacontract.SurveyItem;

import helper.StringHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class SponsorSurveyViewAdapter extends BaseAdapter {

    /**
     * Used to look up the inflater, colours and the input method service.
     */
    private Context context;
    private ArrayList<SurveyItem> surveyList;
    /**
     * Holds the per-question answers. Positions in surveyList index evaluationList directly.
     */
    private SponsorResultItem resultItem;
    private LayoutInflater inflater;
    private OnRadioButtonSelectedListener listener;
    private OnEditTextUnfocusedListener txtListener;
    private OnMultiChoiceSelectedListener choiceListener;
    /**
     * Set when a comment field gains focus, and read when a field loses focus to measure how long
     * it was focused.
     */
    private Calendar focusGainedTime;
    /**
     * Shared by all rows: the comment field that most recently gained focus. It is not reset on
     * blur, so it can point at a field whose row is no longer shown.
     */
    private EditText focusedComment;
    /**
     * The choice button clicked last, which setAnswerText updates. Stays null until a choice or
     * multi-answer button is clicked.
     */
    private Button selectedButton;
    /**
     * Each id maps to a rating in both directions inside getView: poor 1, bad 2, average 3, good
     * 4, excellent 5.
     */
    private static final int EXCELLENT_ID = R.id.rdExcellent;
    private static final int GOOD_ID = R.id.rdGood;
    private static final int AVERAGE_ID = R.id.rdAverage;
    private static final int POOR_ID = R.id.rdPoor;
    private static final int BAD_ID = R.id.rdBad;

    /**
     * Receives the row index and a rating from 1 to 5, or -1 when the checked id is none of the
     * five.
     */
    public interface OnRadioButtonSelectedListener{
        public void onRadioButtonSelected(int index,int rating);
    }

    /**
     * Receives the trimmed text only after the field held focus for more than 1500 ms.
     */
    public interface OnEditTextUnfocusedListener{
        public void onEditTextUnfocused(int index,String text);
    }

    /**
     * Each method receives only the row index. The receiver shows the picker and later reports the
     * choice back through setAnswerText.
     */
    public interface OnMultiChoiceSelectedListener{
        public void onMultiChoiceSelected(int index);
        public void onMultiAnswerSelected(int index);
    }

    public SponsorSurveyViewAdapter(Context context, SponsorResultItem resultItem, ArrayList<SurveyItem> surveyList, OnRadioButtonSelectedListener listener, OnEditTextUnfocusedListener txtListener, OnMultiChoiceSelectedListener choiceListener){
        this.context = context;
        this.resultItem = resultItem;
        this.surveyList = surveyList;
        this.listener = listener;
        this.txtListener = txtListener;
        this.choiceListener = choiceListener;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // The row count comes from surveyList alone, so evaluationList must be at least this long
        // or getView fails at a high position.
        return surveyList.size();
    }

    @Override
    public Object getItem(int position) {
        return surveyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored. Each row therefore
        // starts from the template, and listeners never pile up on a reused view.
        View v = inflater.inflate(R.layout.template_evaluation, parent, false);

        //Rating Type
        LinearLayout ratingLayout = v.findViewById(R.id.llRating);
        TextView tvNumber = v.findViewById(R.id.tvNumber);
        TextView tvQuestion = v.findViewById(R.id.tvQuestion);
        RadioGroup rgAnswer = v.findViewById(R.id.rgAnswer);

        //Comment Type
        LinearLayout commentLayout = v.findViewById(R.id.llComment);
        TextView tvNumberComment = v.findViewById(R.id.tvNumberComment);
        TextView tvQuestionComment = v.findViewById(R.id.tvQuestionComment);
        EditText txtComment = v.findViewById(R.id.txtComment);

        //Multi Choice Type
        LinearLayout multiChoiceLayout = v.findViewById(R.id.llMultiChoice);
        TextView tvNumberMultiChoice = v.findViewById(R.id.tvNumberMultiChoice);
        TextView tvQuestionMultiChoice = v.findViewById(R.id.tvQuestionMultiChoice);
        final Button btnAnswer = v.findViewById(R.id.btnAnswer);

        //Multi Answer Type
        LinearLayout multiAnswerLayout = v.findViewById(R.id.llMultiAnswer);
        TextView tvNumberMultiAnswer = v.findViewById(R.id.tvNumberMultiAnswer);
        TextView tvQuestionMultiAnswer = v.findViewById(R.id.tvQuestionMultiAnswer);
        final Button btnMultiAnswer = v.findViewById(R.id.btnMultiAnswer);

        //current question and its answer
        final SurveyItem item = surveyList.get(position);
        // This relies on evaluationList lining up with surveyList by index.
        final AnswerItem answerItem = resultItem.evaluationList.get(position);

        // A type outside 0 to 3 matches no case. The row keeps the template's visibility and gets
        // no listeners.
        switch(item.type){
            case 0:
                //rating type
                ratingLayout.setVisibility(View.VISIBLE);
                commentLayout.setVisibility(View.GONE);
                multiChoiceLayout.setVisibility(View.GONE);
                multiAnswerLayout.setVisibility(View.GONE);
                tvQuestion.setText(item.question);
                tvNumber.setText(String.valueOf(position + 1));
                // A rating of 0 or below leaves the group unchecked. A value above 5 matches no
                // case and is also shown unchecked.
                if(answerItem.rating > 0){
                    switch(answerItem.rating){
                        case 1:
                            rgAnswer.check(POOR_ID);
                            break;
                        case 2:
                            rgAnswer.check(BAD_ID);
                            break;
                        case 3:
                            rgAnswer.check(AVERAGE_ID);
                            break;
                        case 4:
                            rgAnswer.check(GOOD_ID);
                            break;
                        case 5:
                            rgAnswer.check(EXCELLENT_ID);
                            break;
                    }
                }
                // The listener is attached after the stored rating is checked, so restoring the
                // stored answer does not report it as a new selection.
                rgAnswer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        // For example, checking GOOD_ID gives 4 and checking EXCELLENT_ID gives 5.
                        // Any other id, such as -1 from a cleared group, keeps -1.
                        int ratingValue = -1;
                        switch(checkedId){
                            case POOR_ID:
                                ratingValue = 1;
                                break;
                            case BAD_ID:
                                ratingValue = 2;
                                break;
                            case AVERAGE_ID:
                                ratingValue = 3;
                                break;
                            case GOOD_ID:
                                ratingValue = 4;
                                break;
                            case EXCELLENT_ID:
                                ratingValue = 5;
                                break;
                        }
                        // Clearing the comment focus first runs that field's save path before the
                        // rating is reported.
                        if(focusedComment != null){
                            focusedComment.clearFocus();
                        }
                        btnAnswer.requestFocus();
                        if(listener != null){
                            listener.onRadioButtonSelected(position, ratingValue);
                        }
                    }
                });
                break;
            case 1:
                ratingLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                multiChoiceLayout.setVisibility(View.VISIBLE);
                multiAnswerLayout.setVisibility(View.GONE);
                tvNumberMultiChoice.setText(String.valueOf(position + 1));
                tvQuestionMultiChoice.setText(item.question);

                // A stored answer id is shown only if it is still one of this question's answers.
                // A match puts the answer text on the button in the dark font colour.
                if(!StringHelper.isNullOrEmpty(answerItem.answerId)){
                    boolean isValid = false;
                    for(int x=0; x<item.answerList.size(); x++){
                        if(item.answerList.get(x).id.equals(answerItem.answerId)){
                            isValid = true;
                            btnAnswer.setText(item.answerList.get(x).answer);
                            btnAnswer.setTextColor(ContextCompat.getColor(context, R.color.darkfontgray));
                            break;
                        }
                    }
                    // An id that is no longer offered is removed from the shared answer object, so
                    // it does not stay in resultItem.
                    if(!isValid){
                        answerItem.answerId = null;
                    }
                }

                btnAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(focusedComment != null){
                            focusedComment.clearFocus();
                        }
                        // Recorded so the caller's later setAnswerText call writes to this row's
                        // button.
                        selectedButton = (Button) view;
                        if(choiceListener != null){
                            choiceListener.onMultiChoiceSelected(position);
                        }
                    }
                });
                break;
            case 2:
                ratingLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.VISIBLE);
                multiChoiceLayout.setVisibility(View.GONE);
                multiAnswerLayout.setVisibility(View.GONE);
                tvQuestionComment.setText(item.question);
                tvNumberComment.setText(String.valueOf(position + 1));
                // Tags the field with the question id.
                txtComment.setTag(item.id);
                if(!StringHelper.isNullOrEmpty(answerItem.answerText)){
                    txtComment.setText(answerItem.answerText);
                }

                txtComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        // Pressing Done clears focus, which triggers the save path in the focus
                        // listener. Returning false keeps the editor's default handling of the
                        // action.
                        if(actionId == EditorInfo.IME_ACTION_DONE){
                            if(focusedComment != null){
                                focusedComment.clearFocus();
                            }
                        }
                        return false;
                    }
                });

                txtComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // Gaining focus makes this field the one tracked in focusedComment and starts the
                        // timer.
                        if(hasFocus){
                            focusedComment = (EditText) view;
                            focusGainedTime = Calendar.getInstance();
                        }
                        else{
                            Calendar now = Calendar.getInstance();
                            // focusGainedTime comes from whichever comment field last gained
                            // focus, not necessarily this one.
                            long focusedMillis = now.getTimeInMillis() - focusGainedTime.getTimeInMillis();
                            // For example, if focus is lost 1200 ms after it was gained, nothing
                            // happens: the keyboard stays open, answerText is unchanged and the
                            // listener is not called. At 2000 ms the text is stored and reported.
                            if(focusedMillis > 1500){

                                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(focusedComment.getWindowToken(), 0);
                                // The text is read from focusedComment, the field that last gained
                                // focus, rather than from the view passed in.
                                answerItem.answerText = focusedComment.getText().toString().trim();
                                if(txtListener != null){
                                    txtListener.onEditTextUnfocused(position,focusedComment.getText().toString().trim());
                                }
                            }
                        }
                    }
                });
                break;
            case 3:
                ratingLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                multiChoiceLayout.setVisibility(View.GONE);
                multiAnswerLayout.setVisibility(View.VISIBLE);
                tvNumberMultiAnswer.setText(String.valueOf(position + 1));
                tvQuestionMultiAnswer.setText(item.question);
                //show list if there are values
                if(answerItem.multiAnswerList != null && answerItem.multiAnswerList.size() > 0){
                    // For example, stored ids whose answers are "Red" and "Blue" build a bullet
                    // before "Red", a line break, then a bullet before "Blue".
                    String answerSummary = "";
                    //check if answers exists in question
                    for(String answer : answerItem.multiAnswerList){
                        boolean isValid = false;
                        for(SurveyAnswerItem surveyAnswer : item.answerList){
                            if(surveyAnswer.id.equals(answer)){
                                isValid = true;
                                answerSummary = StringHelper.isNullOrEmpty(answerSummary) ? "\u2022 " + surveyAnswer.answer : answerSummary + "\n\u2022 " + surveyAnswer.answer;
                                break;
                            }
                        }
                        // A single id that is missing from the question discards the whole stored
                        // selection and the answers collected for the button. Setting the list to
                        // null does not disturb this loop, because it breaks straight away.
                        if(!isValid){
                            answerItem.multiAnswerList = null;
                            answerSummary = "";
                            break;
                        }
                    }
                    // An empty summary, from no stored picks or an invalid id, leaves the button's
                    // template text and colour.
                    if(!StringHelper.isNullOrEmpty(answerSummary)){
                        btnMultiAnswer.setText(answerSummary);
                        btnMultiAnswer.setTextColor(ContextCompat.getColor(context, R.color.darkfontgray));
                    }
                }

                btnMultiAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(focusedComment != null){
                            focusedComment.clearFocus();
                        }
                        // Recorded so setAnswerText can later write the picked answers onto this
                        // button.
                        selectedButton = (Button) view;
                        if(choiceListener != null){
                            choiceListener.onMultiAnswerSelected(position);
                        }
                    }
                });
                break;
        }

        return v;
    }

    /**
     * Clearing focus fires the field's focus listener, so this runs the comment save path when the
     * field held focus for more than 1500 ms.
     */
    public void unfocusView(){
        if(focusedComment != null){
            focusedComment.clearFocus();
        }
    }

    /**
     * Has no effect before any choice button has been clicked. Only the button's text and colour
     * change, and resultItem is left as it is.
     */
    public void setAnswerText(String text){
        if(selectedButton != null){
            selectedButton.setText(text);
            selectedButton.setTextColor(ContextCompat.getColor(context, R.color.darkfontgray));
        }
    }
}
