/*
 * Robolectric tests of the passport screen: scanning stamp QR codes, the points and the stamp grid
 * this updates, what is saved, the sponsor survey a stamp can offer, claims made offline, and
 * camera handling. Every test first joins a conference through StubConference and then builds the
 * screen with it. The static helpers at the bottom drive a scan without a camera. openScanner
 * grants the camera and clicks the scan button, scanText hands the activity a decoded result, and
 * scan waits for the dialog that answers it. scan, scanText, message, openScanner and
 * cameraBackAfterPause are package-visible rather than private.
 */
package com.ixbenor.app.ixbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import adapter.StampRecyclerAdapter;
import datacontract.ConferenceItem;
import datacontract.StampItem;
import datacontract.userItem;
import helper.ConferencesHelper;
import helper.SharedResources;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

@RunWith(RobolectricTestRunner.class)
public class PassportActivityTest {

    @Test
    public void aScannedStampRaisesThePointsAndFillsTheGrid() throws Exception {
        // Points are checked relative to the joined user's reward, so the expected totals hold
        // whatever balance the user starts with.
        int before = StubConference.join(true).user.reward;
        PassportActivity activity = Robolectric.buildActivity(PassportActivity.class).setup().get();

        // The first scan of stamp-2 is worth 5 points, which both the dialog text and the points
        // label must show.
        assertEquals("Congratulations! You have earned 5 points.", message(scan(activity, "stamp-2")));
        assertEquals(String.valueOf(before + 5), ((TextView) activity.findViewById(R.id.tvPoint)).getText().toString());
        // stamp-1 adds 10, making before + 15. The grid then holds two tiles, and row 0 is
        // stamp-1's sponsor even though stamp-2 was scanned first.
        assertEquals("Harbour Labs", scanAndCount(activity, "stamp-1", before + 15, 2, 0).tvName.getText().toString());
        // A second scan of a stamp counts it twice instead of adding it again.
        assertEquals("x 2", scanAndCount(activity, "stamp-2", before + 20, 2, 1).tvQuantity.getText().toString());

        // Clearing the in-memory conferences before the read below is meant to make it come from
        // the saved preferences rather than the list the screen changed.
        SharedResources.conferences = null;
        ConferenceItem stored = ConferencesHelper.getConference(StubConference.prefs(), SharedResources.currentConferenceIndex);
        // The saved reward is the three scans' total: 5 + 10 + 5 = 20.
        assertEquals(before + 20, stored.user.reward);
        // Index 1 of the saved list is stamp-2, matching grid row 1, and its two scans leave one
        // entry with a count of 2.
        assertEquals(2, stored.stampList.get(1).count);
    }

