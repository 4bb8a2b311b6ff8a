package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * This class contains details of an activity, including start time, end time, speakers, venue, etc.
 */
public class ActivityItem implements Parcelable {
    public String attachment; /** appears under "Resources" section */
    public String endTime;
    public boolean hasPolling;
    public boolean hasQA;
    public String id;
    public Boolean isEvaluationRequired;
    public ArrayList<StaffItem> staffList;
    public String startTime; /** a 24-hour time stamp */
    public String title; /** The first 30-ish characters of the LONG title of the activity */
    public String description; /** appears under "Details" section; in HTML format */
    public String photo; /** full path to the photo. It can be an article's photo or staff's photo, depending on the activity type */
    public String tile;
    public String venueDescription;
    public String venueId;
    public String venueName;

    public ActivityItem() {}

    /**
     * This function is used to create an activity item out from a parcel in Bundle object
     * @param in
     */
    public ActivityItem(Parcel in) {
        attachment = in.readString();
        endTime = in.readString();
        // Booleans travel as ints, and any non-zero value reads back as true.
        hasPolling = (in.readInt() != 0);
        hasQA = (in.readInt() != 0);
        id = in.readString();
        // The boxed field always comes back non-null from a parcel.
        isEvaluationRequired = (in.readInt() != 0);
        // readTypedList fills the list it is given, so a fresh list is made first. A null list
        // written on the other side arrives as an empty list.
        staffList = new ArrayList<StaffItem>();
        in.readTypedList(staffList, StaffItem.CREATOR);
        startTime = in.readString();
        title = in.readString();
        description = in.readString();
        photo = in.readString();
        tile = in.readString();
        venueDescription = in.readString();
        venueId = in.readString();
        venueName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This function is used to write an activity item into a parcel in Bundle object
     * @param dest
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout. staffList sits between the three flag ints and
        // startTime, so moving it shifts every later string.
        dest.writeString(attachment);
        dest.writeString(endTime);
        dest.writeInt(hasPolling ? 1 : 0);
        dest.writeInt(hasQA ? 1 : 0);
        dest.writeString(id);
        // An unset flag is written as false.
        dest.writeInt(Boolean.TRUE.equals(isEvaluationRequired) ? 1 : 0);
        dest.writeTypedList(staffList);
        dest.writeString(startTime);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(photo);
        dest.writeString(tile);
        dest.writeString(venueDescription);
        dest.writeString(venueId);
        dest.writeString(venueName);
    }

    /**
     * The platform finds this CREATOR by name when it rebuilds an activity, including inside typed
     * lists of activities.
     */
    public static Parcelable.Creator<ActivityItem> CREATOR
            = new Parcelable.Creator<ActivityItem>() {
        public ActivityItem createFromParcel(Parcel in) {
            return new ActivityItem(in);
        }

        public ActivityItem[] newArray(int size) {
            return new ActivityItem[size];
        }
    };
}
