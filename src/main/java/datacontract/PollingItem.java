/*
 * Carries a poll question and its answer options through an Android Parcel. The Parcel constructor
 * reads the fields in the order writeToParcel writes them: the options list, the multiple-choice
 * flag as an int, question, questionId, then timestamp.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PollingItem implements Parcelable{
	public ArrayList<PollingOptionsItem> answersList;
	public boolean isMultiple;
	public String question;
	public String questionId;
	public String timestamp; 
	
	public PollingItem(){
		super();
	}
	
	public PollingItem(Parcel in)
	{
		// The list is created before reading, so answersList is non-null after unparceling; each
		// option is rebuilt through PollingOptionsItem.CREATOR.
		answersList = new ArrayList<PollingOptionsItem>();
		in.readTypedList(answersList, PollingOptionsItem.CREATOR);
		
		// Only the value 1 maps back to true; writeToParcel writes either 1 or 0.
		isMultiple = (in.readInt()==1);
		question = in.readString();
		questionId = in.readString();
		timestamp = in.readString();
		
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(answersList);
		dest.writeInt(isMultiple? 1:0);
		dest.writeString(question);
		dest.writeString(questionId);
		dest.writeString(timestamp);
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Android finds this static field by the name CREATOR when it rebuilds instances or allocates
	 * arrays of this class.
	 */
	public static Parcelable.Creator<PollingItem> CREATOR = new Parcelable.Creator<PollingItem>()
	{
		@Override
		public PollingItem createFromParcel(Parcel source) {
			return new PollingItem(source);
		}

		@Override
		public PollingItem[] newArray(int size) {
			return new PollingItem[size];
		}
	};
}