    @Test
    public void aSurveyOfferedWithTheStampIsValidatedAndReachesTheServer() throws Exception {
        StubConference.join(true);
        PassportActivity passport = Robolectric.buildActivity(PassportActivity.class).setup().get();
        ((AlertDialog) scan(passport, "stamp-1")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the positive button's click work, which should start the
        // survey screen.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(passport).getNextStartedActivity();
        assertEquals(SponsorSurveyActivity.class.getName(), intent.getComponent().getClassName());

        // The survey is built from the started intent itself, so it gets whatever extras the
        // passport put in it.
        SponsorSurveyActivity survey = Robolectric.buildActivity(SponsorSurveyActivity.class, intent).setup().get();
        // The number of evaluations already held is recorded so the new one can be found at that
        // index, however many earlier tests submitted.
        int kept = StubConference.server().kept(StubConference.ID, "sponsorEvaluations").size();
        ListView questions = survey.findViewById(R.id.lvSurvey);
        ((RadioGroup) questions.getChildAt(0).findViewById(R.id.rgAnswer)).check(R.id.rdGood);
        // Only the first question is answered here, so submitting must be refused with the toast
        // below and send nothing.
        survey.findViewById(R.id.btnSubmit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Please answer every question before submitting.", ShadowToast.getTextOfLatestToast());

        // The second question is answered through a button that opens a list dialog. Picking item
        // 0 writes "Yes" onto the button.
        questions.getChildAt(1).findViewById(R.id.btnAnswer).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Yes", ((TextView) questions.getChildAt(1).findViewById(R.id.btnAnswer)).getText().toString());
        survey.findViewById(R.id.btnSubmit).performClick();
        // The screen finishing is taken as the sign that the submission went through.
        StubConference.until(survey::isFinishing);

        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        JsonArray evaluations = StubConference.server().kept(StubConference.ID, "sponsorEvaluations");
        assertEquals(kept + 1, evaluations.size());
        JsonObject evaluation = evaluations.get(kept).getAsJsonObject();
        assertEquals("stamp-1", evaluation.get("stampId").getAsString());
        assertEquals("u-1", evaluation.get("userId").getAsString());
        JsonArray answers = evaluation.getAsJsonArray("evaluationList");
        // The rdGood radio button is sent as a rating of 4.
        assertEquals(4, answers.get(0).getAsJsonObject().get("rating").getAsInt());
        // Item 0 of the second question's list is sent as the answer id ss-2-a.
        assertEquals("ss-2-a", answers.get(1).getAsJsonObject().get("answerId").getAsString());
    }

    @Test
    public void theSponsorSurveyOfAStampWithoutAPhotoOpens() throws Exception {
        StubConference.join(true);
        // The survey extra is an empty JSON array, so the screen has no questions to show but must
        // still open.
        Intent intent = new Intent(StubConference.context(), SponsorSurveyActivity.class)
                .putExtra("Ixbenor_SPONSOR_SURVEY", "[]").putExtra("stampId", "stamp-1");
        assertEquals(0, ((ListView) Robolectric.buildActivity(SponsorSurveyActivity.class, intent).setup().get().findViewById(R.id.lvSurvey)).getCount());
    }

    @Test
    public void holdingEveryStampMarksTheSponsorSurveyComplete() throws Exception {
        // Dan collects stamps in no other test, so he starts with none.
        ConferenceItem conference = StubConference.join(false);
        // The login response for another user's email replaces the user on the joined conference.
        // The scans below then count for that user alone.
        conference.user = new Gson().fromJson(StubConference.post(conference.confDetails.api + "Authentications.svc/login/?lang=en",
                "{\"email\":\"dan.okafor@example.com\"}").getAsJsonObject("user"), userItem.class);
        // The activity is built after the user is replaced, so it works with the new user.
        PassportActivity activity = Robolectric.buildActivity(PassportActivity.class).setup().get();

        scan(activity, "stamp-1");
        // With one of the two stamps held, the flag stays false. It is read on the object join
        // returned, so the screen must update that same instance.
        assertFalse(conference.completeSponsorSurvey);
        scan(activity, "stamp-2");
        // After stamp-2, every stamp is held and the flag turns true.
        assertTrue(conference.completeSponsorSurvey);
    }

    @Test
    public void anUnknownStampShowsTheServersErrorAndChangesNothing() throws Exception {
        int before = StubConference.join(true).user.reward;
        PassportActivity activity = Robolectric.buildActivity(PassportActivity.class).setup().get();

        // The dialog shows the server's own error text for an id the conference does not have.
        assertEquals("This QR code is not a stamp of this conference.", message(scan(activity, "no-such-stamp")));
        assertEquals(String.valueOf(before), ((TextView) activity.findViewById(R.id.tvPoint)).getText().toString());
        // The stored stamp list stays null, so a rejected scan saves no stamps at all.
        assertNull(ConferencesHelper.getConference(StubConference.prefs(), SharedResources.currentConferenceIndex).stampList);
    }

    @Test
    public void aClaimMadeOfflineIsPostedWhenThePassportReturns() throws Exception {
        int before = StubConference.join(true).user.reward;
        PassportActivity activity = Robolectric.buildActivity(PassportActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) StubConference.context().getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the screen treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The scan is refused while offline, but the claim is expected to be held and sent later.
        assertEquals("You are offline.", message(scan(activity, "stamp-2")));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.findViewById(R.id.btnScan).performClick();
        // The dialog showing now is recorded so the wait below can tell when a newer one, the
        // posted claim's answer, replaces it.
        Dialog offline = ShadowDialog.getLatestDialog();
        // The home item is what brings the passport back in this test, and this is when the held
        // claim should be posted.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        StubConference.until(() -> ShadowDialog.getLatestDialog() != offline);
        // stamp-2's 5 points are credited only after the claim is posted.
        assertEquals(String.valueOf(before + 5), ((TextView) activity.findViewById(R.id.tvPoint)).getText().toString());
    }

    @Test
    public void aTileRecycledToAStampWithoutAPhotoKeepsThePlaceholder() throws Exception {
        ConferenceItem conference = StubConference.join(true);
        // Two blank stamps are stored, and only the first gets a photo URL on the StubConference
        // server.
        conference.stampList = new ArrayList<>(Arrays.asList(new StampItem(), new StampItem()));
        conference.stampList.get(0).photo = StubConference.server().url() + "images/stamp1.png";
        // The list is saved so the screen built next loads these two stamps.
        ConferencesHelper.saveConferences(StubConference.prefs());
        RecyclerView grid = Robolectric.buildActivity(PassportActivity.class).setup().get().findViewById(R.id.rvStamp);
        // One holder is created by hand and bound twice: first to the stamp with a photo, then to
        // the one without. The photo requested for position 0 must not end up on the tile once it
        // shows position 1, which must keep the placeholder tile drawable.
        RecyclerView.ViewHolder row = grid.getAdapter().createViewHolder(grid, 0);
        assertEquals(R.drawable.img_watermark_tile, StubConference.recycled(conference.stampList.get(0).photo,
                row.itemView.findViewById(R.id.imgStamp), () -> {
                    grid.getAdapter().bindViewHolder(row, 0);
                    grid.getAdapter().bindViewHolder(row, 1);
                }));
    }

    @Test
    public void withoutACameraBothScreensSayNoCameraWasFound() throws Exception {
        StubConference.join(true);
        // Both screens have a scan button and must give the same message when there is no camera.
        for (Class<? extends Activity> screen : Arrays.asList(PassportActivity.class, ExchangeNewActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // The camera feature is removed after setup and before the click, so only the click's
            // own camera check can see it missing.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
            activity.findViewById(R.id.btnScan).performClick();
            // The dialog is shown from posted work, so the main looper is idled before reading it.
            ShadowLooper.idleMainLooper();
            assertEquals("No camera was found on this device.", message(ShadowDialog.getLatestDialog()));
        }
    }

    @Test
    public void theScannerGetsItsCameraBackWhenThePassportResumes() throws Exception {
        StubConference.join(true);
        // PassportActivity's scan button is the one that opens its scanner.
        cameraBackAfterPause(Robolectric.buildActivity(PassportActivity.class).setup(), R.id.btnScan);
    }

    /** The camera is a device: allows it and starts the scanner with the screen's button. */
    static ZXingScannerView openScanner(Activity activity, int button) {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission granted, the scan button can open the scanner without a permission
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        activity.findViewById(button).performClick();
        // The scanner is expected as the content view's first child. The cast fails if the button
        // did not swap in a ZXingScannerView.
        return (ZXingScannerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Opens the scanner, pauses and resumes the screen: the scanner lays out a new camera preview. */
    static void cameraBackAfterPause(ActivityController<? extends Activity> screen, int button) throws InterruptedException {
        ZXingScannerView scanner = openScanner(screen.get(), button);
        // The scanner adds its camera preview as a child only after starting, so the test waits
        // for it before recording it.
        StubConference.until(() -> scanner.getChildCount() > 0);
        View preview = scanner.getChildAt(0);
        // Pausing and resuming should release the camera and start it again, which lays out a new
        // preview view.
        screen.pause().resume();
        StubConference.until(() -> scanner.getChildAt(0) != preview);
    }

    /** Opens the scanner and hands it the text. */
    static void scanText(Activity activity, String text) {
        // handleResult is then called directly with a QR_CODE result and no raw bytes or points,
        // as if the camera had decoded the text. This needs the activity to implement
        // ZXingScannerView.ResultHandler.
        openScanner(activity, R.id.btnScan);
        ((ZXingScannerView.ResultHandler) activity).handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
    }

    /** Scans the text and waits for the answer's dialog. */
    static Dialog scan(Activity activity, String text) throws InterruptedException {
        // The dialog showing before the scan is recorded so an older one cannot satisfy the wait.
        Dialog before = ShadowDialog.getLatestDialog();
        scanText(activity, text);
        // The wait also needs the loading overlay gone, so any work the scan started is done
        // before the caller reads points or the grid.
        StubConference.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && activity.findViewById(R.id.flLoading).getVisibility() == View.GONE);
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        // The text is read from the android.R.id.message view that alert dialogs use for their
        // message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Scans a stamp, checks the points and the grid's size, and returns the laid-out row. */
    private static StampRecyclerAdapter.ViewHolder scanAndCount(PassportActivity activity, String stamp, int points, int stamps, int row) throws Exception {
        scan(activity, stamp);
        assertEquals(String.valueOf(points), ((TextView) activity.findViewById(R.id.tvPoint)).getText().toString());
        RecyclerView grid = activity.findViewById(R.id.rvStamp);
        // The adapter's count is the number of distinct stamps, not the number of scans.
        assertEquals(stamps, grid.getAdapter().getItemCount());
        // The grid is measured and laid out at 1000 by 1000 so it creates its rows. Without this,
        // findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 1000);
        return (StampRecyclerAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(row);
    }
}
