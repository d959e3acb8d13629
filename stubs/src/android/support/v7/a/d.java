/*
 * Stand-in for the support library's compat activity base (reached by the app under its shrunk
 * name): built on the framework Activity. a(Toolbar) makes the toolbar the action bar, f() hands
 * out the fragment manager.
 */
package android.support.v7.a;

import android.app.Activity;
import android.support.v4.app.q;
import android.support.v7.widget.Toolbar;

public class d extends Activity {

    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public q f() {
        return new q(getFragmentManager());
    }
}
