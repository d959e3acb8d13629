/*
 * Walks the paid-plan flow against the store that AppHost binds for the billing intent. The single
 * test lists the plans, pays and then cancels, pays for real and checks the expiry and Pro status,
 * converts freely, and checks that a valid plan survives a restart while a backdated one is
 * dropped and consumed at the store. payForThreeYears drives the plan dialog and returns the
 * store's answer through onActivityResult. restart reruns the app's startup.
 */
package fts.word2pdf.demo;

import static fts.word2pdf.demo.ConvertTest.awaitToast;
import static fts.word2pdf.demo.ConvertTest.convert;
import static fts.word2pdf.demo.DemoGateTest.shownDialog;
import static fts.word2pdf.demo.DocListTest.put;
import static fts.word2pdf.demo.DocListTest.scanned;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.TextView;

import fts.word2pdf.demo.db.InAppItemDao;
import fts.word2pdf.demo.dialog.PaymentDialog;
import fts.word2pdf.demo.dialog.SubscriptionDialog;
import fts.word2pdf.demo.model.Purchase;
import fts.word2pdf.demo.util.AppConfig;
import fts.word2pdf.demo.util.ConvertUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * The id must name a TextView inside the dialog's layout.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Opens the plans, picks the 3-year one, pays, and hands the store's answer to the activity. */
    static void payForThreeYears(MainActivity activity, AppHost host, boolean paid) {
        // Kept so that the await below can tell a new purchase request from an earlier one by
        // identity.
        ShadowActivity.IntentSenderRequest before = shadowOf(activity).getLastIntentSenderRequest();
        new PaymentDialog(activity).show();
        Dialog plans = shownDialog(PaymentDialog.class);
        plans.findViewById(R.id.rb2).performClick();
        plans.findViewById(R.id.gw_button).performClick();
        AppHost.await(() -> shadowOf(activity).getLastIntentSenderRequest() != before);
        // The same requestCode is passed back at the next step, so the activity treats the answer
        // as this purchase's result.
        assertEquals(AppConfig.requestCode, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // Without payNextPurchase the store's answer is for an unpaid purchase. The first call in
        // the test shows that it leaves no purchase recorded.
        if (paid) {
            host.store.payNextPurchase();
        }
        activity.onActivityResult(AppConfig.requestCode, Activity.RESULT_OK, host.store.answerPurchase());
        host.settle();
    }

    static void restart(AppHost host) {
        host.stop();
        // AppHost clears startupStarted only when it is constructed, so a restart must clear it
        // for startup to run again.
        AppConfig.startupStarted = false;
        host.start();
    }

    @Test
    public void plansArePaidForAndRunOut() throws Exception {
        AppHost host = new AppHost(true);
        put("Report.docx", new File(Environment.getExternalStorageDirectory(), "Report.docx"));
        MainActivity activity = host.start();
        InAppItemDao items = InAppItemDao.getInstance(activity);
        // The plans load in the background, so the test waits for all three before reading them.
        AppHost.await(() -> items.getActiveItems().size() == 3);
        List<Purchase> plans = items.getActiveItems();
        assertEquals("3 Year Plan", plans.get(1).getName());
        assertEquals("$4.99", plans.get(1).getPrice());

        new PaymentDialog(activity).show();
        Dialog payment = shownDialog(PaymentDialog.class);
        // With nothing bought, the dialog shows Demo status and "NA" as the expiry.
        assertEquals("Demo", text(payment, R.id.app_status));
        assertEquals("NA", text(payment, R.id.expiry_date));
        assertEquals("1 Year Plan", text(payment, R.id.title1));
        assertEquals("$6.99", text(payment, R.id.price3));
        assertEquals("Unlimited conversions for 5 years", text(payment, R.id.desc3));
        payment.dismiss();

        payForThreeYears(activity, host, false);
        assertTrue(items.hasNoPurchases());

        payForThreeYears(activity, host, true);
        assertTrue(items.isPurchased("3_year"));
        // The stored expiry is in DATE_FORMAT, so ConvertUtils.timeUntil can measure it.
        long left = ConvertUtils.timeUntil(items.getByCode("3_year").getExpiryDate());
        // 365 × 3 + 1 = 1096 days allows for one leap day. A tolerance of 2 days absorbs a second
        // leap day and the time passed since payment.
        assertTrue(Math.abs(left - TimeUnit.DAYS.toMillis(365 * 3 + 1)) < TimeUnit.DAYS.toMillis(2));
        assertEquals("Congratulations! You can do unlimited conversions for next 3 yrs",
                text(shownDialog(SubscriptionDialog.class), R.id.successful_purchase_msg));
        new PaymentDialog(activity).show();
        assertEquals("Pro", text(shownDialog(PaymentDialog.class), R.id.app_status));

        // Two rows: Report.docx plus the list's trailing row, which convert and names skip.
        scanned(2);
        // This is the file that DemoGateTest sees appear after the free first conversion, so these
        // conversions do not run as the free one.
        new File(Environment.getExternalStorageDirectory(), "mem.sys").createNewFile();
        convert("Report.docx");
        awaitToast("Converted Report.docx to PDF");
        convert("Report.docx");
        // The second conversion starts at once with no gate dialog, and the path-keyed entry is
        // removed only when it ends.
        assertEquals("IN_PROGRESS", AppConfig.conversionStatuses.get(new File(Environment.getExternalStorageDirectory(), "Report.docx").getPath()));
        AppHost.await(() -> AppConfig.conversionStatuses.isEmpty());

        restart(host);
        long started = System.currentTimeMillis();
        // Running the looper for two seconds gives startup time to re-check the purchase before
        // the check below.
        AppHost.await(() -> System.currentTimeMillis() - started > 2000);
        assertTrue(items.isPurchased("3_year"));

        // Backdating the expiry makes the next startup find the plan expired.
        items.markPurchased("3_year", "2020-01-01 00:00:00");
        restart(host);
        AppHost.await(() -> !items.isPurchased("3_year"));
        // After expiry the store reports no owned in-app items for the package through API version
        // 3.
        assertEquals(0, host.store.getPurchases(3, "fts.word2pdf.demo", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());
        host.stop();
    }
}
