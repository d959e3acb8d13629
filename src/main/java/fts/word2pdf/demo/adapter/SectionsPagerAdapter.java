/*
 * Supplies the pages of the main ViewPager: the document list at position 0 and the conversion
 * status list at position 1, titled "Doc(x)" and "Conversion Status". Each fragment receives the
 * static context, which MainActivity sets before it builds this adapter.
 */
package fts.word2pdf.demo.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fts.word2pdf.demo.fragment.ConversionStatusFragment;
import fts.word2pdf.demo.fragment.DocListFragment;
import fts.word2pdf.demo.fragment.SectionFragment;

public class SectionsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Set by MainActivity.onCreate; fragments built while it is still null receive null.
     */
    public static Context context;

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        switch(position) {
            case 0:
                DocListFragment docListFragment = DocListFragment.newInstance();
                docListFragment.setContext(SectionsPagerAdapter.context);
                fragment = docListFragment;
                break;
            case 1:
                ConversionStatusFragment conversionStatusFragment = ConversionStatusFragment.newInstance();
                conversionStatusFragment.setContext(SectionsPagerAdapter.context);
                fragment = conversionStatusFragment;
                break;
            default:
                // Positions beyond 1 get a SectionFragment numbered from 1; for example, position
                // 2 becomes section 3.
                fragment = SectionFragment.newInstance(position + 1);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at two pages; DocAdapter relies on tab index 1 being the conversion status page.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions with no case return a null title.
        CharSequence label = null;
        switch (position) {
            case 0:
                label = "Doc(x)";
                break;
            case 1:
                label = "Conversion Status";
                break;
            case 2:
                label = "SECTION 3";
                break;
        }
        return label;
    }

}
