package fts.word2pdf.demo.adapter;

import android.content.Context;
import android.support.v4.app.l;
import android.support.v4.app.q;
import android.support.v4.app.s;

import fts.word2pdf.demo.fragment.ConversionStatusFragment;
import fts.word2pdf.demo.fragment.DocListFragment;
import fts.word2pdf.demo.fragment.SectionFragment;

public class SectionsPagerAdapter extends s {
    public static Context context;

    public SectionsPagerAdapter(q fm) {
        super(fm);
    }

    @Override
    public l a(int position) {
        l fragment;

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
                fragment = SectionFragment.newInstance(position + 1);
        }

        return fragment;
    }

    @Override
    public int b() {
        return 2;
    }

    @Override
    public CharSequence c(int position) {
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
