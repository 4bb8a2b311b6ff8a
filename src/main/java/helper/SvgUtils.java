/*
 * Shows a conference avatar in an ImageView and caches it as a PNG named after the conference id
 * in the app's external files directory. When that file exists, it is decoded in the background.
 * Otherwise the SVG is downloaded, rendered to a bitmap, saved and shown. A third task then
 * downloads the SVG regardless of the cache and, on success, sets a vector PictureDrawable on the
 * view. Network and file work happens in doInBackground, and the view is changed only in
 * onPostExecute on the UI thread.
 */
package helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SvgUtils {
    public static void loadSvgFromUrl(Context context,String url, ImageView imageView, String conferenceID) {
        // This name must match the one built in saveBitmapToStorage, or the cached file is never
        // found.
        String fileName = "conference_" + conferenceID + "_avatar.png";
        File file = new File(context.getExternalFilesDir(null), fileName);

        if (file.exists()) {
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... voids) {
                    try {
                        try (FileInputStream inputStream = new FileInputStream(file)) {
                            // decodeStream returns null for an unreadable file, in which case the
                            // view is left unchanged.
                            return BitmapFactory.decodeStream(inputStream);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }.execute();
        }
        else {
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... voids) {
                    try {
                        URL requestUrl = new URL(url);
                        HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
                        try (InputStream inputStream = connection.getInputStream()) {

                            // Any failure in download, parsing or rendering is caught below and
                            // yields null, so nothing is saved or shown.
                            SVG svg = SVG.getFromInputStream(inputStream);

                            Bitmap bitmap = convertSvgToBitmap(svg);

                            // Saving happens before returning, so the next call for the same
                            // conference takes the cached branch.
                            saveBitmapToStorage(context,bitmap,conferenceID);

                            return bitmap;
                        } finally {
                            connection.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }.execute();
        }


        // Create an AsyncTask to perform the network call and rendering in the background

        // Execute the AsyncTask
        new AsyncTask<Void, Void, PictureDrawable>() {
            @Override
            protected PictureDrawable doInBackground(Void... voids) {
                try {
                    URL requestUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
                    try (InputStream inputStream = connection.getInputStream()) {

                        SVG svg = SVG.getFromInputStream(inputStream);

                        Picture picture = svg.renderToPicture();

                        return new PictureDrawable(picture);
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(PictureDrawable pictureDrawable) {
                // Set the PictureDrawable to the ImageView
                if (pictureDrawable != null) {
                    // The software layer makes the view draw the Picture-backed drawable without
                    // hardware acceleration.
                    imageView.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
                    imageView.setImageDrawable(pictureDrawable);
                }
            }
        }.execute();
    }

    /**
     * Renders at a fixed 500x500 pixels. Setting the document size scales the SVG to the whole
     * canvas, and ARGB_8888 keeps transparent areas.
     */
    private static Bitmap convertSvgToBitmap(SVG svg) {
        Bitmap bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        svg.setDocumentHeight(500);
        svg.setDocumentWidth(500);

        svg.renderToCanvas(canvas);

        return bitmap;
    }

    private static void saveBitmapToStorage(Context context, Bitmap bitmap, String conferenceID) {
        String fileName = "conference_" + conferenceID + "_avatar.png";
        File file = new File(context.getExternalFilesDir(null), fileName);

        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored; any existing file with the
            // same name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

}
