/*
 * Searches external storage and the app's files directory for .doc and .docx files, passing each
 * match as a Receipt to the shared ScanQueue. Work spreads over ScanThread workers counted by
 * activeThreads. Each constructor increments the count and each run decrements it in finally.
 * scanStorage spins until the count reaches zero, then clears AppConfig.scanning. Afterwards the
 * document list fragment is refreshed on the main looper.
 */
package fts.word2pdf.demo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import fts.word2pdf.demo.fragment.DocListFragment;
import fts.word2pdf.demo.queue.ScanQueue;
import fts.word2pdf.demo.model.Receipt;
import fts.word2pdf.demo.util.AppConfig;
import fts.word2pdf.demo.util.ConvertUtils;
import fts.word2pdf.demo.util.RelativeTime;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class ScanTask extends AsyncTask<String, String, Void> {
    private Context context;
    /**
     * Synchronized because many scan threads add to it at once; cleared at the start of each scan.
     */
    private static List<String> foundPaths = Collections.synchronizedList(new ArrayList<String>());
    private static ScanQueue scanQueue;

    /**
     * Incremented in the ScanThread constructor on the parent thread, so a child is counted before
     * its parent's run finishes and zero means every thread is done.
     */
    static final AtomicInteger activeThreads = new AtomicInteger();

    public ScanTask(Context context) {
        this.context = context;
        this.scanQueue = ScanQueue.getInstance();
    }

    protected Void scanStorage(String... params) {
        AppConfig.scanning = true;
        foundPaths.clear();
        File storage = Environment.getExternalStorageDirectory();
        Thread scanThread1 = new ScanThread(storage);
        scanThread1.start();
        Thread scanThread2 = new ScanThread(context.getFilesDir());
        scanThread2.start();
        // Busy-waits on the counter until the last scan thread has decremented it.
        while (activeThreads.get() >= 1) {
            // no-op
        }
        AppConfig.scanning = false;
        return null;
    }

    /**
     * Subdirectories are scanned inline on the current thread once activeThreads reaches
     * AppConfig.maxThreads, and in a new ScanThread below that.
     */
    public void scanDirectory(File directory) {
        String[] supportedExtensions = {".doc", ".docx"};
        File files[] = directory.listFiles();
        // listFiles returns null for unreadable paths or non-directories, which are skipped.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    if (activeThreads.get() >= AppConfig.maxThreads) {
                        scanDirectory(files[i]);
                    } else {
                        Thread scanThread = new ScanThread(files[i]);
                        scanThread.start();
                    }
                } else if (files[i].getName().toLowerCase(Locale.ENGLISH).endsWith(supportedExtensions[0]) || files[i].getName().toLowerCase(Locale.ENGLISH).endsWith(supportedExtensions[1])) {
                    foundPaths.add(files[i].getAbsolutePath());

                    Receipt doc = new Receipt();
                    doc.setPath(files[i].getAbsolutePath());
                    doc.setName(files[i].getName());
                    doc.setSize(ConvertUtils.formatSize(files[i].length()));
                    doc.setModified(RelativeTime.timeAgo(files[i].lastModified()));
                    if (scanQueue.hasWaitingConsumer()) {
                        // notifyAll must hold the queue's monitor; it is only taken when a
                        // consumer is waiting.
                        synchronized (scanQueue) {
                            scanQueue.add(doc);
                            scanQueue.notifyAll();
                        }
                    } else {
                        scanQueue.add(doc);
                    }
                }
            }
        }
    }

    class ScanThread extends Thread {

        private File directory;

        public ScanThread(File directory) {
            this.directory = directory;
            activeThreads.incrementAndGet();
        }

        @Override
        public void run() {
            try {
                scanDirectory(directory);
            } catch (Exception exception) {

            } finally {
                // Runs even when scanDirectory throws, so a failed walk still lowers the count and
                // scanStorage can finish.
                activeThreads.decrementAndGet();
            }
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        return this.scanStorage(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        this.onScanFinished(result);
    }

    protected void onScanFinished(Void result) {
        // The Handler is bound to the main looper, so the fragment refresh runs on the UI thread.
        Handler refresher = new Handler(Looper.getMainLooper());
        refresher.post(new Runnable() {
            @Override
            public void run() {
                DocListFragment.getInstance().refresh();
            }
        });
    }
}
