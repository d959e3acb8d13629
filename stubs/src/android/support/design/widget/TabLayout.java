/*
 * Stand-in for the design library's TabLayout: one tab per pager page, titled by the pager
 * adapter's c(i); a(i) gives tab d, whose e() selects it and switches the pager. a is the
 * selection listener interface (a selected, b unselected, c reselected).
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {
    private final List<d> tabs = new ArrayList<>();
    private ViewPager pager;

    public interface a {
        void a(d tab);

        void b(d tab);

        void c(d tab);
    }

    public class d {
        private final int position;
        final TextView view;

        d(int position, TextView view) {
            this.position = position;
            this.view = view;
        }

        public void e() {
            pager.setCurrentItem(position);
            for (d tab : tabs) {
                boolean selected = tab == this;
                tab.view.setSelected(selected);
                tab.view.setTextColor(selected ? 0xFFFFFFFF : 0xFF90CAF9);
                tab.view.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            }
        }
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        pager = viewPager;
        removeAllViews();
        tabs.clear();
        for (int i = 0; i < pager.getAdapter().b(); i++) {
            TextView view = new TextView(getContext());
            view.setText(pager.getAdapter().c(i));
            view.setGravity(Gravity.CENTER);
            final d tab = new d(i, view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tab.e();
                }
            });
            tabs.add(tab);
            addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        tabs.get(pager.getCurrentItem()).e();
    }

    public d a(int index) {
        return tabs.get(index);
    }
}
