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

import java.util.LinkedHashSet;
import java.util.Set;

import fts.word2pdf.demo.adapter.DocAdapter;
import fts.word2pdf.demo.db.DocListDao;
import fts.word2pdf.demo.listener.OnConfirmListener;
import fts.word2pdf.demo.model.Receipt;
import fts.word2pdf.demo.queue.ScanQueue;
import fts.word2pdf.demo.util.AppConfig;

/**
 * The "Doc(x)" tab: the documents found on the storage. One shared instance, which also stores and
 * shows each document the scan queues.
 */
public class DocListFragment extends Fragment implements OnConfirmListener {
    /**
     * Static so that the scan thread can reach the one shared instance.
     */
    private static DocListFragment instance;
    private static Thread scanConsumer;
    private Context context;
    private ListView listView;

    public static DocListFragment newInstance() {
        if (instance == null) {
            instance = new DocListFragment();
        }
        return instance;
    }

    public static DocListFragment getInstance() {
        return instance;
    }

    /**
     * Also starts, once, the thread that stores and shows what the scan queues: it needs the context,
     * and the scan may queue documents before the pager creates this page.
     */
    public void setContext(Context context) {
        this.context = context;
        if (scanConsumer == null) {
            scanConsumer = new Thread() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // Blocks until the scan queues a document; an interrupt ends the
                            // thread.
                            Receipt doc = ScanQueue.getInstance().take();
                            // Stored from this thread rather than the main thread, using the
                            // context of the last setContext call.
                            DocListDao.getInstance(instance.context).insert(doc);
                            instance.refresh();
                        } catch (InterruptedException exception) {
                            return;
                        }
                    }
                }
            };
            scanConsumer.setDaemon(true);
            scanConsumer.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(context);
        listView.setAdapter(new DocAdapter(context, load()));
        return listView;
    }

    /**
     * The stored documents, then the ad row (negative id).
     */
    private Set<Receipt> load() {
        Set<Receipt> docs = new LinkedHashSet<>(DocListDao.getInstance(context).getAll());
        Receipt ad = new Receipt();
        ad.setId(-1);
        ad.setPath("");
        docs.add(ad);
        return docs;
    }

    public void refresh() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Set on the first refresh, which follows the first stored document or a delete.
                AppConfig.storageScanned = true;
                // Before onCreateView there is no list; the stored documents are loaded when it is
                // created.
                if (listView != null) {
                    // A new adapter is set on every refresh instead of updating the old one.
                    listView.setAdapter(new DocAdapter(context, load()));
                }
            }
        });
    }

    @Override
    public void onConfirm(String path) {
        // The key passed in is the document's path.
        DocListDao.getInstance(context).delete(path);
        refresh();
    }
}
