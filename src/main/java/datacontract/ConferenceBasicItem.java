package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class contains basic information of a conference, such as id, name, description, etc.
 */
public class ConferenceBasicItem implements Parcelable {
    public String id;
    public String name;
    public String api;
    public String themeColor; /** theme color e.g. 000000 for black */
    public String textColor; /** color of text above theme-color */
    public String panelColor1; /** background color for theme panel */
    public String panelColor2; /** background color for gradient */
    public String textColor1;
    public String textColor2;
    public String venue;
    public String description;
    public String location;
    public String notificationTag;
    public String startDate;
    public String endDate;
    public AssetsItem assets;/** contains file paths of pictures including logo-photo, background-photo, etc */
    public SocialMediaItem socialMedia; /** the links statement to the conference's fb, tw, etc pages */
    public String termsURL; /** the link to the conference's terms and conditions. If null, then it will not appear in app's menu */

    public ConferenceBasicItem() {}

    /**
     * This function is used to create an conference basic item out from a parcel in Bundle object
     * @param in
     */
    public ConferenceBasicItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        api = in.readString();
        themeColor = in.readString();
        textColor = in.readString();
        panelColor1 = in.readString();
        panelColor2 = in.readString();
        textColor1 = in.readString();
        textColor2 = in.readString();
        venue = in.readString();
        description = in.readString();
        location = in.readString();
        notificationTag = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        // readParcelable needs a class loader that can find the nested class. An item written as
        // null comes back null.
        assets = in.readParcelable(AssetsItem.class.getClassLoader());
        socialMedia = in.readParcelable(SocialMediaItem.class.getClassLoader());
        termsURL = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This function is used to write a confBasic item into a parcel in Bundle object
     * @param dest
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(api);
        dest.writeString(themeColor);
        dest.writeString(textColor);
        dest.writeString(panelColor1);
        dest.writeString(panelColor2);
        dest.writeString(textColor1);
        dest.writeString(textColor2);
        dest.writeString(venue);
        dest.writeString(description);
        dest.writeString(location);
        dest.writeString(notificationTag);
        dest.writeString(startDate);
        dest.writeString(endDate);
        // flags are passed through so the nested items are written under the same context as this
        // one.
        dest.writeParcelable(assets, flags);
        dest.writeParcelable(socialMedia, flags);
        dest.writeString(termsURL);
    }

    /**
     * The platform finds this by name, for example when ConferenceItem reads confDetails back.
     */
    public static final Parcelable.Creator<ConferenceBasicItem> CREATOR
            = new Parcelable.Creator<ConferenceBasicItem>() {
        public ConferenceBasicItem createFromParcel(Parcel in) {
            return new ConferenceBasicItem(in);
        }

        public ConferenceBasicItem[] newArray(int size) {
            return new ConferenceBasicItem[size];
        }
    };
}
