/*
 * Plain holder of a questionId and a boolean upVote flag; not parcelable.
 */
package datacontract;

public class VoteQuestionItem {
	public String questionId;
	public boolean upVote;
}
