/*
 * Lets the user write a note for one conference activity, passed in through the intent extras, and
 * keeps it in the current conference's note list in shared preferences. Every note lookup goes
 * through ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex), so prefs
 * must be opened in initialize before any bind or save runs. Start and resume copy the stored note
 * into the edit field, while pause, stop and destroy write the field back, mark it unsynced, save
 * the conferences and post it to the conference's web service. A successful server reply marks the
 * matching note as synced and saves again. A text watcher on the field rewrites the text as a
 * numbered list whenever a newline is typed or removed.
 */
package com.ixbenor.app.ixbenor;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.ActivityItem;
import datacontract.NoteItem;
import datacontract.PostNotesItem;
import datacontract.StaffItem;

import helper.ClientPostAsync;
import helper.ColorHelper;
import helper.ConferencesHelper;
import helper.ConnectionHelper;
import helper.SharedResources;
import helper.StringHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeNoteActivity extends AppCompatActivity {

    private final String TAG = "TakeNoteActivity";

    private TextView tvTitle;
    private EditText etNote;

    /**
     * Opened in initialize and needed by every conference lookup, so it must be set before
     * bindUserNote or saveUserNote run.
     */
    private SharedPreferences prefs;

    /**
     * Parcelable read from the intent extras; its id is the key that links the edit field to one
     * NoteItem in the conference's note list.
     */
    private ActivityItem activityDetail;
    /**
     * Newline count of the text just before a change, compared after a deletion to see whether a
     * line break was removed.
     */
    private int originalCounter;
    /**
     * Text length before the change; a shorter text afterwards marks the change as a deletion.
     */
    private int originalTextLength = 0;
    private boolean isBackSpace;
    /**
     * Re-entry guards for the watcher: setText inside onTextChanged fires the watcher again, and
     * these flags let that nested call return early.
     */
    private boolean isEdited = false;
    private boolean isEditedTwice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_note);
        // Shows the up arrow, which onOptionsItemSelected handles as android.R.id.home by
        // finishing the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The info item shows a short help alert; the up arrow closes the screen, which also
            // runs the saves in onPause, onStop and onDestroy.
            case R.id.btnInfo:
                showInfo();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    private void showInfo() {
        showAlert("Write Note.");
    }

    @Override
    protected void onPause() {
        // Because pause, stop and destroy all save, one exit from the screen can save and post the
        // same note more than once.
        saveUserNote();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Reloads the stored note so the field shows what the preferences hold each time the
        // screen becomes visible.
        bindUserNote();
        super.onResume();
    }

    @Override
    protected void onStop() {
        saveUserNote();
        super.onStop();
    }

    @Override
    protected void onStart() {
        bindUserNote();
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        saveUserNote();
        super.onDestroy();
    }


    /** This method initialize all the required values */
    private void initialize() {
        prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);
        ColorHelper.setThemeColor(prefs, this, true);
        // References come before the title and note binding because both write into the views; the
        // watcher is attached here too, so the binding's setText already passes through it.
        getReferences();
        getActivityTitle();
        bindUserNote();
    }

    //region Helper Funnctions
    private void getReferences() {
        tvTitle = findViewById(R.id.tvTitle);
        etNote = findViewById(R.id.etNote);

        setTextWatcherForUserNote();
    }

    /**
     * <h3>this method builds the title from the activity title and its staff names</h3>
     */
    private void getActivityTitle() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            activityDetail = extras.getParcelable("IxbeNor_NOTE_ACTIVITY_ITEM");
            StringBuilder titleBuilder = new StringBuilder();
            if (activityDetail != null) {
                if (!StringHelper.isNullOrEmpty(activityDetail.title)) {
                    titleBuilder.append(activityDetail.title);
                }

                // Example: title "Keynote" with staff named X and Y gives "Keynote by X, Y"; an
                // empty title with the same staff gives " by X, Y".
                if (activityDetail.staffList != null && activityDetail.staffList.size() > 0) {
                    titleBuilder.append(" by ");
                    // The flag puts the comma separator before every name except the first.
                    boolean isNotFirst = false;
                    for (StaffItem entry : activityDetail.staffList) {
                        if (isNotFirst) {
                            titleBuilder.append(", ");
                        }
                        titleBuilder.append(entry.name);
                        isNotFirst = true;
                    }
                }
            }

            // Without extras the title view keeps its layout text.
            tvTitle.setText(titleBuilder);
        }
    }

    /** This method bind the already written note of user */
    private void bindUserNote() {
        //Checking if user has not set the note yet then set it to empty array list
        if(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).notes == null) {
            ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).notes = new ArrayList<NoteItem>();
        }

        //Checking if user has already written the notes then finding that particular note and setting it again
        if(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).notes.size() > 0) {
            // The first note whose activity id matches this activity's id, with both upper-cased
            // so case is ignored, fills the field; with no match the field keeps whatever it
            // already holds.
            for(NoteItem note : ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).notes) {
                if(note.activityId.toUpperCase().matches(activityDetail.id.toUpperCase())) {
                    // Setting the text runs the numbering watcher as well.
                    etNote.setText(note.note);
                    break;
                }
            }
        }
    }

    /** This method save the changed notes by the user */
    private void saveUserNote() {
        //Getting the user note from EDITTEXT
        String updatedNote = etNote.getText().toString();

        //Ignoring the operation if the activity id is null or empty
        if(!StringHelper.isNullOrEmpty(activityDetail.id)) {

            //If the notes are null then it will initialize by empty array list
            if(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).notes == null) {
                ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).notes = new ArrayList<>();
            }

            // Tracks whether an existing note was updated, so a new note is appended only when
            // none matched instead of adding a second one for the same activity.
            boolean isFound = false;

            //Checking if the notes size are greater than 0 then it search already updated notes of particular activity
            if(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).notes.size() > 0) {
                for( NoteItem note: ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).notes) {

                    //Updating the note if its activity id matches the desired activity id
                    if(note.activityId.toUpperCase().matches(activityDetail.id.toUpperCase())){
                        note.note = updatedNote;
                        // Any save resets the synced flag; in this class only a successful server
                        // reply in deserialize sets it back to true.
                        note.isSynced = false;
                        isFound = true;
                        break;
                    }
                }
            }

            //if no note exists for this activity yet then it will add the note to list
           if(!isFound) {
                NoteItem note = new NoteItem();
                note.activityId = activityDetail.id;
                note.note = updatedNote;
                note.isSynced = false;
                ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).notes.add(note);
            }

            //Saving the update notes to local preference
            ConferencesHelper.saveConferences(prefs);
            // Posting comes after the local save, so the note is kept even when the device is
            // offline or the request fails.
            postUserNote(activityDetail.id, updatedNote);
        }
    }

    /** This method save the notes online via webservice */
    private void postUserNote(String activityId, String note) {

        // Without a connection or a logged-in user nothing is sent and the note stays marked
        // unsynced in preferences.
        if (ConnectionHelper.isConnected(getApplicationContext())) {
            if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user != null) {

                // Only the activity id and the text are filled in on the posted note.
                PostNotesItem postNotesItem = new PostNotesItem();
                postNotesItem.note = new NoteItem();
                postNotesItem.note.activityId = activityId;
                postNotesItem.note.note = note;

                // TypeToken gives Gson the declared type to serialize the request body with.
                Type type = new TypeToken<PostNotesItem>() {
                }.getType();
                // The URL is the conference's api base plus the PostNote path, with the user's
                // session passed as the s query parameter; the request runs on the shared thread
                // pool executor, so several posts can be in flight at once.
                new ClientPostAsync(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.api + "Activities.svc/PostNote/?s=" + ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.session, new ClientPostAsync.OnPostCompleteListener() {

                    @Override
                    public void onPostCompleted(String result) {
                        // Empty or null replies are ignored, leaving the note unsynced.
                        if (!StringHelper.isNullOrEmpty(result)) {
                            deserialize(result);
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Gson().toJson(postNotesItem, type));
            }
        }
    }

    /**
     * This method parses the post response and marks the note as synced on success
     */

    private void deserialize(String result) {
        JSONObject jObject = null;
        // Stays false when the reply is not JSON or has no boolean success field, so such replies
        // change nothing.
        boolean success = false;

        Log.d(TAG, result);

        try {
            jObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jObject != null) {
            try {
                success = jObject.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (success) {
                if(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).notes == null) {
                    ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).notes = new ArrayList<NoteItem>();
                }

                if(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).notes.size() > 0) {
                    for(NoteItem note : ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).notes) {
                        // Marks the note of the activity currently shown, which is the one
                        // postUserNote sent.
                        if(note.activityId.toUpperCase().matches(activityDetail.id.toUpperCase())) {
                            note.isSynced = true;
                            break;
                        }
                    }
                }

                // Persisted so the synced flag outlives this activity.
                ConferencesHelper.saveConferences(prefs);
            }
        }
    }

    /** This method will listen the text watcher for notes changed by user */
    private void setTextWatcherForUserNote() {
        etNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Both values are captured before every change so onTextChanged can tell an
                // insertion from a deletion and detect removed line breaks.
                originalTextLength = etNote.getText().toString().length();

                // Newline count is the length minus the length with newlines stripped; for example
                // "a\nb\nc" gives 5 - 3 = 2.
                originalCounter = etNote.getText().toString().length() - etNote.getText().toString().replaceAll("\n", "").length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Equal lengths, such as a same-size replacement, count as not a deletion.
                isBackSpace = originalTextLength > s.length();

                if (!isBackSpace) {

                    // Once isEditedTwice is set it is never cleared here, so from then on it
                    // clears isEdited at the start of every later non-deleting change.
                    if(isEditedTwice) {
                        isEdited = false;
                    }
                    if (isEdited) {
                        isEditedTwice = true;
                        return;
                    }

                    // Renumbering runs only when the text ends with a newline or the character
                    // before the cursor is one, as after pressing Enter.
                    int selectionStart = etNote.getSelectionStart();
                    if( s.toString().length() > 0 && s.toString().charAt(s.toString().length() - 1) == '\n'
                           || s.toString().length() > 0 && selectionStart > 0 && s.toString().charAt(selectionStart - 1) == '\n' ) {

                        // Set before setText below so the nested watcher call that setText causes
                        // can return early.
                        isEdited = true;
                        int actualCursor = etNote.getSelectionStart();
                        String currentText = etNote.getText().toString();

                        // split drops trailing empty strings, so a text made only of newlines
                        // yields no lines and goes to the else branch below.
                        List<String> lines = Arrays.asList(currentText.split("\n"));

                        int linesNumber = 0;
                        String updatedString = "";
                        if (lines != null && lines.size() > 0) {
                            // Line i is renumbered "i. " whatever number it had; an existing
                            // prefix counts only if digits sit before a period within the first
                            // four characters.
                            for (int i = 1; i <= lines.size(); i++) {
                                String text = lines.get(i - 1);
                                if (i != 1) {
                                    updatedString = updatedString + "\n";
                                }

                                if (text != null && !text.isEmpty()) {
                                    int firstPeriodIndex = text.indexOf('.');

                                    // Only digits before the period make a number prefix.
                                    if (firstPeriodIndex > -1 && firstPeriodIndex < 4 && text.substring(0, firstPeriodIndex).matches("\\d+")) {
                                        String lineText = "";
                                        // After the prefix one following space is dropped; for
                                        // example "2.x" keeps "x", "2. x" keeps "x", and "3."
                                        // alone leaves an empty line text.
                                        if (firstPeriodIndex + 1 < text.length() && text.charAt(firstPeriodIndex + 1) != ' ') {
                                            lineText = text.substring(firstPeriodIndex + 1);
                                        } else {
                                            lineText = text.substring(Math.min(firstPeriodIndex + 2, text.length()));
                                        }

                                        if (lineText != null && !lineText.isEmpty()) {
                                            updatedString = updatedString + (i) + ". " + lineText;
                                        } else {
                                            updatedString = updatedString + (i) + ". ";
                                        }
                                    } else {
                                        // Lines without a number prefix get one added in front of
                                        // their whole text.
                                        updatedString = updatedString + (i) + ". " + text;
                                    }
                                } else {
                                    updatedString = updatedString + (i) + ". ";
                                }

                                linesNumber = i;
                            }

                            // A trailing newline means Enter at the end, so an empty next item is
                            // added; for example "1. apple\nbanana\n" splits into two lines and
                            // becomes "1. apple\n2. banana\n3. ".
                            if (s.toString().charAt(s.toString().length() - 1) == '\n') {
                                linesNumber = linesNumber + 1;
                                updatedString = updatedString + "\n" + (linesNumber) + ". ";
                            }
                        } else {
                            if (!s.toString().startsWith("1.")) {
                                // For example, the first Enter in an empty field gives "1. \n2. ".
                                updatedString = "1. " + "\n" + "2. ";
                            } else {
                                updatedString = "" + currentText;
                            }
                        }

                        etNote.setText(updatedString);

                        // After Enter at the end the cursor goes to the end of the text.
                        if (s.toString().charAt(s.toString().length() - 1) == '\n') {
                            etNote.setSelection(etNote.getText().toString().length());
                        } else {
                            // Otherwise the cursor moves three places past its old spot, the width
                            // of a one-digit "N. " prefix.
                            etNote.setSelection(actualCursor + 3);
                        }
                    }
                } else {
                    // Renumbering on deletion happens only when a line break was removed, found by
                    // comparing the newline counts from before and after the change.
                    int endCounter = etNote.getText().toString().length() - etNote.getText().toString().replaceAll("\n", "").length();
                    if (originalCounter > endCounter) {
                        int actualCursor = etNote.getSelectionStart();
                        String currentText = etNote.getText().toString();
                        List<String> lines = Arrays.asList(currentText.split("\n"));

                        //Numbering counts only the non-empty lines
                        int linesNumber = 1;
                        String updatedString = "";
                        if (lines != null && lines.size() > 0) {
                            for (int i = 1; i <= lines.size(); i++) {
                                String text = lines.get(i - 1);

                                // Empty lines are dropped from the result and do not use up a
                                // number.
                                if (text != null && !text.isEmpty()) {
                                    int firstPeriodIndex = text.indexOf('.');

                                    // Here any text before a period in the first four characters
                                    // counts as a prefix, digits or not, and two characters after
                                    // the period are always skipped.
                                    if (firstPeriodIndex > -1 && firstPeriodIndex < 4) {
                                        String lineText = text.substring(Math.min(firstPeriodIndex + 2, text.length()));

                                        if (i != 1) {
                                            updatedString = updatedString + "\n";
                                        }

                                        if (lineText != null && !lineText.isEmpty()) {
                                            updatedString = updatedString + (linesNumber) + ". " + lineText;
                                        } else {
                                            updatedString = updatedString + (linesNumber) + ". ";
                                        }
                                    } else {
                                        // Lines with no prefix keep their whole text after a new
                                        // number.
                                        updatedString = updatedString + "\n" + (linesNumber) + ". " + text;
                                    }
                                    linesNumber++;
                                }

                            }
                        } else {
                            updatedString = "" + currentText;

                        }

                        // Example: deleting the line break of the empty line in "1. a\n\n3. c"
                        // leaves "1. a\n3. c", which becomes "1. a\n2. c".
                        etNote.setText(updatedString);
                        // The cursor keeps the offset it had right after the deletion.
                        etNote.setSelection(actualCursor);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** This method show  alert box with customize messages */
    private void showAlert(String messages) {
        final AlertDialog alertDialog = new AlertDialog.Builder(TakeNoteActivity.this).create();
        alertDialog.setMessage(messages);
        // The OK button only dismisses the dialog.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.btnOkTitle), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                TakeNoteActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        alertDialog.dismiss();
                    }
                });
            }
        });

        // Showing through runOnUiThread lets showAlert be called from any thread.
        TakeNoteActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.show();
            }
        });
    }
    //endregion
}
