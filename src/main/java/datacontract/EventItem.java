package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class contains the details of the event as a whole, such as its hashtag
 */
public class EventItem implements Parcelable {
    public String hashtag; /** the event's hashtag without '#', used when sharing */

    public EventItem() {}

    public EventItem(Parcel in) {
        hashtag = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hashtag);
    }

    public static final Parcelable.Creator<EventItem> CREATOR
            = new Parcelable.Creator<EventItem>() {
        public EventItem createFromParcel(Parcel in) {
            return new EventItem(in);
        }

        public EventItem[] newArray(int size) {
            return new EventItem[size];
        }
    };
}
