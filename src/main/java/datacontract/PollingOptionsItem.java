/*
 * Holds one poll answer option and its selection state, but parcels only the answer text and
 * answerId, in that order, for the Parcel constructor to read back.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

public class PollingOptionsItem implements Parcelable{
	public String answer;
	public String answerId;
	/**
	 * Selection state is not written to the Parcel, so an option rebuilt from a Parcel starts
	 * unchecked because isChecked defaults to false.
	 */
	private boolean isChecked;
	
	public PollingOptionsItem(){
		super();
	}
	
	public PollingOptionsItem(Parcel in)
	{
		answer = in.readString();
		answerId = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(answer);
		dest.writeString(answerId);
		
	}
	
	public boolean getIsChecked() {
		return isChecked;
	}
	
	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static Parcelable.Creator<PollingOptionsItem> CREATOR = new Parcelable.Creator<PollingOptionsItem>()
	{
		@Override
		public PollingOptionsItem createFromParcel(Parcel source) {
			return new PollingOptionsItem(source);
		}

		@Override
		public PollingOptionsItem[] newArray(int size) {
			return new PollingOptionsItem[size];
		}
	};
}
