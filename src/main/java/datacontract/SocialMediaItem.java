/*
 * Carries three social profile strings (facebook, twitter, linkedIn) through a Parcel in a fixed
 * order that the Parcel constructor mirrors.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

public class SocialMediaItem implements Parcelable {

	public String facebook;
	public String twitter;
	public String linkedIn;

	public SocialMediaItem() {
		super();
	}

	public SocialMediaItem(Parcel in) {
		facebook = in.readString();
		twitter = in.readString();
		linkedIn = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(facebook);
		dest.writeString(twitter);
		dest.writeString(linkedIn);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The static CREATOR is the entry point Android uses to rebuild single instances and typed
	 * arrays of this class.
	 */
	public static final Parcelable.Creator<SocialMediaItem> CREATOR = new Parcelable.Creator<SocialMediaItem>() {
		@Override
		public SocialMediaItem createFromParcel(Parcel source) {
			return new SocialMediaItem(source);
		}

		@Override
		public SocialMediaItem[] newArray(int size) {
			return new SocialMediaItem[size];
		}

	};
}
