package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class contains text prompt that users input as notes. The class is used to add more details to an activity.
 */
public class NoteItem implements Parcelable{
    public String note;
    public String activityId; /** the activity that this note is attached to */
    public boolean isSynced;
    
    public NoteItem() {}

    /**
     * This function is used to create a note item out from a parcel in Bundle object
     * @param in
     */
    public NoteItem(Parcel in) {
        // Reads note, activityId and isSynced in the order writeToParcel writes them.
        note = in.readString();
        activityId = in.readString();
        // Only 1 reads back as true, which matches the 1 or 0 written below.
        isSynced = (in.readInt() == 1);
    }

    @Override
	public int describeContents() {
		return 0;
	}

    /**
     * This function is used to write a note item into a parcel in Bundle object
     * @param dest
     * @param flags
     */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(note);
        dest.writeString(activityId);
        dest.writeInt(isSynced ? 1 : 0);
	}

    /**
     * The platform finds this by name when ConferenceItem reads its notes list back.
     */
    public static Parcelable.Creator<NoteItem> CREATOR
            = new Parcelable.Creator<NoteItem>() {
        public NoteItem createFromParcel(Parcel in) {
            return new NoteItem(in);
        }
        public NoteItem[] newArray(int size) {
            return new NoteItem[size];
        }
    };
}
