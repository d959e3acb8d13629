/* Stand-in for the support library's AsyncTaskCompat (shrunk name a): runs a task in parallel. */
package android.support.v4.e;

import android.os.AsyncTask;

public class a {

    @SafeVarargs
    public static <P, G, R> AsyncTask<P, G, R> a(AsyncTask<P, G, R> task, P... params) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
