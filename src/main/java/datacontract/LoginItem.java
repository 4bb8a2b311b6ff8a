package datacontract;

/**
 * This class is the object for sending user's login info to the API.
 */
public class LoginItem {
	public String email;
	/**
	 * This is a plain long, so it is 0 until set.
	 */
	public long localUserDataTimestamp;
	public String notificationTag;
	public String userId;

	public LoginItem() {
	}
}
