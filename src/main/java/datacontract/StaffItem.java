/*
 * Carries a staff member's profile through a Parcel as twelve string fields covering contact,
 * social and display data. It is the element type of StaffCategoryItem's staff list.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

public class StaffItem implements Parcelable {
	public String biography;
	public String email;
	public String facebook;
	public String firstAlphabet;
	public String id;
	public String linkedIn;
	public String name;
	public String photo;
	public String position;
	public String roles;
	public String subTitle;
	public String twitter;

	public StaffItem() {
		super();
	}

	/**
	 * Reads the twelve strings in the sequence writeToParcel writes them. Adding a field to only
	 * one side shifts every later value: a new write inserted after biography, with no matching
	 * read, would land its value in email.
	 */
	public StaffItem(Parcel in) {
		biography = in.readString();
		email = in.readString();
		facebook = in.readString();
		firstAlphabet = in.readString();
		id = in.readString();
		linkedIn = in.readString();
		name = in.readString();
		photo = in.readString();
		position = in.readString();
		roles = in.readString();
		subTitle = in.readString();
		twitter = in.readString();
	}

	/**
	 * Fields are written in alphabetical order of their names, biography through twitter, and the
	 * Parcel constructor has to keep the same sequence.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(biography);
		dest.writeString(email);
		dest.writeString(facebook);
		dest.writeString(firstAlphabet);
		dest.writeString(id);
		dest.writeString(linkedIn);
		dest.writeString(name);
		dest.writeString(photo);
		dest.writeString(position);
		dest.writeString(roles);
		dest.writeString(subTitle);
		dest.writeString(twitter);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static Parcelable.Creator<StaffItem> CREATOR = new Parcelable.Creator<StaffItem>() {
		@Override
		public StaffItem createFromParcel(Parcel source) {
			return new StaffItem(source);
		}

		@Override
		public StaffItem[] newArray(int size) {
			return new StaffItem[size];
		}
	};
}
