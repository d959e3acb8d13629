/* Stand-in for the support library's Fragment (shrunk name l): the framework Fragment. */
package android.support.v4.app;

public class l extends android.app.Fragment {
}
