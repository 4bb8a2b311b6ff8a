package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * This class is used to check whether a conference is expired or not.
 */
public class ExpiredConferences implements Parcelable {
    public ArrayList<String> expired; /** Contains possible Conference ID's that have expired */

    public ExpiredConferences() {}

    /**
     * This function is used to create an expired conference item out from a parcel in Bundle object
     * @param in
     */
    public ExpiredConferences(Parcel in) {
        // The list is always created here, so expired is never null after unparcelling. The
        // no-argument constructor leaves it null.
        expired = new ArrayList<String>();
        in.readStringList(expired);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This function is used to write an expired conference item into a parcel in Bundle object
     * @param dest
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This writes only the string list. A null list reads back as an empty list.
        dest.writeStringList(expired);
    }

    /**
     * The platform finds this by name when it rebuilds the item from a Bundle.
     */
    public static Parcelable.Creator<ExpiredConferences> CREATOR
            = new Parcelable.Creator<ExpiredConferences>() {
        public ExpiredConferences createFromParcel(Parcel in) {
            return new ExpiredConferences(in);
        }
        public ExpiredConferences[] newArray(int size) {
            return new ExpiredConferences[size];
        }
    };
}
