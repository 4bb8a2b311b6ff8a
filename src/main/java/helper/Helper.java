/*
 * Builds the tags used to register this device for notifications and checks whether the app is in
 * the foreground. generateDeviceTag creates a per-install tag once and then reuses it.
 * getNotificationsTags puts that tag first, followed by each stored conference's notification tag.
 * The nested AsyncTask runs the foreground check off the main thread.
 */
package helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import datacontract.ConferenceItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Helper {

    private static final String TAG = "HelperClass";


    public static String generateDeviceTag(SharedPreferences prefs)
    {
        String tag = prefs.getString(SharedResources.NOTIFICATION_TAG, "");
        if (StringHelper.isNullOrEmpty(tag)) {
            java.text.DateFormat dateFormatter = new SimpleDateFormat(SharedResources.TimeStampFormat);
            Date date = new Date();
            // The tag is a random UUID joined by "-" to the current time in TimeStampFormat, and
            // it is stored so that later calls return the same value.
            tag = UUID.randomUUID().toString() + "-" + dateFormatter.format(date);
            prefs.edit().putString(SharedResources.NOTIFICATION_TAG, tag).apply();
            Log.d(TAG, "Guid for tag notification : " + tag);
        }
        else
            Log.d(TAG, "Guid for tag notification : " + prefs.getString(SharedResources.NOTIFICATION_TAG, ""));
        // Reading back from preferences also works for a freshly created tag, because apply
        // updates the in-memory values immediately.
        return prefs.getString(SharedResources.NOTIFICATION_TAG, "");
    }

    public static String[] getNotificationsTags(SharedPreferences prefs)
    {
        List<String> tags = new ArrayList<>();

        tags.add(generateDeviceTag(prefs));

        // Conference tags are added only when multipleConference is set; entries without details
        // or with an empty tag are skipped.
        if(SharedResources.multipleConference && ConferencesHelper.getConferences(prefs) != null && ConferencesHelper.getConferences(prefs).size() > 0)
        {
            for(ConferenceItem conference : ConferencesHelper.getConferences(prefs))
                if(conference != null && conference.confDetails != null && !StringHelper.isNullOrEmpty(conference.confDetails.notificationTag))
                    tags.add(conference.confDetails.notificationTag);
        }

        return tags.toArray(new String[0]);
    }

    public static class doesAppOnForeground extends AsyncTask<Context, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Context... contexts) {
            // contexts[0] must be present, or indexing throws.
            return isAppOnForeground(contexts[0].getApplicationContext());
        }

        private boolean isAppOnForeground(Context context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null)
                return false;

            String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName))
                    return true;

            return false;
        }
    }

}
