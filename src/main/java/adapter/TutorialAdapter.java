/*
 * Supplies a fixed count of tutorial pages to a view pager, and each position asks
 * TutorialFragment for its own page.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixbenor.app.ixbenor.fragments.TutorialFragment;

/**
 * The tutorial's four pages, each a TutorialFragment numbered by its position.
 */
public class TutorialAdapter extends FragmentPagerAdapter {

    /**
     * Positions 0 to 3 are therefore the only ones the pager requests.
     */
    private static final int PAGE_COUNT = 4;

    public TutorialAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return TutorialFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
