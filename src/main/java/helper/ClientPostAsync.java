package helper;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs the JSON string it is executed with to its URL off the main thread and hands the answer's
 * body to its listener on the main thread; the body is null when the request fails.
 */
public class ClientPostAsync extends AsyncTask<String, Void, String> {

    private static final String TAG = "ClientPostAsync";

    public interface OnPostCompleteListener {
        void onPostCompleted(String result);
    }

    private final String url;
    private final OnPostCompleteListener listener;

    public ClientPostAsync(String url, OnPostCompleteListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            byte[] body = (json.length > 0 && json[0] != null ? json[0] : "").getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            return ClientDownloadAsync.readBody(connection);
        } catch (IOException e) {
            Log.e(TAG, "POST " + url + " failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null)
            listener.onPostCompleted(result);
    }
}
