/*
 * Plain holder of stamp details, a sponsor name and two integer reward amounts; not parcelable.
 */
package datacontract;

public class RewardItem {
	public String stampId;
	public String stampPhoto;
	public String sponsorName;
	public int stampReward;
	public int reward;
}
