package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class contains details of an announcement
 */
public class AnnouncementItem implements Parcelable {
    public String id; /** the unique id created by the system for each announcement */
    public String description; /** detailed description of the announcement */
    public String timestamp;

    public AnnouncementItem() {}

    /**
     * This function is used to create an announcement item out from a parcel in Bundle object
     * @param in
     */
    public AnnouncementItem(Parcel in) {
        id = in.readString();
        description = in.readString();
        timestamp = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This function is used to write a announcement item into a parcel in Bundle object
     * @param dest
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(description);
        dest.writeString(timestamp);
    }

    /**
     * The platform finds this by name when it rebuilds announcements, such as the typed list in
     * ConferenceItem.
     */
    public static Parcelable.Creator<AnnouncementItem> CREATOR
            = new Parcelable.Creator<AnnouncementItem>() {
        public AnnouncementItem createFromParcel(Parcel in) {
            return new AnnouncementItem(in);
        }
        public AnnouncementItem[] newArray(int size) {
            return new AnnouncementItem[size];
        }
    };
}
