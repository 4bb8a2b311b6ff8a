/*
 * Carries a stamp's id, name, reward, photo and count through a Parcel, interleaving strings and
 * ints in a fixed order.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

public class StampItem implements Parcelable{
	public String id;
	public String name;
	public int reward;
	public String photo;
	public int count;
	
	public StampItem(){
		super();
	}
	
	/**
	 * Reads string, string, int, string, int exactly as they were written. A type mismatch, such
	 * as readString where writeInt was used, would misread the rest of the Parcel.
	 */
	public StampItem(Parcel in)
	{
		id = in.readString();
		name = in.readString();
		reward = in.readInt();
		photo = in.readString();
		count = in.readInt();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeInt(reward);
		dest.writeString(photo);
		dest.writeInt(count);
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static Parcelable.Creator<StampItem> CREATOR = new Parcelable.Creator<StampItem>()
	{
		@Override
		public StampItem createFromParcel(Parcel source) {
			return new StampItem(source);
		}

		@Override
		public StampItem[] newArray(int size) {
			return new StampItem[size];
		}
	};
}
