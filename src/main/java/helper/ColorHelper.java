/*
 * Reads the name and colours of the selected conference from the cached conference list and either
 * applies them to an activity or returns them. Every method looks up the entry at
 * SharedResources.currentConferenceIndex through ConferencesHelper, which loads the stored list on
 * first use, so that index must be set beforehand. setThemeColor paints the action bar and the
 * status bar. The getters return a parsed colour int or the raw string, and fall back to -1 or
 * null when any link in the lookup chain is missing.
 */
package helper;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import datacontract.ConferenceItem;

public class ColorHelper {

    private static final String TAG = "ColorHelper";

    /**
     * initActionBar only controls the title; the theme colour is applied whenever one is present.
     * Colour strings must be in a form Color.parseColor accepts, such as "#RRGGBB", because only
     * NullPointerException is caught here.
     */
    public static void setThemeColor(SharedPreferences prefs, AppCompatActivity activity, boolean initActionBar)
    {
        ConferenceItem c = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex);
        if(c != null)
        {
            if(initActionBar && !StringHelper.isNullOrEmpty(c.confDetails.name)) {
                try {
                    // getSupportActionBar returns null for activities without an action bar; the
                    // catch turns that into a log line so the colour steps below still run.
                    activity.getSupportActionBar().setTitle(c.confDetails.name);
                }catch (NullPointerException ex)
                {
                    Log.d(TAG, "ColorHelper, setColour: " + ex.getMessage());
                }
            }
            if(!StringHelper.isNullOrEmpty(c.confDetails.themeColor)) {
                try {
                    activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(c.confDetails.themeColor)));
                } catch (NullPointerException ex) {
                    Log.d(TAG, "ColorHelper, setColour: " + ex.getMessage());
                }
                try {
                    Window window = activity.getWindow();
                    // The window only draws the status bar colour when
                    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so the flag is added before
                    // setStatusBarColor.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.parseColor(c.confDetails.themeColor));
                } catch (NullPointerException ex) {
                    Log.d(TAG, "ColorHelper, setColour: " + ex.getMessage());
                }
            }
        }
    }

    public static int getThemeColor(SharedPreferences prefs)
    {
        // The conditions short-circuit from left to right, so each later lookup runs only once the
        // earlier ones are non-null. For example, with index 2 and two stored conferences,
        // getConference returns null and the method returns -1 without touching confDetails.
        if(prefs != null && SharedResources.currentConferenceIndex > -1 && ConferencesHelper.getConferences(prefs) != null
                && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex) != null
                && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails != null
                && !StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.themeColor))
            return Color.parseColor(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.themeColor);
        else
            return -1;
    }

    public static int getParseTextColor(SharedPreferences prefs)
    {
        if(prefs != null && SharedResources.currentConferenceIndex > -1 && ConferencesHelper.getConferences(prefs) != null
                && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex) != null
                && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails != null
                && !StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.textColor))
            return Color.parseColor(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.textColor);
        else
            return -1;
    }

    /**
     * Uses the same lookup as getParseTextColor, but returns the unparsed string, and null instead
     * of -1 when it is missing.
     */
    public static String getTextColor(SharedPreferences prefs)
    {
        if(prefs != null && SharedResources.currentConferenceIndex > -1 && ConferencesHelper.getConferences(prefs) != null
                && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex) != null
                && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails != null
                && !StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.textColor))
            return ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.textColor;
        else
            return null;
    }

    /**
     * Parses panelColor1 the same way and returns -1 when no conference or colour is available.
     */
    public static int getPanelColor(SharedPreferences prefs)
    {
        if(prefs != null && SharedResources.currentConferenceIndex > -1 && ConferencesHelper.getConferences(prefs) != null
                && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex) != null
                && ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails != null
                && !StringHelper.isNullOrEmpty(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.panelColor1))
            return Color.parseColor(ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).confDetails.panelColor1);
        else
            return -1;
    }

}
