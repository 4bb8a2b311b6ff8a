/*
 * Shows a sponsor survey that arrives as JSON in the Intent, collects the answers through the
 * adapter's callbacks, validates them and posts them as JSON to the current conference's
 * evaluation service. initialize reads the extras, finds the views and then builds one empty
 * AnswerItem per question in survey order, so a list position is an index into both
 * sponsorSurveyList and evaluationList. The rating, text and choice callbacks write into those
 * AnswerItems. onBtnSubmitClicked unfocuses the adapter, validates and posts, and a parsed server
 * reply shows a toast and closes the screen. The back key and the up arrow are disabled, so a
 * failed send leaves the user on the survey to try again.
 */
package com.ixbenor.app.ixbenor;

import adapter.SponsorSurveyViewAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import custom_control.NonScrollListView;

import datacontract.AnswerItem;
import datacontract.SponsorResultItem;
import datacontract.SurveyAnswerItem;
import datacontract.SurveyItem;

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

public class SponsorSurveyActivity extends AppCompatActivity implements
        SponsorSurveyViewAdapter.OnRadioButtonSelectedListener,
        SponsorSurveyViewAdapter.OnEditTextUnfocusedListener,
        SponsorSurveyViewAdapter.OnMultiChoiceSelectedListener{

  //region Private Properties
  public ArrayList<SurveyItem> sponsorSurveyList;

  private Button btnSubmit;
  private FrameLayout flLoading;
  private ImageView sponsorLogo;
  private NonScrollListView lvSurvey;
  private LinearLayout llMain;
  private ScrollView svMain;
  private TextView tvName, tvContent;

  /**
   * Image address from the "Ixbenor_PHOTO" extra; stampId is copied into the result that gets
   * posted.
   */
  private String logo;
  private String stampId;
  //endregion

    //region Private Properties
    private SharedPreferences prefs;
    //endregion

  private SponsorResultItem sponsorResult;
  /**
   * Built in bindSurveyData over sponsorResult and sponsorSurveyList; the dialogs below update it
   * after changing an answer.
   */
  private SponsorSurveyViewAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sponsor_survey);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      initialize();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if(item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }else {
      return super.onOptionsItemSelected(item);
    }
  }

  //region Private Methods
  private void initialize() {
    prefs = getSharedPreferences("IXBENOR_GAINSECURE", Context.MODE_PRIVATE);

    ColorHelper.setThemeColor(prefs, this, false);

    // Turns off the up arrow that onCreate enabled just before, so the action bar offers no way
    // out of the survey.
    hideBackButton();
    // getSponsorSurvey must come before createEvaluation, which sizes evaluationList from
    // sponsorSurveyList and copies stampId. getReferences must come before setThemeColor, bindData
    // and bindSurveyData, which all use the views.
    getSponsorSurvey();
    getReferences();
    setThemeColor();
    bindData();
    createEvaluation();
  }

  @Override
  public void onBackPressed() {
    // super is never called, so the back key shows this message instead of closing the activity.
    showToast("Please complete the survey.");
  }

  private void hideBackButton(){
    if(getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(false);
      getSupportActionBar().setHomeButtonEnabled(false);
    }
  }

  private void getSponsorSurvey() {
    Bundle bundle = this.getIntent().getExtras();

    if(bundle != null) {
      // Gson returns null for a null string, which leaves sponsorSurveyList null; createEvaluation
      // then builds an empty evaluation list.
      String json = bundle.getString("Ixbenor_SPONSOR_SURVEY");
      logo = bundle.getString("Ixbenor_PHOTO");
      stampId = bundle.getString("stampId");

      // The anonymous TypeToken subclass keeps the generic type, so Gson builds SurveyItem
      // elements instead of generic maps.
      Type type = new TypeToken<ArrayList<SurveyItem>>(){}.getType();
      sponsorSurveyList = new Gson().fromJson(json, type);

    }
  }

  private void getReferences(){
    tvName = findViewById(R.id.tvName);
    lvSurvey = findViewById(R.id.lvSurvey);
    flLoading = findViewById(R.id.frLoading);
    svMain = findViewById(R.id.svMain);
    llMain = findViewById(R.id.llMain);
    tvContent = findViewById(R.id.tvContent);
    btnSubmit = findViewById(R.id.btnSubmit);
    sponsorLogo = findViewById(R.id.SponsorLogo);
  }

  private void bindData(){
    // Without a logo address the image view keeps whatever the layout gives it.
    if(!StringHelper.isNullOrEmpty(logo)){
      Picasso.get()
              .load(logo)
              .placeholder(R.drawable.ixbenor_logo)
              .into(sponsorLogo);
    }
  }

  private void createEvaluation() {
    sponsorResult = new SponsorResultItem();
    sponsorResult.stampId = stampId;
    sponsorResult.evaluationList = new ArrayList<>();

    if(sponsorSurveyList != null) {
      for(SurveyItem item : sponsorSurveyList) {
        // Answers are added in question order, so evaluationList.get(i) belongs to
        // sponsorSurveyList.get(i); every callback and dialog below depends on that pairing.
        sponsorResult.evaluationList.add(new AnswerItem(item.id, item.type, null,null, -1));
      }
    }

    bindSurveyData();
  }

  private void bindSurveyData(){
    // The activity is passed three times, once for each listener interface it implements.
    adapter = new SponsorSurveyViewAdapter(getApplicationContext(), sponsorResult, sponsorSurveyList, this, this, this );
    lvSurvey.setAdapter(adapter);
    lvSurvey.invalidate();
    lvSurvey.setFocusable(false);
  }

  private void postEvaluation() {
    // When createJsonBody returns null, nothing is sent and no loading indicator is shown.
    String jsonString = createJsonBody();

    if(!StringHelper.isNullOrEmpty(jsonString)) {
      // The overlay is shown before the connectivity check, and every failure path below hides it
      // again.
      showLoading(true);

      if(ConnectionHelper.isConnected(getApplicationContext())) {
        // The address is the current conference's api base plus the session and language query
        // values; for example, with languageCode "en" it ends in "&lang=en". jsonString is the
        // request body. THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead
        // of waiting on the default serial executor.
        new ClientPostAsync(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.api
            + "Evaluations.svc/sponsorEvaluation/?session=" + ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.session + "&lang=" + SharedResources.languageCode, new ClientPostAsync.OnPostCompleteListener() {
          @Override
          public void onPostCompleted(String result) {
            // An empty reply counts as a failed connection; the screen stays open so the user can
            // submit again.
            if(!StringHelper.isNullOrEmpty(result)) {
              deserializeEvaluation(result);
            }
            else {
              showToast(getResources().getString(R.string.serverConnectUnable));
              showLoading(false);
            }
          }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonString);

      }else{
        showToast(getResources().getString(R.string.offline));
        showLoading(false);
      }
    }
  }

  private void deserializeEvaluation(String jsonString) {
    JSONObject root = null;

    // Unparseable text leaves root null, which the else branch below reports as a connection
    // failure.
    try {
      root = new JSONObject(jsonString);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    if(root != null) {
      boolean success = false;

      // A missing or non-boolean "success" leaves success false and leads to showAPIError.
      try {
        success = root.getBoolean("success");
      } catch (JSONException e) {
        e.printStackTrace();
      }

      // Both outcomes close the survey. The toasts use the application context, so they can still
      // show after finish.
      if(success) {
        showToast(getResources().getString(R.string.osFeedback));
        finish();
      }
      else {
        showAPIError(root);
        finish();
      }

      showLoading(false);
    }
    else {
      showToast(getResources().getString(R.string.serverConnectUnable));
      showLoading(false);
      finish();
    }
  }

  private String createJsonBody() {
    // Gson writes the fields of every AnswerItem, including unanswered ones; with default settings
    // null fields are left out, so an answer with no text has no text key.
    Type type = new TypeToken<SponsorResultItem>() {}.getType();
    String jsonString = new Gson().toJson(sponsorResult, type);

    if(!StringHelper.isNullOrEmpty(jsonString)) {
      return jsonString;
    }

    return null;
  }

  /**
   * Type 0 needs a rating of at least 0, type 1 needs a non-empty answerId, and type 3 needs at
   * least one selected answer. Any other type passes as it is. For example, a type 1 answer whose
   * answerId is still null makes this return false at that item. A null list passes.
   */
  private boolean isEvaluationValidated() {
    if(sponsorResult.evaluationList != null) {
      for(AnswerItem item : sponsorResult.evaluationList) {
        switch(item.type) {
          case 0:
            if(item.rating < 0) {
              return false;
            }
            break;

          case 1:
            if(StringHelper.isNullOrEmpty(item.answerId)) {
              return false;
            }
            break;

          case 3:
            if(item.multiAnswerList != null && item.multiAnswerList.size() >= 1) {
              // Inside the switch, continue moves on to the next answer, which here has the same
              // effect as break.
              continue;
            }
            else {
              return false;
            }
        }
      }
    }

    return true;
  }

  private void showToast(final String message) {
    // runOnUiThread runs the toast at once on the UI thread and posts it from any other thread, so
    // the post callback can use it too.
    SponsorSurveyActivity.this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
      }
    });
  }

  private void showAPIError(JSONObject root) {
    // error stays empty when the key is missing, and the generic server message is shown instead.
    String error = "";

    try {
      error = root.getString("error");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    if(!StringHelper.isNullOrEmpty(error)) {
      showToast(error);
    }
    else {
      showToast(getResources().getString(R.string.serverConnectUnable));
    }
  }

  private void showLoading(final boolean isShow) {
    SponsorSurveyActivity.this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        flLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
      }
    });
  }

  /**
   * Single-choice dialog for the question at index: choosing entry which stores that answer's id
   * and passes its text to the adapter. A question without an answerList opens no dialog.
   */
  private void showMultipleChoiceSelection(final int index) {
    if(sponsorSurveyList.get(index).answerList != null) {
      ArrayList<String> arrayList = new ArrayList<>();

      for(SurveyAnswerItem item : sponsorSurveyList.get(index).answerList) {
        arrayList.add(item.answer);
      }

      final CharSequence[] items = arrayList.toArray(new CharSequence[arrayList.size()]);

      AlertDialog.Builder builder = new AlertDialog.Builder(SponsorSurveyActivity.this);
      builder.setItems(items, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          SponsorSurveyActivity.this.sponsorResult.evaluationList.get(index).answerId = SponsorSurveyActivity.this.sponsorSurveyList.get(index).answerList.get(which).id;

          SponsorSurveyActivity.this.adapter.setAnswerText(SponsorSurveyActivity.this.sponsorSurveyList.get(index).answerList.get(which).answer);
        }
      });

      builder.show();
    }
  }

  private void showMultipleAnswerSelection(final int index) {
    if (sponsorSurveyList.get(index).answerList != null) {
      ArrayList<String> arrayList = new ArrayList<>();

      for (SurveyAnswerItem item : sponsorSurveyList.get(index).answerList) {
        arrayList.add(item.answer);
      }

      final CharSequence[] items = arrayList.toArray(new CharSequence[arrayList.size()]);
      // Boxes are pre-checked from the ids already stored; for example, with answers a, b, c and
      // stored ["b"] this becomes [false, true, false]. Stored ids not found in answerList are
      // ignored.
      boolean isSelected[] = new boolean[items.length];

      if (sponsorResult.evaluationList.get(index).multiAnswerList != null && sponsorResult.evaluationList.get(index).multiAnswerList.size() > 0) {

        for (String id : sponsorResult.evaluationList.get(index).multiAnswerList) {

          for (int i = 0; i < sponsorSurveyList.get(index).answerList.size(); i++) {

            if (sponsorSurveyList.get(index).answerList.get(i).id.equals(id)) {
              isSelected[i] = true;
              break;
            }
          }
        }
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(SponsorSurveyActivity.this);
      // Ticks change only this local array; Cancel discards them because the stored list is
      // untouched until OK succeeds.
      builder.setMultiChoiceItems(items, isSelected, new DialogInterface.OnMultiChoiceClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
          isSelected[which] = isChecked;
        }
      });

      // The empty listener only makes the OK button exist. Its real handler is set after show,
      // because getButton returns null before that, and a handler set that way keeps the dialog
      // open instead of dismissing it automatically.
      builder.setPositiveButton(getResources().getString(R.string.btnOkTitle), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
      });

      builder.setNegativeButton(getResources().getString(R.string.btnCancelTitle), null);

      final AlertDialog dialog = builder.create();

      dialog.show();
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The stored list is replaced, not extended, and only when at least one box is checked,
          // so it is rebuilt in answer order. With no box checked the old selection stays and a
          // toast asks for an answer.
          boolean isChanged = false;

          for (int i = 0; i < isSelected.length; i++) {
            if (isSelected[i]) {

              if (!isChanged) {
                SponsorSurveyActivity.this.sponsorResult.evaluationList.get(index).multiAnswerList = new ArrayList<String>();
                isChanged = true;
              }

              SponsorSurveyActivity.this.sponsorResult.evaluationList.get(index).multiAnswerList.add(SponsorSurveyActivity.this.sponsorSurveyList.get(index).answerList.get(i).id);
            }
          }

          if (isChanged) {
            SponsorSurveyActivity.this.adapter.notifyDataSetChanged();
            dialog.dismiss();
          } else {
            showToast(getResources().getString(R.string.osSelectOneAnswer));
          }
        }
      });
    }
  }
  //endregion

  //region Interface Implementation
  public void onRadioButtonSelected(int index, int rate) {
    sponsorResult.evaluationList.get(index).rating = rate;
  }

  @Override
  public void onEditTextUnfocused(int index, String input) {
      // Text arrives only when a field loses focus, which is why submit unfocuses the adapter
      // first.
      sponsorResult.evaluationList.get(index).answerText = input;
  }

  public void onMultiChoiceSelected(int index) {
    showMultipleChoiceSelection(index);
  }

  public void onMultiAnswerSelected(int index) {
    showMultipleAnswerSelection(index);
  }
  //endregion

  //region Button Events
  public void onBtnSubmitClicked(View view) {
    if(sponsorResult != null) {
      // Runs before validation and serialization so a field still being edited can report its text
      // through onEditTextUnfocused.
      adapter.unfocusView();

      if(isEvaluationValidated()) {
        postEvaluation();
      }
      else {
        showToast(getResources().getString(R.string.osCompleteWarning));
      }
    }
  }
  //endregion

  //region Private Methods
  private void setThemeColor() {
    // initialize has already set prefs; this only covers a call made before that.
    if(prefs == null) {
      prefs = getSharedPreferences("IXBENOR_GAINSECURE", Context.MODE_PRIVATE);
    }

    int color = ColorHelper.getThemeColor(prefs);

    // -1 means no stored color, so the primary color resource is used for the submit button
    // instead.
    if(color == -1) {
      color = getResources().getColor(R.color.primary);
    }

    if(color != -1) {
      btnSubmit.setBackgroundColor(color);
    }
  }
  //endregion
}
