package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * This class contains details of a day (e.g. day 1 of the two-day conference) including its track list
 */
public class DayItem implements Parcelable {
    public String date;
    public String id;
    public String name;
    public ArrayList<TrackItem> trackList;

    public DayItem() {}

    /**
     * This function is used to create a day item out from a parcel in Bundle object
     * @param in
     */
    public DayItem(Parcel in) {
        // Reads in the order writeToParcel writes. trackList comes last and is always non-null
        // afterwards.
        date = in.readString();
        id = in.readString();
        name = in.readString();
        trackList = new ArrayList<TrackItem>();
        in.readTypedList(trackList, TrackItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This function is used to write a day item into a parcel in Bundle object
     * @param dest
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(id);
        dest.writeString(name);
        // Each track is written through TrackItem's own writeToParcel, so a day's parcel nests its
        // whole track list.
        dest.writeTypedList(trackList);
    }

    public static final Parcelable.Creator<DayItem> CREATOR
            = new Parcelable.Creator<DayItem>() {
        public DayItem createFromParcel(Parcel in) {
            return new DayItem(in);
        }

        public DayItem[] newArray(int size) {
            return new DayItem[size];
        }
    };
}
