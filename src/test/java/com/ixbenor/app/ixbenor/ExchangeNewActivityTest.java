/*
 * Robolectric tests of the name-card exchange screen, which reuse PassportActivityTest's scanning
 * helpers to feed a scanned e-mail to ExchangeNewActivity. A registered delegate's e-mail leaves
 * one new card request kept by StubConference's server and switches the screen to its pending
 * state. An unknown e-mail leaves title and scan button as they were and shows the server's
 * message. The other tests send a CardItem through a Parcel and check that the scanner regains its
 * camera after a pause.
 */
package com.ixbenor.app.ixbenor;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import datacontract.CardItem;

@RunWith(RobolectricTestRunner.class)
public class ExchangeNewActivityTest {

    @Test
    public void aScannedDelegateEmailLeavesAPendingRequest() throws Exception {
        StubConference.join(true);
        ExchangeNewActivity activity = Robolectric.buildActivity(ExchangeNewActivity.class).setup().get();
        // The cards already kept are counted first, so the new request is expected at index kept
        // and the total at kept + 1.
        int kept = StubConference.server().kept(StubConference.ID, "cards").size();

        PassportActivityTest.scanText(activity, "dan.okafor@example.com");
        // The loading overlay hides once the server has answered, so waiting for GONE keeps the
        // title from being read too early.
        StubConference.until(() -> activity.findViewById(R.id.flLoading).getVisibility() == View.GONE);

        assertEquals("Your name card request is pending.", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btnScan).getVisibility());
        JsonArray cards = StubConference.server().kept(StubConference.ID, "cards");
        assertEquals(kept + 1, cards.size());
        JsonObject card = cards.get(kept).getAsJsonObject();
        assertEquals(StubConference.EMAIL, card.get("user_A_email").getAsString());
        // The stored request holds the joined user's e-mail as side A and the scanned delegate's
        // name as side B.
        assertEquals("Dan Okafor", card.get("user_B_name").getAsString());
    }

    @Test
    public void aCardWithoutIsPrimaryGoesThroughAParcel() {
        // The card has only a name set and isPrimary left as it is, and must still survive writing
        // to and reading from a Parcel.
        CardItem card = new CardItem();
        card.user_B_name = "Dan Okafor";
        assertEquals("Dan Okafor", StubConference.parcelled(card, CardItem.CREATOR).user_B_name);
    }

    @Test
    public void anUnknownEmailShowsTheServersError() throws Exception {
        StubConference.join(true);
        ExchangeNewActivity activity = Robolectric.buildActivity(ExchangeNewActivity.class).setup().get();
        String title = ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();

        assertEquals("No delegate is registered with the e-mail nobody@example.com.",
                PassportActivityTest.message(PassportActivityTest.scan(activity, "nobody@example.com")));
        // Title and scan button are compared with their state before the scan, so a rejected
        // e-mail changes neither.
        assertEquals(title, ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnScan).getVisibility());
    }

    @Test
    public void theScannerGetsItsCameraBackWhenTheScreenResumes() throws Exception {
        StubConference.join(true);
        PassportActivityTest.cameraBackAfterPause(Robolectric.buildActivity(ExchangeNewActivity.class).setup(), R.id.btnScan);
    }
}
