/*
 * Shows the signed-in user's e-mail address as a QR code, drawn pixel by pixel into a 350 by 350
 * bitmap, with the title text tinted in the theme colour. Nothing is drawn when the current
 * conference has no user.
 */
package com.ixbenor.app.ixbenor;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import helper.ColorHelper;
import helper.ConferencesHelper;
import helper.SharedResources;

public class QrActivity extends AppCompatActivity {

    //shared resources
    private SharedPreferences prefs;

    /**
     * Pixel size of both the encoded matrix and the bitmap, so each matrix cell maps to exactly
     * one pixel.
     */
    private static final int QR_WIDTH = 350;
    private static final int QR_HEIGHT = 350;

    private TextView tvIxbenor;
    private ImageView imgQr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initialize() {
        prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);
        ColorHelper.setThemeColor(prefs, QrActivity.this, true);
        getReferences();
        setThemeColor();
        generateQRCode();
    }

    private void getReferences() {
        tvIxbenor = findViewById(R.id.tvIxbenor);
        imgQr = findViewById(R.id.imgQr);
    }

    // Renders the user's e-mail as a QR code bitmap
    private void generateQRCode() {
        if (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user != null) {
            QRCodeWriter writer = new QRCodeWriter();
            try {
                BitMatrix bitMatrix = writer.encode(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).user.email, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
                // RGB_565 is enough because only black and white pixels are written.
                Bitmap bmp = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.RGB_565);
                // Example: 350 by 350 gives 122,500 setPixel calls, one for each matrix cell.
                for (int x = 0; x < QR_WIDTH; x++) {
                    for (int y = 0; y < QR_HEIGHT; y++) {
                        bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }

                imgQr.setImageBitmap(bmp);

            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Colours the title text with the stored theme colour, or with R.color.primary when
     * ColorHelper returns -1.
     */
    private void setThemeColor() {
        if (prefs == null) {
            prefs = getSharedPreferences("IXBENOR_GAINSECURE", MODE_PRIVATE);
        }
        int themeColor = ColorHelper.getThemeColor(prefs);
        if (themeColor == -1) {
            themeColor = getResources().getColor(R.color.primary);
        }
        if (themeColor != -1) {
            tvIxbenor.setTextColor(themeColor);
        }
    }
}
