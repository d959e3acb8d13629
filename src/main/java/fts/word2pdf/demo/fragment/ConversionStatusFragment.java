/*
 * Shows one list row per conversion, keyed by source path, fed from two places. onCreateView
 * reloads all jobs from ConversionDao, and a daemon thread started by newInstance drains
 * ConversionQueue. That thread posts each batch to the main thread, where a job replaces the row
 * with the same path. show pushes the rows plus an ad row into the adapter and does nothing before
 * the view exists.
 */
package fts.word2pdf.demo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import fts.word2pdf.demo.adapter.PdfAdapter;
import fts.word2pdf.demo.db.ConversionDao;
import fts.word2pdf.demo.listener.OnConfirmListener;
import fts.word2pdf.demo.model.ConversionJob;
import fts.word2pdf.demo.queue.ConversionQueue;

/**
 * The "Conversion Status" tab: a row per converted document, keyed by its source path. One shared
 * instance, which also shows each update the conversions queue.
 */
public class ConversionStatusFragment extends Fragment implements OnConfirmListener {
    private static ConversionStatusFragment instance;
    private static Thread updateConsumer;
    /**
     * Insertion-ordered by path: a later update for the same path replaces the job but keeps the
     * row's place.
     */
    private final Map<String, ConversionJob> rows = new LinkedHashMap<>();
    private Context context;
    private PdfAdapter adapter;

    public static ConversionStatusFragment newInstance() {
        if (instance == null) {
            instance = new ConversionStatusFragment();
        }
        // Started once per process and never stopped; as a daemon it does not keep the process
        // alive.
        if (updateConsumer == null) {
            updateConsumer = new Thread() {
                @Override
                public void run() {
                    ConversionQueue queue = ConversionQueue.getInstance();
                    while (true) {
                        try {
                            synchronized (queue) {
                                // The timed wait wakes on a producer's notifyAll or after one
                                // second, so a missed notify delays an update by at most a second.
                                while (queue.isEmpty()) {
                                    queue.wait(1000);
                                }
                            }
                        } catch (InterruptedException exception) {
                            return;
                        }
                        final List<ConversionJob> updates = new ArrayList<>();
                        // Drains everything queued so far into one batch, so several updates cost
                        // one post and one refresh.
                        for (ConversionJob job; (job = queue.poll()) != null; ) {
                            updates.add(job);
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                for (ConversionJob job : updates) {
                                    // Later jobs in a batch win for the same path; e.g.
                                    // IN_PROGRESS then COMPLETE for one path leaves COMPLETE.
                                    instance.rows.put(job.getSourcePath(), job);
                                }
                                instance.show();
                            }
                        });
                    }
                }
            };
            updateConsumer.setDaemon(true);
            updateConsumer.start();
        }
        return instance;
    }

    public static ConversionStatusFragment getInstance() {
        return instance;
    }

    /**
     * Must be called before onCreateView, which uses the context for the DAO and the views.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A recreated view shows only what the database holds; rows merged in from the queue
        // before this are dropped.
        rows.clear();
        for (ConversionJob job : ConversionDao.getInstance(context).getAll()) {
            rows.put(job.getSourcePath(), job);
        }
        ListView listView = new ListView(context);
        adapter = new PdfAdapter(context, items());
        listView.setAdapter(adapter);
        return listView;
    }

    /**
     * The rows, then the ad row (negative id).
     */
    private Set<ConversionJob> items() {
        Set<ConversionJob> items = new LinkedHashSet<>(rows.values());
        ConversionJob ad = new ConversionJob();
        ad.setId(-1);
        items.add(ad);
        return items;
    }

    private void show() {
        // Before onCreateView there is no adapter. Rows change, but nothing is displayed until the
        // view is created.
        if (adapter != null) {
            adapter.setItems(items());
            adapter.notifyDataSetChanged();
        }
    }

    public void addRow(ConversionJob job) {
        rows.put(job.getSourcePath(), job);
        show();
    }

    @Override
    public void onConfirm(String key) {
        // The key is the source path, so the job handed to deleteJob carries only that field.
        ConversionJob job = new ConversionJob();
        job.setSourcePath(key);
        ConversionDao.getInstance(context).deleteJob(job);
        rows.remove(key);
        show();
    }
}
