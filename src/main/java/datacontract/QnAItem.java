/*
 * Carries a question entry with its author and vote count through a Parcel, writing five strings
 * and then votes as an int.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

public class QnAItem implements Parcelable{
	public String question;
	public String questionId;
	public String timestamp;
	public String userId;
	public String userName;
	public int votes;
	
	public QnAItem (){
		super();
	}
	
	/**
	 * Reads in writeToParcel's exact order. Moving one write without its read shifts every later
	 * field: swapping the userId and userName writes alone would swap those two values on the
	 * receiving side.
	 */
	public QnAItem (Parcel in)
	{
		question = in.readString();
		questionId = in.readString();
		timestamp = in.readString();
		userId = in.readString();
		userName = in.readString();
		votes = in.readInt();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(question);
		dest.writeString(questionId);
		dest.writeString(timestamp);
		dest.writeString(userId);
		dest.writeString(userName);
		dest.writeInt(votes);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static Parcelable.Creator<QnAItem> CREATOR = new Parcelable.Creator<QnAItem>()
	{
		@Override
		public QnAItem createFromParcel(Parcel source) {
			return new QnAItem(source);
		}

		@Override
		public QnAItem[] newArray(int size) {
			return new QnAItem[size];
		}
	
	};
}
