/*
 * Checks the gate on conversions for users without a plan. The first conversion is free and leaves
 * mem.sys in storage. The next one shows DemoDialog and records no status. Choosing the ad grants
 * a conversion only once the ad is watched to the end and SuccessDialog confirms it, and that
 * grant is used up by the one conversion. Declining opens PaymentDialog. shownDialog is also used
 * by BillingTest.
 */
package fts.word2pdf.demo;

import static fts.word2pdf.demo.ConvertTest.awaitToast;
import static fts.word2pdf.demo.ConvertTest.convert;
import static fts.word2pdf.demo.DocListTest.put;
import static fts.word2pdf.demo.DocListTest.scanned;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.widget.TextView;

import fts.word2pdf.demo.dialog.DemoDialog;
import fts.word2pdf.demo.dialog.PaymentDialog;
import fts.word2pdf.demo.dialog.SuccessDialog;
import fts.word2pdf.demo.util.AppConfig;
import fts.word2pdf.demo.util.ConversionPermission;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DemoGateTest {

    static Dialog shownDialog(Class<? extends Dialog> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be of the expected type and still showing. A dismissed or
        // different dialog fails here.
        assertTrue(type.isInstance(dialog) && dialog.isShowing());
        return dialog;
    }

    @Test
    public void firstConversionFreeThenAnAdOrAPlan() throws Exception {
        AppHost host = new AppHost(true);
        File storage = Environment.getExternalStorageDirectory();
        put("Report.docx", new File(storage, "Report.docx"));
        put("Notes.doc", new File(storage, "Notes.doc"));
        host.start();
        scanned(3);

        convert("Report.docx");
        assertTrue(new File(storage, "mem.sys").exists());
        awaitToast("Converted Report.docx to PDF");

        convert("Notes.doc");
        Dialog demo = shownDialog(DemoDialog.class);
        assertEquals("To proceed with conversion watch an Ad or purchase service",
                ((TextView) demo.findViewById(R.id.demo_version_msg)).getText().toString());
        // A gated tap starts nothing, so no status entry exists.
        assertTrue(AppConfig.conversionStatuses.isEmpty());

        demo.findViewById(R.id.demoDialog_yes).performClick();
        assertTrue(MainActivity.interstitialAd.isShowing());
        // Starting the ad alone grants nothing.
        assertFalse(ConversionPermission.isConversionAllowed());
        convert("Notes.doc");
        shownDialog(DemoDialog.class);
        assertTrue(AppConfig.conversionStatuses.isEmpty());

        // Only watching to the end brings up the success dialog.
        MainActivity.interstitialAd.viewerWatchedToEnd();
        Dialog success = shownDialog(SuccessDialog.class);
        assertEquals("Congratulations! You can proceed with conversion of your file.",
                ((TextView) success.findViewById(R.id.successful_purchase_msg)).getText().toString());
        success.findViewById(R.id.successDialog_yes).performClick();

        convert("Notes.doc");
        awaitToast("Converted Notes.doc to PDF");
        // The grant is used up by that one conversion.
        assertFalse(ConversionPermission.isConversionAllowed());

        convert("Report.docx");
        // Declining the ad leads to the plans.
        shownDialog(DemoDialog.class).findViewById(R.id.demoDialog_no).performClick();
        shownDialog(PaymentDialog.class);
        host.stop();
    }
}
