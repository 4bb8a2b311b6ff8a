package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class contains details for uploading a business card of a user
 */
public class CardItem implements Parcelable {
    public String requestId; /** requestId is the last three characters of user_A_id plus that of user_B_id (e.g. xh36de) */
    public int requestStatus; /** 0=default status, 1=card exchange request accepted, 2=card exchange request denied */
    public String user_A_id; /** user_A_id is generated from user_A_email and conference id */
    public String user_A_email;
    public String user_A_token;
    public String user_A_name;
    public String user_B_id; /** user_B_id is generated from user_B_email and conference id */
    public String user_B_email;
    public String user_B_token;
    public String user_B_name;
    public String userId;
    public String userName;
    public String userEmail;
    public String userMobile;
    public String userCompany;
    public String userTitle;
    public Boolean isPrimary; /** this is the value that determining which person-in-action will be stored as user A */

    public CardItem() {}

    /**
     * This function is used to create a card item out from a parcel in Bundle object
     * @param in
     */
    public CardItem(Parcel in) {
        // Reads every field in the order writeToParcel writes them. requestStatus is the second
        // value and isPrimary the last, so the two methods must change together.
        requestId = in.readString();
        requestStatus = in.readInt();
        user_A_id = in.readString();
        user_A_email = in.readString();
        user_A_token = in.readString();
        user_A_name = in.readString();
        user_B_id = in.readString();
        user_B_email = in.readString();
        user_B_token = in.readString();
        user_B_name = in.readString();
        userId = in.readString();
        userName = in.readString();
        userEmail = in.readString();
        userMobile = in.readString();
        userCompany = in.readString();
        userTitle = in.readString();
        // Only the value 1 reads back as true, which matches the 1 or 0 that writeToParcel writes.
        isPrimary = (in.readInt() == 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This function is used to write a card item into a parcel in Bundle object
     * @param dest
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order defines the layout the Parcel constructor reads. The A-side user fields
        // are four strings written before the four B-side strings, in the same id, email, token,
        // name order.
        dest.writeString(requestId);
        dest.writeInt(requestStatus);
        dest.writeString(user_A_id);
        dest.writeString(user_A_email);
        dest.writeString(user_A_token);
        dest.writeString(user_A_name);
        dest.writeString(user_B_id);
        dest.writeString(user_B_email);
        dest.writeString(user_B_token);
        dest.writeString(user_B_name);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userEmail);
        dest.writeString(userMobile);
        dest.writeString(userCompany);
        dest.writeString(userTitle);
        // An unset isPrimary is written as false.
        dest.writeInt(Boolean.TRUE.equals(isPrimary) ? 1 : 0);
    }

    /**
     * The platform finds this by name when a card is read back from a parcel.
     */
    public static Parcelable.Creator<CardItem> CREATOR
            = new Parcelable.Creator<CardItem>() {
        public CardItem createFromParcel(Parcel in) {
            return new CardItem(in);
        }

        public CardItem[] newArray(int size) {
            return new CardItem[size];
        }
    };
}
