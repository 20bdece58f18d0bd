package medicine.medsonway.Adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import medicine.medsonway.Fragment.FragmentInformationTab;
import medicine.medsonway.Fragment.FragmentSubstituteTab;

/**
 * Pages of the product details screen: position 0 shows the salt information and position 1 the
 * substitutes. Each fragment gets the product values as arguments under the keys it reads.
 */
public class Pager extends FragmentStatePagerAdapter {

    /**
     * The tab count the screen read from its layout; it is the number of pages.
     */
    private int tabCount;
    /**
     * Fixed for the adapter's life, so every page built later gets these same product values.
     */
    private String salt, concentration, tabletId, mrp;
    private boolean editrecurFlag, fromRefill;

    /**
     * tabCount should not exceed 2, since only positions 0 and 1 have pages and titles.
     */
    public Pager(FragmentManager fm, int tabCount, String salt, String concentration, String tabletId, String mrp, boolean editrecurFlag, boolean fromRefill) {
        super(fm);
        this.tabCount = tabCount;
        this.salt = salt;
        this.concentration = concentration;
        this.tabletId = tabletId;
        this.mrp = mrp;
        this.editrecurFlag = editrecurFlag;
        this.fromRefill = fromRefill;
    }

    @Override
    public Fragment getItem(int position) {
        // A new bundle on each call, so the extras added for position 1 never reach the
        // information tab.
        Bundle bundle = new Bundle();
        bundle.putString("str_Salt", salt);
        bundle.putString("str_Concentration", concentration);
        // Page order here must match the titles in getPageTitle.
        switch (position) {
            case 0:
                FragmentInformationTab informationTab = new FragmentInformationTab();
                informationTab.setArguments(bundle);
                return informationTab;
            case 1:
                // No recurring order id reaches this adapter, so the substitutes tab falls back to
                // its empty default for "recur_order_id".
                bundle.putString("str_Table_Id", tabletId);
                bundle.putString("str_mrp", mrp);
                bundle.putBoolean("edit_recur_order", editrecurFlag);
                bundle.putBoolean("fromRefill", fromRefill);
                FragmentSubstituteTab substituteTab = new FragmentSubstituteTab();
                substituteTab.setArguments(bundle);
                return substituteTab;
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
                return "Information";
            case 1:
                return "Substitutes";
            default:
                return null;
        }
    }
}
