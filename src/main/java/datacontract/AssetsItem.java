package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class contains the paths of pictures for logo, splash screen, etc
 */
public class AssetsItem implements Parcelable {
    public String logo;
    public String splashScreen;
    public String homeScreen;
    public String drawerScreen;
    public String aboutScreen;

    public AssetsItem() {}

    /**
     * This function is used to create an assets item out from a parcel in Bundle object
     * @param in
     */
    public AssetsItem(Parcel in) {
        logo = in.readString();
        splashScreen = in.readString();
        homeScreen = in.readString();
        drawerScreen = in.readString();
        aboutScreen = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This function is used to write an assets item into a parcel in Bundle object
     * @param dest
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(logo);
        dest.writeString(splashScreen);
        dest.writeString(homeScreen);
        dest.writeString(drawerScreen);
        dest.writeString(aboutScreen);
    }

    /**
     * The platform finds this by name when ConferenceBasicItem reads its nested assets item.
     */
    public static final Parcelable.Creator<AssetsItem> CREATOR
            = new Parcelable.Creator<AssetsItem>() {
        public AssetsItem createFromParcel(Parcel in) {
            return new AssetsItem(in);
        }
        public AssetsItem[] newArray(int size) {
            return new AssetsItem[size];
        }
    };
}
