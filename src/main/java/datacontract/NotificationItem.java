package datacontract;

/**
 * This class contains details of a notification.
 */
public class NotificationItem {
    public String alert;
    public String conferenceId;
    public String conferenceName;
    public String id; /** ID of the surveys, announcements, etc., if needed */
    public int notificationType; /** type of notification (from 1 to 5). A negative number means the notification is broadcasted to all subscribers */

    /**
     * Fields stay at their defaults until set, so notificationType starts at 0, outside the 1 to 5
     * range.
     */
    public NotificationItem() {}
}
