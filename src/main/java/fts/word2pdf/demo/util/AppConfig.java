/*
 * Process-wide settings and flags held in mutable static fields, which threads and screens read
 * and write directly.
 */
package fts.word2pdf.demo.util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppConfig {
    /**
     * Computed once, when the class loads, from the external storage root.
     */
    public static String appDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Word2PDF";
    // set by ConvertUtils.init
    public static String outputDirectory;
    public static String serverUrl;
    /**
     * 180000 ms is three minutes.
     */
    public static long timeoutMillis = 180000;

    public static boolean storageScanned = false;
    public static boolean scanning = false;
    public static int maxThreads = 4;
    public static Integer permissionRequestCode = 1;

    public static boolean startupStarted = false;
    public static boolean cleanupStarted = false;

    // source path -> status of its running or failed conversion
    public static Map<String, String> conversionStatuses = new ConcurrentHashMap<>();
    public static Long convertIntervalHours = 24L;

    public static Integer purchaseMode = 1;
    public static Integer billingConfig = 2;
    /**
     * Arrays.asList gives a fixed-size list, so entries cannot be added or removed, unlike
     * subscriptionSkus.
     */
    public static List<String> inAppSkus = Arrays.asList("1_year", "3_year", "5_year");
    public static List<String> subscriptionSkus = new ArrayList<>();
    public static final int requestCode = 10001;
    public static String purchasePayload = "word2pdf";
}
