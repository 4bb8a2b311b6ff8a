/*
 * Carries a stampId and a list of AnswerItem evaluations through a Parcel, writing the id first
 * and the typed list second.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SponsorResultItem implements Parcelable{
	public String stampId;
	public ArrayList<AnswerItem> evaluationList;
	
	public SponsorResultItem(){
		super();
	}
	
	public SponsorResultItem(Parcel in)
	{
		stampId = in.readString();
		// The list is allocated before readTypedList fills it, so evaluationList is non-null after
		// unparceling; each entry is rebuilt by AnswerItem.CREATOR.
		evaluationList = new ArrayList<AnswerItem>();
		in.readTypedList(evaluationList, AnswerItem.CREATOR);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(stampId);
		dest.writeTypedList(evaluationList);
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<SponsorResultItem> CREATOR = new Parcelable.Creator<SponsorResultItem>()
	{
		@Override
		public SponsorResultItem createFromParcel(Parcel source) {
			return new SponsorResultItem(source);
		}

		@Override
		public SponsorResultItem[] newArray(int size) {
			return new SponsorResultItem[size];
		}
		
	};
}
