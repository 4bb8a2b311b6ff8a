/*
 * Carries one survey answer choice, an id and its text, through a Parcel. It is the element type
 * of SurveyItem's answer list.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

public class SurveyAnswerItem implements Parcelable{
	public String answer;
	public String id;
	
	public SurveyAnswerItem(){
		super();
	}
	
	public SurveyAnswerItem(Parcel in)
	{
		// id is read before answer, matching writeToParcel, even though the fields are declared in
		// the opposite order.
		id = in.readString();
		answer = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(answer);
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<SurveyAnswerItem> CREATOR = new Parcelable.Creator<SurveyAnswerItem>()
	{
		@Override
		public SurveyAnswerItem createFromParcel(Parcel source) {
			return new SurveyAnswerItem(source);
		}

		@Override
		public SurveyAnswerItem[] newArray(int size) {
			return new SurveyAnswerItem[size];
		}
	};
}
