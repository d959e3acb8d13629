/*
 * Stand-in for the support library's ViewPager: holds every page's fragment (the pages are few)
 * and shows the current one; no swiping.
 */
package android.support.v4.view;

import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.app.s;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private s adapter;
    private android.app.Fragment[] pages;
    private int current;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(s adapter) {
        this.adapter = adapter;
        pages = new android.app.Fragment[adapter.b()];
        FragmentTransaction transaction = adapter.fragments.manager.beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            pages[i] = adapter.a(i);
            transaction.add(getId(), pages[i], "page" + i);
            if (i != current) {
                transaction.hide(pages[i]);
            }
        }
        transaction.commitNow();
    }

    public s getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        current = item;
        FragmentTransaction transaction = adapter.fragments.manager.beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            if (i == item) {
                transaction.show(pages[i]);
            } else {
                transaction.hide(pages[i]);
            }
        }
        transaction.commitNow();
    }
}
