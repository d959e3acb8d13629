/*
 * Stand-in for the design library's Snackbar: a(view, text, length) makes one, a(action, listener)
 * takes an action (not drawn here), a() shows the text, as a toast.
 */
package android.support.design.widget;

import android.view.View;
import android.widget.Toast;

public class Snackbar {
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final View view;
    private final CharSequence text;
    private final int length;

    private Snackbar(View view, CharSequence text, int length) {
        this.view = view;
        this.text = text;
        this.length = length;
    }

    public static Snackbar a(View view, CharSequence text, int length) {
        return new Snackbar(view, text, length);
    }

    public Snackbar a(CharSequence action, View.OnClickListener listener) {
        return this;
    }

    public void a() {
        Toast.makeText(view.getContext(), text, length == LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
