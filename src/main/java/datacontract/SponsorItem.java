/*
 * Carries one sponsor's id, name, photo, website and description as five strings through a Parcel.
 * It is also the element type that SponsorCategoryItem parcels as a typed list.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

public class SponsorItem implements Parcelable {
	public String id;
	public String name;
	public String photo;
	public String website;
	public String description;

	public SponsorItem() {
		super();
	}

	/**
	 * Parcel strings are positional and carry no names, so this read order must stay identical to
	 * writeToParcel.
	 */
	public SponsorItem(Parcel in) {
		id = in.readString();
		name = in.readString();
		photo = in.readString();
		website = in.readString();
		description = in.readString();

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(photo);
		dest.writeString(website);
		dest.writeString(description);

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static Parcelable.Creator<SponsorItem> CREATOR = new Parcelable.Creator<SponsorItem>() {
		@Override
		public SponsorItem createFromParcel(Parcel source) {
			return new SponsorItem(source);
		}

		@Override
		public SponsorItem[] newArray(int size) {
			return new SponsorItem[size];
		}
	};
}
