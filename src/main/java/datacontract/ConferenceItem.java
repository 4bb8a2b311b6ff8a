package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * This class contains details of a conference, including confDetails, eventItem, dayList, staffList, etc. Please note
 * the Json-format of these variables should be as: confDetails, dayList, etc.
 */
public class ConferenceItem implements Parcelable {
    public String id;
    public String currentVersion;
    public String contactsVersion;
    public String sponsorVersion;
    public int eventType; /** event type ID */
    public String registrationLink; /** empty: invisible; otherwise links to Eventbrite page or conference registration page */
    public String resourceLink; /** visible only if resourceLink string not empty */
    public String resourceButtonName; /** button name in the menu, only used with resourceLink string */
    public String resourceLink2;
    public String resourceButtonName2;
    public String resourceLink3;
    public String resourceButtonName3;
    public String infoLine;
    public ConferenceBasicItem confDetails;
    public userItem user; /** logged-in user */
    public EventItem eventItem;
    public SurveyResultItem surveyResult; /** answers for the surveys. Its value is null if there is no answers */
    public ArrayList<DayItem> dayList; /** list of days, including agenda */
    public ArrayList<SurveyItem> activitySurveyList;
    public ArrayList<SurveyItem> eventSurveyList;
    public ArrayList<NoteItem> notes; /** list of activity notes marked by user */
    public ArrayList<StampItem> stampList; /** list of activity stamps marked by user */
    public ArrayList<AnnouncementItem> announcementList;
    public ArrayList<StaffCategoryItem> staffList; /** contains both speaker and committee staff list */
    public ArrayList<SponsorCategoryItem> sponsorList;
    public boolean completeEvaluation; /** is there any conference-evaluation form that user has not completed yet? */
    public boolean completeSponsorSurvey; /** is there any sponsor-related survey that user has not completed yet? */
    public ArrayList<String> upvotedQuestions;
    public ArrayList<PostPollingItem> pollingAnswers; /** contains user's answers to the polling questions */

    /**
     * Both completion flags start false until they are set.
     */
    public ConferenceItem() {
        completeEvaluation = false;
        completeSponsorSurvey = false;
    }

    /**
     * This function is used to create a conference item out from a parcel in Bundle object
     * @param in
     */
    public ConferenceItem(Parcel in) {
        completeEvaluation = false;
        completeSponsorSurvey = false;
        id = in.readString();
        currentVersion = in.readString();
        contactsVersion = in.readString();
        sponsorVersion = in.readString();
        eventType = in.readInt();
        registrationLink = in.readString();
        resourceLink = in.readString();
        resourceButtonName = in.readString();
        resourceLink2 = in.readString();
        resourceButtonName2 = in.readString();
        resourceLink3 = in.readString();
        resourceButtonName3 = in.readString();
        infoLine = in.readString();
        // Each nested item is read with its own class loader. Any item written as null comes back
        // null, so surveyResult stays null when there are no answers.
        confDetails = in.readParcelable(ConferenceBasicItem.class.getClassLoader());
        user = in.readParcelable(userItem.class.getClassLoader());
        eventItem = in.readParcelable(EventItem.class.getClassLoader());
        surveyResult = in.readParcelable(SurveyResultItem.class.getClassLoader());
        // Each list is created before readTypedList fills it. After unparcelling none of these
        // lists is null, even if null was written.
        dayList = new ArrayList<DayItem>();
        in.readTypedList(dayList, DayItem.CREATOR);
        activitySurveyList = new ArrayList<SurveyItem>();
        in.readTypedList(activitySurveyList, SurveyItem.CREATOR);
        eventSurveyList = new ArrayList<SurveyItem>();
        in.readTypedList(eventSurveyList, SurveyItem.CREATOR);
        notes = new ArrayList<NoteItem>();
        in.readTypedList(notes, NoteItem.CREATOR);
        stampList = new ArrayList<StampItem>();
        in.readTypedList(stampList, StampItem.CREATOR);
        announcementList = new ArrayList<AnnouncementItem>();
        in.readTypedList(announcementList, AnnouncementItem.CREATOR);
        staffList = new ArrayList<StaffCategoryItem>();
        in.readTypedList(staffList, StaffCategoryItem.CREATOR);
        sponsorList = new ArrayList<SponsorCategoryItem>();
        in.readTypedList(sponsorList, SponsorCategoryItem.CREATOR);
        // Only 1 reads back as true, and writeToParcel writes 1 or 0.
        completeEvaluation = (in.readInt() == 1);
        completeSponsorSurvey = (in.readInt() == 1);
        // upvotedQuestions holds plain strings, so it uses readStringList instead of a creator.
        upvotedQuestions = new ArrayList<String>();
        in.readStringList(upvotedQuestions);
        pollingAnswers = new ArrayList<PostPollingItem>();
        in.readTypedList(pollingAnswers, PostPollingItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This function is used to write a conference item into a parcel in Bundle object
     * @param dest
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence is four strings, eventType, eight strings, four nested items, eight typed
        // lists, two flags, the string list and the polling list. The Parcel constructor reads
        // them back in this same order.
        dest.writeString(id);
        dest.writeString(currentVersion);
        dest.writeString(contactsVersion);
        dest.writeString(sponsorVersion);
        dest.writeInt(eventType);
        dest.writeString(registrationLink);
        dest.writeString(resourceLink);
        dest.writeString(resourceButtonName);
        dest.writeString(resourceLink2);
        dest.writeString(resourceButtonName2);
        dest.writeString(resourceLink3);
        dest.writeString(resourceButtonName3);
        dest.writeString(infoLine);
        dest.writeParcelable(confDetails, flags);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(eventItem, flags);
        dest.writeParcelable(surveyResult, flags);
        // writeTypedList writes each element through its own writeToParcel, so a layout change in
        // DayItem, SurveyItem or the other element types changes this parcel too.
        dest.writeTypedList(dayList);
        dest.writeTypedList(activitySurveyList);
        dest.writeTypedList(eventSurveyList);
        dest.writeTypedList(notes);
        dest.writeTypedList(stampList);
        dest.writeTypedList(announcementList);
        dest.writeTypedList(staffList);
        dest.writeTypedList(sponsorList);
        dest.writeInt(completeEvaluation ? 1 : 0);
        dest.writeInt(completeSponsorSurvey ? 1 : 0);
        dest.writeStringList(upvotedQuestions);
        dest.writeTypedList(pollingAnswers);
    }

    /**
     * The platform finds this by name when it rebuilds a conference from a Bundle.
     */
    public static final Parcelable.Creator<ConferenceItem> CREATOR
            = new Parcelable.Creator<ConferenceItem>() {
        public ConferenceItem createFromParcel(Parcel in) {
            return new ConferenceItem(in);
        }

        public ConferenceItem[] newArray(int size) {
            return new ConferenceItem[size];
        }
    };
}
