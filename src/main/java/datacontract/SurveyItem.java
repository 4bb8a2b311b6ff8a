/*
 * Carries a survey question with an integer type and its answer choices through a Parcel, in the
 * order id, question, type, then the SurveyAnswerItem list. Each choice is parceled by
 * SurveyAnswerItem itself.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SurveyItem implements Parcelable{
	public String id;
	public String question;
	public int type;
	public ArrayList<SurveyAnswerItem> answerList;
	
	public SurveyItem(){
		super();
	}
	
	public SurveyItem(Parcel in)
	{
		id = in.readString();
		question = in.readString();
		type = in.readInt();
		// Allocated before readTypedList, so answerList is non-null after unparceling; it is read
		// last because writeToParcel writes it last.
		answerList = new ArrayList<SurveyAnswerItem>();
		in.readTypedList(answerList, SurveyAnswerItem.CREATOR);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(question);
		dest.writeInt(type);
		dest.writeTypedList(answerList);
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<SurveyItem> CREATOR = new Parcelable.Creator<SurveyItem>()
	{
		@Override
		public SurveyItem createFromParcel(Parcel source) {
			return new SurveyItem(source);
		}

		@Override
		public SurveyItem[] newArray(int size) {
			return new SurveyItem[size];
		}
	};
}
