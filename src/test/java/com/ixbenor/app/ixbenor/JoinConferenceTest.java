/*
 * Robolectric tests of joining a conference, from a typed or scanned code through
 * LoadingConferenceActivity and SplashscreenActivity to WelcomeActivity or MainActivity.
 * LauncherChainTest's next() and open() follow the chain by taking each started Intent in order
 * and building the screen it names. StubConference sets up an empty, joined or offline state.
 * Checks read the stored conference list, the current index in SharedResources, the toasts for an
 * empty, unknown or offline code, and the scanner's camera permission flow.
 */
package com.ixbenor.app.ixbenor;

import static com.ixbenor.app.ixbenor.LauncherChainTest.next;
import static com.ixbenor.app.ixbenor.LauncherChainTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import datacontract.ConferenceItem;
import helper.ConferencesHelper;
import helper.SharedResources;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

@RunWith(RobolectricTestRunner.class)
public class JoinConferenceTest {

    /**
     * The startup screen's own setup may start Intents, so they are cleared before the tap,
     * letting open() find the code screen; the caller then inspects what Join started.
     */
    private static StartupCodeActivity typeCode(String code) throws Exception {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        startup.findViewById(R.id.llTypeCode).performClick();
        StartupCodeActivity activity = open(StartupCodeActivity.class);
        ((EditText) activity.findViewById(R.id.txtConferenceCode)).setText(code);
        activity.findViewById(R.id.btnJoin).performClick();
        return activity;
    }

    @Test
    public void typedCodeJoinsTheConferenceAndLandsOnWelcome() throws Exception {
        StubConference.reset();
        // The spaces around the code are dropped before it goes into the extra, while its lower
        // case is kept as typed.
        typeCode(" ixb2026 ");
        assertEquals("ixb2026", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra(SharedResources.IxbeNor_CONFERENCE_TAG));
        open(LoadingConferenceActivity.class);
        open(SplashscreenActivity.class);

        ConferenceItem conference = ConferencesHelper.getConference(StubConference.prefs(), SharedResources.currentConferenceIndex);
        assertEquals(StubConference.ID, conference.id);
        // Links and button name come with a further background fetch, so the test waits for
        // resourceLink before reading them.
        StubConference.until(() -> conference.resourceLink != null);
        assertEquals("https://tickets.example/ixbenor-summit-2026", conference.registrationLink);
        assertEquals("Programme", conference.resourceButtonName);
        assertEquals("https://ixbenor.example/programme.pdf", conference.resourceLink);
        // Advancing the main looper by one second runs the splash screen's delayed start of the
        // next screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        open(WelcomeActivity.class);
    }

    @Test
    public void rejoiningKeepsOneEntryAndMakesItCurrent() throws Exception {
        // Two conferences are stored, the joined one at index 0 and the expired one at index 1,
        // which is made current; rejoining by code must make index 0 current and leave the count
        // at 2.
        StubConference.join(false);
        LauncherChainTest.joinExpired();
        SharedResources.currentConferenceIndex = 1;
        Intent intent = new Intent(StubConference.context(), LoadingConferenceActivity.class).putExtra(SharedResources.IxbeNor_CONFERENCE_TAG, "IXB2026");
        Robolectric.buildActivity(LoadingConferenceActivity.class, intent).setup();

        open(SplashscreenActivity.class);
        assertEquals(0, SharedResources.currentConferenceIndex);
        assertEquals(2, ConferencesHelper.getConferences(StubConference.prefs()).size());
    }

    @Test
    public void emptyCodeShowsAMessageAndOpensNothing() throws Exception {
        StubConference.reset();
        // A code of spaces only counts as empty: a toast asks for a code and no screen is started.
        typeCode("  ");
        assertEquals("Please enter the conference code.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void unknownCodeShowsTheServersErrorAndGoesBack() throws Exception {
        StubConference.reset();
        // The loading screen finishes after the server rejects the code, and no conference is
        // stored.
        typeCode("NOPE");
        LoadingConferenceActivity loading = open(LoadingConferenceActivity.class);
        StubConference.until(loading::isFinishing);

        assertEquals("There is no conference with the code NOPE.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(ConferencesHelper.getConferences(StubConference.prefs()).isEmpty());
    }

    @Test
    public void offlineLoadingShowsOffline() throws Exception {
        StubConference.reset();
        StubConference.offline();
        typeCode("IXB2026");
        open(LoadingConferenceActivity.class);

        assertEquals(StubConference.context().getString(R.string.offline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedCodeGoesToLoadingConference() throws Exception {
        StubConference.reset();
        // With a camera present, the scan tap asks for the CAMERA permission, and the same request
        // code is answered by hand below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        activity.findViewById(R.id.llScanQr).performClick();
        assertEquals(888, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not deliver the permission answer itself, so it is granted on the
        // shadow and passed to onRequestPermissionsResult; the scanner view then becomes the
        // content's first child.
        activity.onRequestPermissionsResult(888, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof ZXingScannerView);

        // A decoded QR result goes straight to handleResult, which must start the loading screen
        // with the code as read.
        activity.handleResult(new Result("IXB2026", null, null, BarcodeFormat.QR_CODE));
        Intent intent = next();
        assertEquals(LoadingConferenceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("IXB2026", intent.getStringExtra(SharedResources.IxbeNor_CONFERENCE_TAG));
    }

    @Test
    public void theScannerGetsItsCameraBackWhenStartupResumes() throws Exception {
        StubConference.reset();
        PassportActivityTest.cameraBackAfterPause(Robolectric.buildActivity(StartupActivity.class).setup(), R.id.llScanQr);
    }

    @Test
    public void noCameraShowsAToast() throws Exception {
        StubConference.reset();
        // Without a camera feature, the scan tap shows the camera-undetected message.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        activity.findViewById(R.id.llScanQr).performClick();

        assertEquals(StubConference.context().getString(R.string.ppCameraUndetected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashscreenOpensMainForALoggedInUser() throws Exception {
        StubConference.join(true);
        // With a joined user, the splash screen leads on to MainActivity once its delay has run.
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        open(MainActivity.class);
    }
}
