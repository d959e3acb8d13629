/*
 * Runs whole conversions through the server that AppHost starts, and checks what the screens show.
 * One test converts two documents, reads the PDFs' text, and checks the status rows, open, share
 * and delete. Another covers the offline snackbar, a file the server rejects, a double tap while
 * converting, and the progress percentage. A third checks that a job stored as running before
 * startup becomes an error. The helpers convert, awaitToast, awaitSnackbar and page are shared
 * with the other test classes.
 */
package fts.word2pdf.demo;

import static fts.word2pdf.demo.DocListTest.docList;
import static fts.word2pdf.demo.DocListTest.put;
import static fts.word2pdf.demo.DocListTest.row;
import static fts.word2pdf.demo.DocListTest.scanned;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import fts.word2pdf.demo.common.ConversionStatus;
import fts.word2pdf.demo.db.ConversionDao;
import fts.word2pdf.demo.fragment.ConversionStatusFragment;
import fts.word2pdf.demo.model.ConversionJob;
import fts.word2pdf.demo.util.AppConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {

    /** Taps Convert on the Doc(x) row of that file name, as the list lays it out on the screen. */
    static void convert(String name) {
        ListView list = docList();
        // Without a measure and layout pass the ListView creates no child views, and getChildAt
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Only rows laid out within the 800-pixel height are searched. The last adapter row is the
        // list's trailing row, not a document.
        for (int i = 0; i < list.getCount() - 1; i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tab1_list1_row1_linear1_text1)).getText().toString())) {
                row.findViewById(R.id.tab1_list1_row1_convert).performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    static void awaitToast(String text) {
        // Only the latest toast is compared, so a toast shown and then replaced before the looper
        // idles is missed.
        AppHost.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The Snackbar that the view's screen shows, with that text. */
    static void awaitSnackbar(View view, String text) {
        AppHost.await(() -> {
            // The Snackbar is found by the design library's text id anywhere in the view's window.
            TextView shown = view.getRootView().findViewById(android.support.design.R.id.snackbar_text);
            return shown != null && text.equals(shown.getText().toString());
        });
    }

    /** The tab page shown: 0 the Doc(x) list, 1 the conversion status. */
    static int page(MainActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem();
    }

    static ListView statusList() {
        // The fragment's root view is the ListView itself.
        return (ListView) ConversionStatusFragment.getInstance().getView();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String pdfText(File pdf) throws Exception {
        // Relies on the pdftotext tool being on the PATH. The "-" argument sends the text to
        // standard output.
        Process process = new ProcessBuilder("pdftotext", pdf.getPath(), "-").start();
        // All output is read before waitFor, so a full pipe cannot stall the tool.
        String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return text;
    }

    @Test
    public void convertsDocumentsThroughTheServer() throws Exception {
        AppHost host = new AppHost(true);
        File storage = Environment.getExternalStorageDirectory();
        put("Report.docx", new File(storage, "Report.docx"));
        put("Notes.doc", new File(storage, "old/Notes.doc"));
        MainActivity activity = host.start();
        // Three rows: the two documents plus the trailing row.
        scanned(3);

        convert("Report.docx");
        // Tapping Convert switches straight to the status tab.
        assertEquals(1, page(activity));
        awaitToast("Converted Report.docx to PDF");
        File report = new File(AppConfig.outputDirectory, "Report.pdf");
        assertTrue(pdfText(report).contains("Sales grew by twelve percent this quarter."));

        // This is the same ad sequence that DemoGateTest shows grants one more conversion after
        // the free first one.
        MainActivity.interstitialAd.a();
        MainActivity.interstitialAd.viewerWatchedToEnd();
        convert("Notes.doc");
        awaitToast("Converted Notes.doc to PDF");
        File notes = new File(AppConfig.outputDirectory, "Notes.pdf");
        assertTrue(pdfText(notes).contains("The team agreed on the new release schedule."));

        // Three rows are two jobs plus the trailing row. Row 0 is Report.docx and row 1 is
        // Notes.docx.
        AppHost.await(() -> statusList().getCount() == 3
                && "COMPLETE".equals(text(row(statusList(), 1), R.id.tab2_list1_row1_linear2_text2)));
        // The row is built after the PDF is backdated, so the age it shows comes from the output
        // file's modification time.
        report.setLastModified(System.currentTimeMillis() - 3 * 86400000L);
        View row = row(statusList(), 0);
        assertEquals("Report.docx", text(row, R.id.tab2_list1_row1_linear1_text1));
        // Under a minute, the time taken is shown as in formatDuration, for example "took 4.2 s".
        assertTrue(text(row, R.id.tab2_list1_row1_linear1_text2).matches("3 days ago, took [0-9.]+ s"));
        assertTrue(text(row, R.id.tab2_list1_row1_linear2_text1).matches("[0-9.]+ KB"));
        for (ConversionJob job : ConversionDao.getInstance(activity).getAll()) {
            assertEquals(ConversionStatus.COMPLETE, job.getStatus());
            // saveResult sets the stored size from the downloaded file's length, so the two must
            // match.
            assertEquals(new File(job.getOutputPath()).length(), job.getSize().longValue());
        }

        row.findViewById(R.id.tab2_list1_row1_open).performClick();
        // getNextStartedActivity removes the intent it returns, so the share check reads the next
        // one.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/pdf", open.getType());
        assertEquals(report.getPath(), open.getData().getPath());
        row.findViewById(R.id.tab2_list1_row1_share).performClick();
        // Share goes through a chooser, and the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("file://" + report.getPath(), share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        row.findViewById(R.id.tab2_list1_row1_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmationDialog_yes).performClick();
        // Deleting the row removes the PDF and its database record, leaving one job and the
        // trailing row.
        AppHost.await(() -> statusList().getCount() == 2);
        assertFalse(report.exists());
        assertEquals(1, ConversionDao.getInstance(activity).getAll().size());
        host.stop();
    }

    @Test
    public void showsFailuresOfflineAndRunningConversions() throws Exception {
        AppHost host = new AppHost(true);
        File storage = Environment.getExternalStorageDirectory();
        // A plain-text file with a .docx name is still listed, so the server is what rejects it.
        Files.write(new File(storage, "Broken.docx").toPath(), "this is no document".getBytes());
        put("Report.docx", new File(storage, "Report.docx"));
        MainActivity activity = host.start();
        scanned(3);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, ConvertUtils.isOnline returns false before anything is sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        convert("Broken.docx");
        awaitSnackbar(docList(), "Your internet connection is not working, turn it on and try again!");
        // When offline, the list tab stays shown.
        assertEquals(0, page(activity));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        convert("Broken.docx");
        // The server's failure message reaches the user as a toast.
        awaitToast("The uploaded file is not a valid Word document");
        MainActivity.interstitialAd.a();
        MainActivity.interstitialAd.viewerWatchedToEnd();
        convert("Report.docx");
        // The second tap comes while the first conversion is still running, so it is refused with
        // a snackbar rather than queued.
        convert("Report.docx");
        awaitSnackbar(docList(), "Conversion for this doc is already in progress");
        awaitToast("Converted Report.docx to PDF");
        AppHost.await(() -> "ERROR".equals(text(row(statusList(), 0), R.id.tab2_list1_row1_linear2_text2))
                && "COMPLETE".equals(text(row(statusList(), 1), R.id.tab2_list1_row1_linear2_text2)));
        assertEquals(ConversionStatus.ERROR, ConversionDao.getInstance(activity).getAll().get(0).getStatus());

        ConversionJob running = new ConversionJob();
        running.setName("Big.docx");
        running.setSourcePath(new File(storage, "Big.docx").getPath());
        running.setStatus(ConversionStatus.IN_PROGRESS);
        running.setTotal(200L);
        running.setProgress(50L);
        ConversionStatusFragment.getInstance().addRow(running);
        // The percentage is progress over total: 50 of 200 gives "25 %".
        assertEquals("25 %", text(row(statusList(), 2), R.id.tab2_list1_row1_linear2_text1));
        host.stop();
    }

    @Test
    public void conversionsLeftRunningByAnEarlierRunEndAsErrors() throws Exception {
        AppHost host = new AppHost(true);
        ConversionJob left = new ConversionJob();
        left.setSourcePath("/sdcard/Old.docx");
        left.setOutputPath("/sdcard/Word2PDF/PDF/Old.pdf");
        left.setOutputName("Old.pdf");
        left.setStatus(ConversionStatus.IN_PROGRESS);
        left.setErrorCount(1L);
        left.setTimeToConvert(0L);
        ConversionDao.getInstance(host.app).insert(left);
        host.start();
        AppHost.await(() -> ConversionDao.getInstance(host.app).getAll().get(0).getStatus() == ConversionStatus.ERROR);
        host.stop();
    }
}
