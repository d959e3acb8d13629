/*
 * Placeholder page: newInstance stores the section number in the arguments bundle, which the
 * framework keeps across re-creation. onCreateView reads it back into a bare TextView, e.g.
 * "Section 2".
 */
package fts.word2pdf.demo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A page showing its section number.
 */
public class SectionFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    public static SectionFragment newInstance(int sectionNumber) {
        SectionFragment fragment = new SectionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView label = new TextView(inflater.getContext());
        // Requires the fragment to be made by newInstance; otherwise there are no arguments to
        // read.
        label.setText("Section " + getArguments().getInt(ARG_SECTION_NUMBER));
        return label;
    }
}
