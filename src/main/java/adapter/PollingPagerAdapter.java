/*
 * Pages through poll questions with one PollingFragment per question, titled from one upward, so
 * position 2 is shown as "Question 3". getItemPosition returns POSITION_NONE, so after
 * notifyDataSetChanged the pager discards every current page fragment and rebuilds it through
 * getItem, rather than keeping pages that would show stale questions.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.ixbenor.app.ixbenor.fragments.PollingFragment;

import datacontract.PollingItem;

import java.util.ArrayList;

public class PollingPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<PollingItem> pollingList;

    public PollingPagerAdapter(FragmentManager fm, ArrayList<PollingItem> pollingList) {
        super(fm);
        this.pollingList = pollingList;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Question " + String.valueOf(position + 1);
    }

    @Override
    public Fragment getItem(int position) {
        return PollingFragment.newInstance(pollingList.get(position), position);
    }

    @Override
    public int getCount() {
        return pollingList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
