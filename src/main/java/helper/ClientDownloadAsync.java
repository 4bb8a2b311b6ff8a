package helper;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * GETs the URL it is executed with off the main thread and hands the body to its listener on the
 * main thread; the body is null when the request fails.
 */
public class ClientDownloadAsync extends AsyncTask<String, Void, String> {

    private static final String TAG = "ClientDownloadAsync";

    public interface OnDownloadCompleteListener {
        void onDownloadCompleted(String result);
    }

    private final OnDownloadCompleteListener listener;

    public ClientDownloadAsync(OnDownloadCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setRequestProperty("Accept", "application/json");
            return readBody(connection);
        } catch (IOException e) {
            Log.e(TAG, "GET " + urls[0] + " failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null)
            listener.onDownloadCompleted(result);
    }

    /**
     * The body of a 2xx answer as UTF-8 text, or null for any other status.
     */
    static String readBody(HttpURLConnection connection) throws IOException {
        try {
            if (connection.getResponseCode() / 100 != 2)
                return null;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; )
                    out.write(buffer, 0, n);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
