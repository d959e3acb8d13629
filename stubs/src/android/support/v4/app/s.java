/*
 * Stand-in for the support library's FragmentPagerAdapter (shrunk name s): a(position) gives a
 * page's fragment, b() the page count, c(position) the page title.
 */
package android.support.v4.app;

public abstract class s {
    public final q fragments;

    public s(q fragments) {
        this.fragments = fragments;
    }

    public abstract l a(int position);

    public abstract int b();

    public CharSequence c(int position) {
        return null;
    }
}
