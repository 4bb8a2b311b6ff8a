/*
 * Groups SponsorItem objects under a category id and name, and parcels id, name and then the
 * sponsor list. Each sponsor is written and rebuilt through SponsorItem's own parceling.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SponsorCategoryItem implements Parcelable {

	public String id;
	public String name;
	public ArrayList<SponsorItem> sponsorList;

	public SponsorCategoryItem() {
		super();
	}

	public SponsorCategoryItem(Parcel in) {
		id = in.readString();
		name = in.readString();
		// A fresh list is filled by readTypedList, so sponsorList is non-null after unparceling;
		// the creator passed here has to match the element type that writeTypedList wrote.
		sponsorList = new ArrayList<SponsorItem>();
		in.readTypedList(sponsorList, SponsorItem.CREATOR);

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeTypedList(sponsorList);

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static Parcelable.Creator<SponsorCategoryItem> CREATOR = new Parcelable.Creator<SponsorCategoryItem>() {
		@Override
		public SponsorCategoryItem createFromParcel(Parcel source) {
			return new SponsorCategoryItem(source);
		}

		@Override
		public SponsorCategoryItem[] newArray(int size) {
			return new SponsorCategoryItem[size];
		}
	};
}
