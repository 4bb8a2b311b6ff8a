package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * This class contains details of an answer for an evaluation or survey.
 */
public class AnswerItem implements Parcelable {
    public String id;
    public int type; /** 0=N/A, 1=single, 2=multiple, 3=text, 4=rating */
    public String answerId;
    public ArrayList<String> multiAnswerList;
    public String answerText;
    public int rating; /**
                        * for type=4: 1=one star, 2=two star, ..., 5=five star
                        * for type=3: 0=do nothing, 1=keep on top but not upVote, 2=keep on top and upVote
                        */

    public AnswerItem() {}

    /**
     * This leaves multiAnswerList null. Only the Parcel constructor always creates it.
     */
    public AnswerItem(String id, int type, String answerId, String answerText, int rating) {
        this.id = id;
        this.type = type;
        this.answerId = answerId;
        this.answerText = answerText;
        this.rating = rating;
    }

    public AnswerItem(Parcel in) {
        id = in.readString();
        type = in.readInt();
        answerId = in.readString();
        multiAnswerList = new ArrayList<String>();
        // A fresh list is filled here, so multiAnswerList is never null after unparcelling, even
        // if null was written.
        in.readStringList(multiAnswerList);
        answerText = in.readString();
        rating = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the ints and strings in this exact order. A mismatch shifts
        // every later field, for example rating would be read from the answerText slot.
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeString(answerId);
        dest.writeStringList(multiAnswerList);
        dest.writeString(answerText);
        dest.writeInt(rating);
    }

    public static final Parcelable.Creator<AnswerItem> CREATOR
            = new Parcelable.Creator<AnswerItem>() {
        public AnswerItem createFromParcel(Parcel in) {
            return new AnswerItem(in);
        }
        public AnswerItem[] newArray(int size) {
            return new AnswerItem[size];
        }
    };
}
