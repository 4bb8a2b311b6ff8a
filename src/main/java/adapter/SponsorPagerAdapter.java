/*
 * Shows one page per sponsor category, titled with the category's name and filled by a
 * SponsorFragment for that category. Because it extends FragmentStatePagerAdapter, page fragments
 * that leave the screen may be destroyed with only their saved state kept, and are rebuilt through
 * getItem when the user pages back.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixbenor.app.ixbenor.fragments.SponsorFragment;

import datacontract.SponsorCategoryItem;

import java.util.ArrayList;

public class SponsorPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<SponsorCategoryItem> sponsorList;

    public SponsorPagerAdapter(FragmentManager fm, ArrayList<SponsorCategoryItem> sponsorList) {
        super(fm);
        this.sponsorList = sponsorList;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return sponsorList.get(position).name;
    }

    @Override
    public Fragment getItem(int position) {
        return SponsorFragment.newInstance(sponsorList.get(position));
    }

    @Override
    public int getCount() {
        return sponsorList.size();
    }
}
