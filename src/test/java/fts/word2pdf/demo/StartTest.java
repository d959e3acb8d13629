/*
 * Two Robolectric tests start MainActivity through AppHost and inspect it. With AppHost(true) and
 * a Letter.docx placed in external storage, the first test waits for the storage scan to finish.
 * It then checks the toolbar, the tabs, the first pager page, the document list and the fab's
 * store intent, and renders the window to a PNG. With AppHost(false), the second test checks the
 * permission request and that no scan was recorded.
 */
package fts.word2pdf.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import fts.word2pdf.demo.fragment.DocListFragment;
import fts.word2pdf.demo.util.AppConfig;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics makes Robolectric draw real pixels, which the screenshot at the end of the first
 * test needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** The README's start: the app as a person sees it, saved to target/app-start.png. */
    @Test
    public void startsWithToolbarTabsPagerFabAndScan() throws Exception {
        AppHost host = new AppHost(true);
        // Created before start() so that the scan which follows can find it.
        new File(android.os.Environment.getExternalStorageDirectory(), "Letter.docx").createNewFile();
        MainActivity activity = host.start();
        // Waits until the scan is marked done and none is running, so the list count checked below
        // is final.
        AppHost.await(() -> AppConfig.storageScanned && !AppConfig.scanning);

        assertEquals("Word to PDF", activity.getSupportActionBar().getTitle());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals("Doc(x)", tabs.getTabAt(0).getText().toString());
        assertEquals("Conversion Status", tabs.getTabAt(1).getText().toString());
        assertEquals(0, ConvertTest.page(activity));
        assertTrue(DocListFragment.getInstance().isVisible());
        assertTrue(new File(AppConfig.appDirectory).isDirectory());
        ListView docs = (ListView) DocListFragment.getInstance().getView();
        assertEquals(2, docs.getCount());

        activity.findViewById(R.id.fab).performClick();
        // Takes the intent that the fab click recorded.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=fts.word2pdf.demo", market.getDataString());

        View root = activity.getWindow().getDecorView();
        // The fixed 480 by 800 measure and layout match the bitmap's size, so the whole window is
        // drawn into it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and FileOutputStream throws if a target
        // folder does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.stop();
    }

    @Test
    public void asksForStoragePermissionsInsteadOfScanning() throws Exception {
        AppHost host = new AppHost(false);
        MainActivity activity = host.start();
        // assertArrayEquals checks order as well, so write must come before read.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(false, AppConfig.storageScanned);
        host.stop();
    }
}
