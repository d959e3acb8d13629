/* Stand-in for the support library's FragmentManager (shrunk name q): wraps the framework one. */
package android.support.v4.app;

import android.app.FragmentManager;

public class q {
    public final FragmentManager manager;

    public q(FragmentManager manager) {
        this.manager = manager;
    }
}
