package medicine.medsonway.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import medicine.medsonway.Fragment.FragmentOrderHistoryTab;
import medicine.medsonway.Fragment.FragmentRecurrOrderTab;

/**
 * Pages of the order history screen: position 0 lists the normal orders and position 1 the
 * recurring orders, which ActivityOrderHistory opens directly after a recurring order changes.
 */
public class MyOrderPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The tab count the screen read from its layout; it is the number of pages.
     */
    private int tabCount;

    /**
     * tabCount should not exceed 2, since getItem and getPageTitle cover only positions 0 and 1.
     */
    public MyOrderPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager calls this only for a page without a saved fragment, so a new instance each
        // time is expected.
        switch (position) {
            case 0:
                return new FragmentOrderHistoryTab();
            case 1:
                return new FragmentRecurrOrderTab();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    /**
     * setupWithViewPager rebuilds the tabs from these titles.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Orders";
            case 1:
                return "Recurring Orders";
            default:
                return null;
        }
    }
}
