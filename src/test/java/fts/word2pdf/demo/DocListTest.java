/*
 * Checks how storage is scanned into the document list, and provides helpers the other tests
 * share. put copies a resource document into place. scanned waits for a finished scan with an
 * expected row count, which is always the documents plus one trailing row. row builds a row from
 * the adapter. names reads the listed file names in sorted order. The tests cover what gets
 * listed, the row details, opening, and deleting that lasts across a restart, plus repeated
 * rescans that must not store a file twice.
 */
package fts.word2pdf.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import fts.word2pdf.demo.db.DocListDao;
import fts.word2pdf.demo.fragment.DocListFragment;
import fts.word2pdf.demo.model.Receipt;
import fts.word2pdf.demo.queue.ScanQueue;
import fts.word2pdf.demo.tasks.ScanTask;
import fts.word2pdf.demo.util.AppConfig;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DocListTest {

    static File put(String resource, File file) throws Exception {
        file.getParentFile().mkdirs();
        // Documents come from the test resources under /docs, and REPLACE_EXISTING lets the same
        // target be written again.
        try (InputStream in = DocListTest.class.getResourceAsStream("/docs/" + resource)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    static ListView docList() {
        return (ListView) DocListFragment.getInstance().getView();
    }

    static View row(ListView list, int position) {
        // The row is built fresh from the adapter without layout, so it works for rows off screen
        // too, but clicks act on this copy.
        return list.getAdapter().getView(position, null, list);
    }

    static List<String> names() {
        List<String> names = new ArrayList<>();
        // The trailing row is skipped, and the names are sorted so the check ignores listing
        // order.
        for (int i = 0; i < docList().getCount() - 1; i++) {
            names.add(((TextView) row(docList(), i).findViewById(R.id.tab1_list1_row1_linear1_text1)).getText().toString());
        }
        names.sort(null);
        return names;
    }

    static void scanned(int rows) {
        // All three must hold together. The flag alone could be read before the list shows every
        // row.
        AppHost.await(() -> AppConfig.storageScanned && !AppConfig.scanning && docList().getCount() == rows);
    }

    @Test
    public void listsOpensAndDeletesDocuments() throws Exception {
        AppHost host = new AppHost(true);
        File storage = Environment.getExternalStorageDirectory();
        File report = put("Report.docx", new File(storage, "Documents/Report.docx"));
        // Three days old, so the row reads "3 days ago".
        report.setLastModified(System.currentTimeMillis() - 3 * 86400000L);
        put("Notes.doc", new File(storage, "work/2026/Notes.doc"));
        // A .txt file is not listed.
        Files.write(new File(storage, "readme.txt").toPath(), "not a document".getBytes());
        // A document in the app's files folder with an upper-case extension is listed too, giving
        // three documents plus the trailing row.
        put("Report.docx", new File(host.app.getFilesDir(), "Draft.DOCX"));
        MainActivity activity = host.start();
        scanned(4);
        assertEquals(List.of("Draft.DOCX", "Notes.doc", "Report.docx"), names());

        int at = 0;
        // The listing order is not fixed, so the test finds Report.docx's position first.
        while (!"Report.docx".equals(((TextView) row(docList(), at).findViewById(R.id.tab1_list1_row1_linear1_text1)).getText())) {
            at++;
        }
        View row = row(docList(), at);
        assertEquals("4.2 KB", ((TextView) row.findViewById(R.id.tab1_list1_row1_linear2_text1)).getText());
        assertEquals("3 days ago", ((TextView) row.findViewById(R.id.tab1_list1_row1_linear1_text2)).getText());
        View options = row.findViewById(R.id.option_container);
        // Each tap on the row toggles its options between shown and gone.
        row.findViewById(R.id.main_container).performClick();
        assertEquals(View.VISIBLE, options.getVisibility());
        row.findViewById(R.id.main_container).performClick();
        assertEquals(View.GONE, options.getVisibility());

        row.findViewById(R.id.tab1_list1_row1_open).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The type is application/msword even for a .docx file.
        assertEquals("application/msword", open.getType());
        assertEquals(Uri.fromFile(report), open.getData());

        row.findViewById(R.id.tab1_list1_row1_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmationDialog_yes).performClick();
        scanned(3);
        assertFalse(report.exists());
        assertEquals(List.of("Draft.DOCX", "Notes.doc"), names());
        // Deleting removes the file, its row and its stored record, so the restart below cannot
        // bring it back.
        assertFalse(DocListDao.getInstance(activity).existsByPath(report.getPath()));

        host.stop();
        host.start();
        scanned(3);
        assertEquals(List.of("Draft.DOCX", "Notes.doc"), names());
        host.stop();
    }

    @Test
    public void aSecondScanAddsNoDuplicates() throws Exception {
        AppHost host = new AppHost(true);
        put("Notes.doc", new File(Environment.getExternalStorageDirectory(), "Notes.doc"));
        MainActivity activity = host.start();
        scanned(2);
        // a scan ends only when its threads have queued all they found; the queue is read before the
        // table, as the consumer moves each doc from one to the other and may hold one
        File deep = new File(Environment.getExternalStorageDirectory(), "a/b/c/d/e/f/g/h/i/j/k/l/m/n/o/p/q/r/s/t");
        for (int run = 0; run < 15; run++) {
            List<String> added = List.of("A" + run + ".doc", "B" + run + ".doc");
            for (String name : added) {
                put("Notes.doc", new File(deep, name));
            }
            ScanTask rescan = new ScanTask(activity);
            rescan.execute();
            // get returns once the background scan is done. The FINISHED await below runs the
            // looper so the task's main-thread completion happens before the next run.
            rescan.get(1, TimeUnit.MINUTES);
            List<Receipt> seen = new ArrayList<>(ScanQueue.getInstance());
            seen.addAll(DocListDao.getInstance(activity).getAll());
            assertTrue(seen.stream().anyMatch(doc -> added.contains(doc.getName())));
            AppHost.await(() -> rescan.getStatus() == AsyncTask.Status.FINISHED);
        }
        scanned(32);
        List<Receipt> stored = DocListDao.getInstance(activity).getAll();
        // Fifteen runs of two new files plus Notes.doc gives 31 stored documents, and 32 rows with
        // the trailing one.
        assertEquals(31, stored.size());
        // Every stored path differs, so no file was stored twice.
        assertEquals(31, stored.stream().map(Receipt::getPath).distinct().count());
        host.stop();
    }
}
