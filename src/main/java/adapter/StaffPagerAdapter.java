/*
 * Builds one ContactsFragment page per staff category, titled with the category's roleName. The
 * fragment manager keeps only saved state for pages that are off screen.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixbenor.app.ixbenor.fragments.ContactsFragment;

import datacontract.StaffCategoryItem;

import java.util.ArrayList;

public class StaffPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<StaffCategoryItem> staffList;

    public StaffPagerAdapter(FragmentManager fm, ArrayList<StaffCategoryItem> listDelegates){
        super(fm);
        this.staffList = listDelegates;
    }

    @Override
    public CharSequence getPageTitle(int position){
        return staffList.get(position).roleName;
    }

    @Override
    public Fragment getItem(int position){
        // A new fragment is created for each request. The pager, not this adapter, keeps the
        // instances.
        return ContactsFragment.newInstance(staffList.get(position));
    }

    @Override
    public int getCount(){
        return staffList.size();
    }
}
