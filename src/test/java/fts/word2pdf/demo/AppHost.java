package fts.word2pdf.demo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.vending.billing.PlainStore;

import conversionserver.ConversionServer;

import fts.word2pdf.demo.util.AppConfig;

import java.io.File;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * What the app's host gives it here: the conversion server stand-in on the configured port, the
 * store stand-in bound for the billing service intent, granted storage permissions, and a fresh
 * process state for each test (the app keeps its singletons in statics).
 */
public class AppHost {
    private static ConversionServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    public final PlainStore store = new PlainStore(app);
    public ActivityController<MainActivity> controller;

    public AppHost(boolean grantStorage) throws Exception {
        if (server == null) {
            try {
                // A single server for the whole JVM, on the port named in server_url.
                server = new ConversionServer(Uri.parse(app.getString(R.string.server_url)).getPort());
                server.start();
            } catch (UncheckedIOException alreadyServed) {
                // started by an earlier test in another Robolectric sandbox of this JVM
            }
        }
        // the fragments' consumer threads stop first, then each singleton is dropped (the database closed)
        for (String name : new String[] {"fragment.DocListFragment.scanConsumer", "fragment.ConversionStatusFragment.updateConsumer",
                "db.DocListDao.instance", "db.ConversionDao.instance", "db.InAppItemDao.instance", "util.DatabaseHelper.database",
                "fragment.DocListFragment.instance", "fragment.ConversionStatusFragment.instance"}) {
            // Splits at the last dot: "db.DocListDao.instance" gives class db.DocListDao and field
            // instance.
            int dot = name.lastIndexOf('.');
            Field field = Class.forName("fts.word2pdf.demo." + name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof SQLiteDatabase) {
                ((SQLiteDatabase) value).close();
            } else if (value instanceof Thread) {
                ((Thread) value).interrupt();
                ((Thread) value).join();
            }
            // Every listed field must be static and not final.
            field.set(null, null);
        }
        AppConfig.appDirectory = new File(Environment.getExternalStorageDirectory(), "Word2PDF").getPath();
        // These flags are cleared so the next start scans and starts up as on a fresh launch.
        AppConfig.storageScanned = AppConfig.startupStarted = AppConfig.cleanupStarted = false;
        AppConfig.conversionStatuses.clear();
        MainActivity.interstitialAd = null;
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Routes the billing bind intent to the in-process store.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "PlainStore"), store);
        if (grantStorage) {
            // Without this grant, the app sees storage permission as denied.
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller.get();
    }

    public void stop() {
        // Lifecycle order: pause, stop, destroy.
        controller.pause().stop().destroy();
        settle();
    }

    public void settle() {
        await(() -> true);
    }

    /** Runs the main looper, as the device would, until the condition holds (two minutes at most). */
    public static void await(BooleanSupplier condition) {
        // A do-while, so even a condition that already holds gets one full pass of the looper
        // (this is how settle works).
        long end = System.currentTimeMillis() + 120000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Runs again after the sleep, so work posted by background threads during the sleep is
            // handled before the check.
            shadowOf(Looper.getMainLooper()).idle();
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
        // Checked again so a timeout fails loudly instead of returning quietly.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
