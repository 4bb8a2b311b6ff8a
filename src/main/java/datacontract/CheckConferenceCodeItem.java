package datacontract;

/**
 * This class contains the conference code for users to join a conference using
 * this code
 */
public class CheckConferenceCodeItem {
	public String code;

	/**
	 * The no-argument constructor leaves code null until it is assigned.
	 */
	public CheckConferenceCodeItem() {
	}
}
