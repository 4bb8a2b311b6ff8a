/*
 * Robolectric test that each of the secretariat screen's five call buttons starts a dial intent
 * and each SMS button starts a view intent. For any one index, both intents carry the same number,
 * and the conference's name is the action bar title.
 */
package com.ixbenor.app.ixbenor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecretariatActivityTest {

    @Test
    public void eachControlDialsOrTextsItsNumber() throws Exception {
        StubConference.join(false);
        SecretariatActivity activity = Robolectric.buildActivity(SecretariatActivity.class).setup().get();

        assertEquals("Ixbenor Summit 2026", activity.getSupportActionBar().getTitle());
        int[] calls = {R.id.btnCall1, R.id.btnCall2, R.id.btnCall3, R.id.btnCall4, R.id.btnCall5};
        int[] messages = {R.id.btnSMS1, R.id.btnSMS2, R.id.btnSMS3, R.id.btnSMS4, R.id.btnSMS5};
        // Index i pairs btnCallN with btnSMSN for N = i + 1, so for i = 0 the expected number ends
        // in 1 and for i = 4 it ends in 5.
        for (int i = 0; i < 5; i++) {
            String number = "+6010000000" + (i + 1);

            activity.findViewById(calls[i]).performClick();
            // getNextStartedActivity takes the intent off Robolectric's queue, so each click is
            // checked against the intent it started itself.
            Intent dial = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel", dial.getData().getScheme());
            assertEquals(number, dial.getData().getSchemeSpecificPart());

            activity.findViewById(messages[i]).performClick();
            Intent sms = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, sms.getAction());
            assertEquals("sms", sms.getData().getScheme());
            assertEquals(number, sms.getData().getSchemeSpecificPart());
        }
    }
}
