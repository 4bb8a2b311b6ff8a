/*
 * Carries a track's id, name and its ActivityItem list through a Parcel; the activities are
 * parceled as a typed list after the two strings.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TrackItem implements Parcelable{
	public String id;
	public String name;
	public ArrayList<ActivityItem> activityList;
	
	public TrackItem(){
		super();
	}
	
	public TrackItem(Parcel in)
	{
		id = in.readString();
		name = in.readString();
		// Allocated fresh, so activityList is non-null after unparceling. ActivityItem.CREATOR
		// rebuilds each entry, so ActivityItem's own read and write orders must also agree.
		activityList = new ArrayList<ActivityItem>();
		in.readTypedList(activityList, ActivityItem.CREATOR);
		
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeTypedList(activityList);
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<TrackItem> CREATOR = new Parcelable.Creator<TrackItem>()
	{
		@Override
		public TrackItem createFromParcel(Parcel source) {
			return new TrackItem(source);
		}

		@Override
		public TrackItem[] newArray(int size) {
			return new TrackItem[size];
		}
	};
}
