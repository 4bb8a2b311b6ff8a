/*
 * Carries a poll submission through a Parcel: a questionId and a list of chosen answer id strings.
 * The Parcel constructor reads questionId and then the string list, matching writeToParcel's
 * order.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PostPollingItem implements Parcelable{
	public ArrayList<String> answerId;
	public String questionId; 
	
	public PostPollingItem(){
		super();
	}
	
	public PostPollingItem(Parcel in)
	{
		questionId = in.readString();
		// The list is created before readStringList fills it in place, so answerId is non-null
		// after unparceling.
		answerId = new ArrayList<String>();
		in.readStringList(answerId);
		
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(questionId);
		dest.writeStringList(answerId);
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static Parcelable.Creator<PostPollingItem> CREATOR = new Parcelable.Creator<PostPollingItem>()
	{
		@Override
		public PostPollingItem createFromParcel(Parcel source) {
			return new PostPollingItem(source);
		}

		@Override
		public PostPollingItem[] newArray(int size) {
			return new PostPollingItem[size];
		}
	};
}
