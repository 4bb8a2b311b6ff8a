/*
 * Carries an activityId and the AnswerItem evaluations for it through a Parcel, using the same
 * id-then-typed-list layout as SponsorResultItem.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SurveyResultItem implements Parcelable{
	public String activityId;
	public ArrayList<AnswerItem> evaluationList;
	
	public SurveyResultItem(){
		super();
	}
	
	public SurveyResultItem(Parcel in)
	{
		activityId = in.readString();
		// The list is allocated before readTypedList fills it, so evaluationList is non-null after
		// unparceling; each entry comes from AnswerItem.CREATOR.
		evaluationList = new ArrayList<AnswerItem>();
		in.readTypedList(evaluationList, AnswerItem.CREATOR);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(activityId);
		dest.writeTypedList(evaluationList);
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<SurveyResultItem> CREATOR = new Parcelable.Creator<SurveyResultItem>()
	{
		@Override
		public SurveyResultItem createFromParcel(Parcel source) {
			return new SurveyResultItem(source);
		}

		@Override
		public SurveyResultItem[] newArray(int size) {
			return new SurveyResultItem[size];
		}
	};
}
