/*
 * Groups StaffItem entries under an id and roleName, and parcels id, roleName and then the staff
 * list, the same layout SponsorCategoryItem uses.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class StaffCategoryItem implements Parcelable {

	public String id;
	public String roleName;
	public ArrayList<StaffItem> staffList;

	public StaffCategoryItem() {
		super();
	}

	public StaffCategoryItem(Parcel in) {
		id = in.readString();
		roleName = in.readString();
		// The list is allocated before reading, so staffList is non-null after unparceling; each
		// StaffItem is rebuilt from its twelve strings through its CREATOR.
		staffList = new ArrayList<StaffItem>();
		in.readTypedList(staffList, StaffItem.CREATOR);

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(roleName);
		dest.writeTypedList(staffList);

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static Parcelable.Creator<StaffCategoryItem> CREATOR = new Parcelable.Creator<StaffCategoryItem>() {
		@Override
		public StaffCategoryItem createFromParcel(Parcel source) {
			return new StaffCategoryItem(source);
		}

		@Override
		public StaffCategoryItem[] newArray(int size) {
			return new StaffCategoryItem[size];
		}
	};
}
