package fts.word2pdf.demo.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fts.word2pdf.demo.util.AppConfig;

/**
 * Queries the store's in-app items once per run; BillingTask starts from the main thread, where
 * its Handler belongs.
 */
public class StartupThread extends Thread {
    private Context context;

    public StartupThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Set when the thread starts; the store query itself runs later on the main thread.
        AppConfig.startupStarted = true;
        // This thread only posts, so BillingTask is created and executed on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BillingTask.create(context).execute();
            }
        });
    }
}
