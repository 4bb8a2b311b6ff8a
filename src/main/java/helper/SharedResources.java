/*
 * Holds app-wide constants and mutable static state shared by the helpers. This covers string keys
 * for stored and passed values, the in-memory conference cache, the selected conference index, and
 * server and notification settings. Because the fields are static, their values last for the life
 * of the process. They are lost when the process ends unless saved, as the conference list is
 * through ConferencesHelper.
 */
package helper;

import datacontract.ConferenceItem;

import java.util.ArrayList;

public class SharedResources {

    public final static String NOTIFICATION_TOKEN = "FCMtoken";

    public final static String NOTIFICATION_REGISTRATION_ID = "registrationID";
    public final static String IxbeNor_CONFERENCE_TAG = "IxbeNor_CONFERENCE_TAG";
    public final static String NOTIFICATION_TAG = "IxbeNorNotificationTag";
    public final static String NOTE_ACTIVITY_ITEM = "IxbeNor_NOTE_ACTIVITY_ITEM";
    public final static String QUESTION_ITEM = "IxbeNor_QUESTION_ITEM";
    public final static String MANAGE_CONFERENCE_BACK_ARROW = "IxbeNor_MANAGE_CONFERENCE_BACK_ARROW";
    public final static String NOTIFICATION_ID = "NOTIFICATION_ID";
    public final static String NOTIFICATION_TIMESTAMP = "NOTIFICATION_TIMESTAMP";
    public final static String NOTIFICATION_DESCRIPTION = "NOTIFICATION_DESCRIPTION";
    public final static String IXBENOR_CONFERENCE_ID = "IXBENOR_CONFERENCE_ID";
    public final static String ACTIVITY_ID = "IxbeNor_ACTIVITY_ID";
    public final static String CARD_EXCHANGE_REQUEST_ID = "CARD_EXCHANGE_REQUEST_ID";
    public final static String CARD_EXCHANGE_TYPE = "CARD_EXCHANGE_TYPE";
    public final static String GOOGLE_PLAY_REVIEW = "Ixbenor_PLAY_REVIEW";
    public final static String SPONSOR_LOGO = "Ixbenor_PHOTO";
    public final static String Ixbenor_CHECK_EXPIRED_TIMESTAMP = "CHECK_EXPIRED_TIMESTAMP";
    public final static String IxbeNor_REDIRECT_TO_CONFERENCE = "IxbeNor_REDIRECT_TO_CONFERENCE";
    public final static String SPONSOR_SURVEY = "Ixbenor_SPONSOR_SURVEY";
    public final static String ACTIVITY_DETAIL = "activityDetail";
    public final static String ACTIVITY_DATE = "activityDate";
    public final static String ACTIVITY_DAY_NAME = "activityDayName";
    public final static String FORCE_NOTIFICATIONS_REGISTRATION = "IXBENOR_FORCE_REGISTRATION";
    public final static String APP_INFO = "IXBENOR_GAINSECURE";

    /**
     * Preference key under which ConferencesHelper stores the conference list as JSON.
     */
    public final static String CONFERENCES_PREFS = "IXBENOR_CONFERENCES_PREFS";
    /**
     * Stays null until ConferencesHelper first loads it; that null is what triggers the load, so
     * setting it back to null forces a reload from preferences.
     */
    public static ArrayList<ConferenceItem> conferences;
    /**
     * Index into conferences. It starts at 0 as an int field, and values of -1 or below make the
     * colour getters fall back.
     */
    public static int currentConferenceIndex;
    public static boolean multipleConference = true;
    /**
     * Hex colour strings in a form Color.parseColor accepts.
     */
    public static final String blackTheme = "#333333";
    public static final String whiteTheme = "#FFFFFF";

    public static final String STAMP_ID = "stampId";
    public static final int IXBENOR_UPDATE_QNA = 32;

    public static String masterServerUrl = "https://api.conference-app.example/api/";
    /**
     * The user's initials avatar is this address followed by the URL-encoded name.
     */
    public static String avatarBaseUrl = "https://api.dicebear.com/9.x/initials/svg?seed=";
    /**
     * SimpleDateFormat pattern used for the timestamp part of the device notification tag.
     */
    public static String TimeStampFormat = "yyyy-MM-dd:HH:mm:ss";

    public static String SenderId = "YOUR_SENDER_ID";
    public static String HubName = "Ixbenor";
    public static String HubListenConnectionString = "Endpoint=sb://notifications-hub.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY";

    public static String languageCode;
    public static String conferenceCode = "";

}
