package adapter;

import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixbenor.app.ixbenor.fragments.DayFragment;

import datacontract.DayItem;

import helper.ConferencesHelper;
import helper.SharedResources;

import java.util.ArrayList;

/**
 * The main screen's pages, laid out by the conference's event type: types 1 and 3 give a page per
 * day, type 2 a page per track of the first day, type 4 a page per track of the chosen day
 * (currentDateIndex, changed by updateContent). Titles are the day or track names.
 */
public class MainPagerAdapter extends FragmentStatePagerAdapter {

    private SharedPreferences prefs;
    private ArrayList<DayItem> dayList;
    private int currentDateIndex;

    public MainPagerAdapter(SharedPreferences prefs, FragmentManager fm, ArrayList<DayItem> dayList, int currentDateIndex) {
        super(fm);
        this.prefs = prefs;
        this.dayList = dayList;
        this.currentDateIndex = currentDateIndex;
    }

    /**
     * Shows the tracks of another day (event type 4); every page is built anew.
     */
    public void updateContent(int currentDateIndex) {
        this.currentDateIndex = currentDateIndex;
        notifyDataSetChanged();
    }

    private int getEventType() {
        return ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).eventType;
    }

    @Override
    public Fragment getItem(int position) {
        return DayFragment.newInstance(position, currentDateIndex);
    }

    /**
     * POSITION_NONE makes the pager drop its pages on notifyDataSetChanged, so updateContent
     * shows the new day's tracks.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        switch (getEventType()) {
            case 2:
                return dayList.get(0).trackList.size();
            case 4:
                return dayList.get(currentDateIndex).trackList == null ? 0 : dayList.get(currentDateIndex).trackList.size();
            default:
                return dayList.size();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (getEventType()) {
            case 2:
                return dayList.get(0).trackList.get(position).name;
            case 4:
                return dayList.get(currentDateIndex).trackList.get(position).name;
            default:
                return dayList.get(position).name;
        }
    }
}
