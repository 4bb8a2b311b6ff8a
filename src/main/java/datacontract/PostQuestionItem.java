/*
 * Plain holder pairing a question text with an activityId; not parcelable.
 */
package datacontract;

public class PostQuestionItem {
	public String activityId;
	public String question;
}
