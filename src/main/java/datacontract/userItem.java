/*
 * Carries a user's profile through a Parcel as one record: contact strings, an integer reward, a
 * session string, an info line, a photo and a last-updated timestamp.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * User profile. The Parcel constructor reads company, email, id, mobile, name, reward, session,
 * infoLine, lastUpdatedTimestamp and photo in writeToParcel's order.
 */
public class userItem implements Parcelable {
    public String company;
    public String email;
    public String id;
    public String mobile;
    public String name;
    public int reward;
    public String session;
    public String infoLine;
    /**
     * Parceled with writeLong and readLong so the full 64-bit value survives. Changing either side
     * to an int call would misread photo, which follows it.
     */
    public long lastUpdatedTimestamp;
    public String photo;
    
    public userItem(){
    	super();
    }
    
    public userItem(Parcel source)
    {
    	company = source.readString();
    	email = source.readString();
    	id = source.readString();
    	mobile = source.readString();
    	name = source.readString();
    	// reward is the only int among the leading strings, so it must stay a readInt paired with
    	// the writeInt in writeToParcel.
    	reward = source.readInt();
    	session = source.readString();
        infoLine = source.readString();
        lastUpdatedTimestamp = source.readLong();
        photo = source.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
       dest.writeString(company);
       dest.writeString(email);
       dest.writeString(id);
       dest.writeString(mobile);
       dest.writeString(name);
       dest.writeInt(reward);
       dest.writeString(session);
       dest.writeString(infoLine);
       dest.writeLong(lastUpdatedTimestamp);
       dest.writeString(photo);
    }

    /**
     * Android looks this field up by the name CREATOR to rebuild a userItem from a Parcel or to
     * allocate arrays through newArray.
     */
    public static final Parcelable.Creator<userItem> CREATOR = new Parcelable.Creator<userItem>() {
        public userItem createFromParcel(Parcel source) {
            return new userItem(source);
        }

        public userItem[] newArray(int size) {
            return new userItem[size];
        }
    };

}
