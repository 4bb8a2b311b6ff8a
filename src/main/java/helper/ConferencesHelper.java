/*
 * Keeps the list of joined conferences in the static SharedResources.conferences cache and
 * persists it as one Gson JSON array under CONFERENCES_PREFS. Every public method first calls
 * checkSharedPreferences, which fills the cache from preferences only while it is still null.
 * Later reads therefore work on memory, and changes reach storage only when a method calls
 * saveConferences. Upvoted questions and polling answers live inside each entry and are saved with
 * the whole list.
 */
package helper;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.ConferenceBasicItem;
import datacontract.ConferenceItem;
import datacontract.PostPollingItem;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ConferencesHelper {

    /**
     * An absent or empty stored string yields an empty list, so conferences is non-null after this
     * call.
     */
    private static void checkSharedPreferences(SharedPreferences prefs)
    {
        if(SharedResources.conferences == null) {
            String jsonString = prefs.getString(SharedResources.CONFERENCES_PREFS, "");
            if(StringHelper.isNullOrEmpty(jsonString))
                SharedResources.conferences = new ArrayList<>();
            else
            {
                // The anonymous TypeToken subclass keeps the generic element type that erasure
                // would drop, so Gson builds ConferenceItem objects.
                Type listType = new TypeToken<ArrayList<ConferenceItem>>() {}.getType();
                SharedResources.conferences = new Gson().fromJson(jsonString, listType);
            }
        }
    }

    public static void saveConferences(SharedPreferences prefs)
    {
        Type listType = new TypeToken<ArrayList<ConferenceItem>>() {}.getType();
        String jsonString = new Gson().toJson(SharedResources.conferences, listType);
        // apply writes to disk in the background but updates the in-memory preferences at once.
        prefs.edit().putString(SharedResources.CONFERENCES_PREFS, jsonString).apply();
    }

    public static ArrayList<ConferenceItem> getConferences(SharedPreferences prefs)
    {
        checkSharedPreferences(prefs);
        return SharedResources.conferences;
    }

    public static ConferenceItem getConference(SharedPreferences prefs, int index)
    {
        checkSharedPreferences(prefs);
        // Out-of-range indexes, including -1, give null instead of throwing.
        if(index > -1 && index < SharedResources.conferences.size())
            return SharedResources.conferences.get(index);
        else
            return null;
    }

    public static boolean doesConferenceExist(SharedPreferences prefs, ConferenceBasicItem newItem)
    {
        checkSharedPreferences(prefs);
        if(SharedResources.conferences != null)
        {
            // Ids are compared case-insensitively, and a null or empty id on either side never
            // counts as a match.
            for (ConferenceItem c : SharedResources.conferences)
                if (!StringHelper.isNullOrEmpty(c.id) && !StringHelper.isNullOrEmpty(newItem.id) && c.id.toUpperCase().equals(newItem.id.toUpperCase()))
                    return true;
        }
        return false;
    }

    /**
     * No duplicate check is made. The returned index belongs to the first entry whose id matches
     * case-insensitively, so adding "abc" to a list already holding "ABC" at position 0 returns 0,
     * not 1. Every stored entry needs a non-null id, or the comparison throws.
     */
    public static int addConference(SharedPreferences prefs, ConferenceBasicItem newItem)
    {
        checkSharedPreferences(prefs);
        ConferenceItem c = new ConferenceItem();
        c.id = newItem.id;
        c.confDetails = newItem;
        SharedResources.conferences.add(c);
        saveConferences(prefs);
        if(SharedResources.conferences != null && SharedResources.conferences.size() > 0)
            for(ConferenceItem conf : SharedResources.conferences)
                if(conf.id.toUpperCase().equals(newItem.id.toUpperCase()))
                    return SharedResources.conferences.indexOf(conf);
        return -1;
    }

    public static int getConferenceIndex(SharedPreferences prefs, ConferenceItem conference)
    {
        checkSharedPreferences(prefs);
        // Needs non-null ids on both sides and returns -1 when the list is empty or nothing
        // matches.
        if(SharedResources.conferences != null && SharedResources.conferences.size() > 0)
            for(ConferenceItem conf : SharedResources.conferences)
                if(conf.id.toUpperCase().equals(conference.id.toUpperCase()))
                    return SharedResources.conferences.indexOf(conf);
        return -1;
    }

    public static int getConferenceIndex(SharedPreferences prefs, String conferenceID)
    {
        checkSharedPreferences(prefs);
        if(SharedResources.conferences != null && SharedResources.conferences.size() > 0)
            for(ConferenceItem conf : SharedResources.conferences)
                if(conf.id.toUpperCase().equals(conferenceID.toUpperCase()))
                    return SharedResources.conferences.indexOf(conf);
        return -1;
    }

    public static ArrayList<String> getConferencesID(SharedPreferences prefs)
    {
        ArrayList<String> ids = new ArrayList<>();
        checkSharedPreferences(prefs);
        if(SharedResources.conferences != null && SharedResources.conferences.size() > 0)
            for(ConferenceItem conf : SharedResources.conferences)
                ids.add(conf.id);
        return ids;
    }

    /**
     * Each expired id removes at most its first match. The break leaves the for-each loop right
     * after remove, because iterating on over the changed list would throw
     * ConcurrentModificationException. The list is saved once, after all ids are processed.
     */
    public static void removeExpiredConferences(SharedPreferences prefs, ArrayList<String> expiredIds)
    {
        checkSharedPreferences(prefs);
        if(expiredIds != null && expiredIds.size() > 0
                && SharedResources.conferences != null && SharedResources.conferences.size() > 0)
        {
            for(String id : expiredIds)
                for(ConferenceItem conf : SharedResources.conferences)
                    if(conf.id.toLowerCase().equals(id.toLowerCase()))
                    {
                        SharedResources.conferences.remove(conf);
                        break;
                    }
            saveConferences(prefs);
        }
    }

    /**
     * Creates the list on first use and appends without checking for duplicates; an invalid index
     * saves nothing.
     */
    public static void addUpvoteQuestion(SharedPreferences prefs, int conferenceIndex, String questionID)
    {
        checkSharedPreferences(prefs);
        if (conferenceIndex > -1 && conferenceIndex < SharedResources.conferences.size()) {
            if(SharedResources.conferences.get(conferenceIndex).upvotedQuestions == null)
                SharedResources.conferences.get(conferenceIndex).upvotedQuestions = new ArrayList<>();

            SharedResources.conferences.get(conferenceIndex).upvotedQuestions.add(questionID);
            saveConferences(prefs);
        }
    }

    /**
     * Returns the cached list itself, so changes made to it are stored only when saveConferences
     * next runs.
     */
    public static ArrayList<String> getUpvoteQuestion(SharedPreferences prefs, int conferenceIndex)
    {
        checkSharedPreferences(prefs);
        if (conferenceIndex > -1 && conferenceIndex < SharedResources.conferences.size()  && SharedResources.conferences.get(conferenceIndex).upvotedQuestions != null)
            return SharedResources.conferences.get(conferenceIndex).upvotedQuestions;
        else
            return null;
    }

    /**
     * An earlier answer with the same question id, compared case-insensitively, is replaced by the
     * new one, which is appended at the end. For example, answering q1, q2 and then q1 again
     * leaves [q2, q1].
     */
    public static void addPollingAnswers(SharedPreferences prefs, int conferenceIndex, PostPollingItem pollingAnswer)
    {
        checkSharedPreferences(prefs);
        if (conferenceIndex > -1 && conferenceIndex < SharedResources.conferences.size()) {
            if(SharedResources.conferences.get(conferenceIndex).pollingAnswers == null)
                SharedResources.conferences.get(conferenceIndex).pollingAnswers = new ArrayList<>();

            for(PostPollingItem item : SharedResources.conferences.get(conferenceIndex).pollingAnswers)
                if(item.questionId.toLowerCase().equals(pollingAnswer.questionId.toLowerCase()))
                {
                    SharedResources.conferences.get(conferenceIndex).pollingAnswers.remove(item);
                    break;
                }

            SharedResources.conferences.get(conferenceIndex).pollingAnswers.add(pollingAnswer);
            saveConferences(prefs);
        }
    }

    public static ArrayList<PostPollingItem> getPollingAnswers(SharedPreferences prefs, int conferenceIndex)
    {
        checkSharedPreferences(prefs);
        if (conferenceIndex > -1 && conferenceIndex < SharedResources.conferences.size() && SharedResources.conferences.get(conferenceIndex).pollingAnswers != null)
            return SharedResources.conferences.get(conferenceIndex).pollingAnswers;
        else
            return null;
    }

}
