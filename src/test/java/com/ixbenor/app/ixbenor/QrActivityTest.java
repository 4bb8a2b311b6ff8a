/*
 * Robolectric tests of the QR screen. With a logged-in user stored, the test reads the image
 * view's bitmap back pixel by pixel and decodes it with ZXing to check that it carries the stub
 * user's email. Without a user, the image view is left with no drawable.
 */
package com.ixbenor.app.ixbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrActivityTest {

    @Test
    public void drawsTheUsersEmailAsAQrCode() throws Exception {
        StubConference.join(true);
        QrActivity activity = Robolectric.buildActivity(QrActivity.class).setup().get();

        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgQr)).getDrawable()).getBitmap();
        // Copies the bitmap's ARGB pixels row by row into one array, with the stride equal to the
        // width, because that is the form RGBLuminanceSource takes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer turns the luminance into black and white before QRCodeReader decodes it;
        // an unreadable code throws rather than returning text, so the test fails either way.
        assertEquals(StubConference.EMAIL, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void drawsNothingWithoutAUser() throws Exception {
        // join(false) stores the conference with no user, so the screen has no email to encode.
        StubConference.join(false);
        QrActivity activity = Robolectric.buildActivity(QrActivity.class).setup().get();

        assertNull(((ImageView) activity.findViewById(R.id.imgQr)).getDrawable());
    }
}
