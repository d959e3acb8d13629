/*
 * Wraps the app's calls to the conversion server and the formatting helpers its screens use. init
 * must run first, after AppConfig.appDirectory is set, because it fills AppConfig.serverUrl, which
 * every request reads, and creates the PDF folder beneath the app directory. A conversion goes
 * requestUploadUrl, then uploadFile to that URL, then parseResponse on the reply, then saveResult
 * to download the PDF, with saveResult limited to whatever is left of one overall timeout.
 * computeKey and timeUntil share DATE_FORMAT, so a date written by one can be parsed by the other.
 */
package fts.word2pdf.demo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;

import fts.word2pdf.demo.R;
import fts.word2pdf.demo.model.ConversionJob;

/**
 * Talks to the conversion server: asks where to upload, posts the document, fetches the PDF.
 */
public class ConvertUtils {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static void init(Context context) {
        // Every server path below is appended to this value, so it must not end with a slash that
        // the paths already carry.
        AppConfig.serverUrl = context.getString(R.string.server_url);
        AppConfig.outputDirectory = AppConfig.appDirectory + File.separator + "PDF";
        // mkdirs also creates any missing parents, and an existing folder is left as it is. Its
        // result is not checked, so a folder that cannot be created only shows up when saveResult
        // writes.
        new File(AppConfig.outputDirectory).mkdirs();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network gives null, so no network and a network that is not connected both
        // count as offline.
        return network != null && network.isConnected();
    }

    public static String requestUploadUrl(ConversionJob job) throws IOException {
        // The timeout bounds connecting and each read separately. It does not bound the whole
        // exchange.
        HttpURLConnection connection = open(AppConfig.serverUrl + "/upload-url", AppConfig.timeoutMillis);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        copy(connection, text);
        return text.toString("UTF-8").trim();
    }

    /**
     * Posts the document; each write queues the job's progress. Returns the server's answer, or
     * null when it sent none.
     */
    public static String uploadFile(ConversionJob job, String url) throws IOException {
        ProgressMultipartEntity entity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, job);
        // The document goes in the multipart field named "file", and the field's file name is
        // taken from the source path.
        entity.addPart("file", new FileBody(new File(job.getSourcePath())));
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        HttpEntity answer = new DefaultHttpClient().execute(post).getEntity();
        return answer == null ? null : EntityUtils.toString(answer);
    }

    /**
     * Reads the server's "key=value" lines; an answer whose status is not ok throws with the
     * server's message.
     */
    public static Properties parseResponse(String text) throws Exception {
        Properties answer = new Properties();
        // Properties.load reads lines such as "status=ok" and "pdf=/out/x.pdf". Later duplicate
        // keys replace earlier ones.
        answer.load(new StringReader(text));
        // The check is exact and case-sensitive, so "OK" or a missing status both throw. A missing
        // message falls back to "Conversion failed".
        if (!"ok".equals(answer.getProperty("status"))) {
            throw new Exception(answer.getProperty("message", "Conversion failed"));
        }
        return answer;
    }

    /**
     * Fetches the PDF into the job's output path within what is left of the timeout, and records
     * its size and the time taken since t0.
     */
    public static void saveResult(Properties answer, ConversionJob job, long t0, long timeoutMillis) throws IOException {
        // With t0 = 1000, timeoutMillis = 30000 and now = 25000, left is 6000 ms, and that becomes
        // both the connect and read timeout below.
        long left = t0 + timeoutMillis - System.currentTimeMillis();
        if (left <= 0) {
            throw new IOException("Conversion timed out");
        }
        File output = new File(job.getOutputPath());
        // The "pdf" value is a path on the same server, appended to serverUrl.
        HttpURLConnection connection = open(AppConfig.serverUrl + answer.getProperty("pdf"), left);
        // copy closes this file stream itself, including when the download fails.
        copy(connection, new FileOutputStream(output));
        // The size is the length of the written file on disk, not a length reported by the server.
        job.setSize(output.length());
        job.setTimeToConvert(System.currentTimeMillis() - t0);
    }

    private static HttpURLConnection open(String url, long timeoutMillis) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The cast is safe for the values passed here, which are positive and no larger than the
        // configured timeouts.
        connection.setConnectTimeout((int) timeoutMillis);
        connection.setReadTimeout((int) timeoutMillis);
        return connection;
    }

    private static void copy(HttpURLConnection connection, OutputStream out) throws IOException {
        // Both streams are closed by try-with-resources even when a read or write throws, so copy
        // owns the stream it is given.
        try (InputStream in = connection.getInputStream(); OutputStream target = out) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                target.write(buffer, 0, n);
            }
        }
    }

    public static String formatDuration(Long millis) {
        // 45300 gives "45.3 s". 59999 gives "60 s", because format rounds to one decimal.
        if (millis < 60000) {
            return format(millis / 1000.0) + " s";
        }
        // Whole minutes, then the leftover seconds truncated: 125900 gives "2 min 5 s".
        return (millis / 60000) + " min " + (millis % 60000) / 1000 + " s";
    }

    public static String formatSize(double bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Each step divides by 1024 and stops at GB. 4300 bytes gives 4.199…, shown as "4.2 KB",
        // and 2^40 bytes stays "1024 GB".
        while (bytes >= 1024 && unit < units.length - 1) {
            bytes /= 1024;
            unit++;
        }
        return format(bytes) + " " + units[unit];
    }

    private static String format(double value) {
        // "0.#" keeps at most one decimal and drops a trailing ".0". Locale.US makes the separator
        // a dot on any device.
        return new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * End date of a plan bought now: its SKU ("3_year") gives the years.
     */
    public static String computeKey(String sku) {
        Calendar end = Calendar.getInstance();
        // Only the part before the first underscore is parsed: "3_year" adds 3 years. A
        // non-numeric prefix throws NumberFormatException.
        end.add(Calendar.YEAR, Integer.parseInt(sku.split("_")[0]));
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(end.getTime());
    }

    /**
     * Milliseconds from now until the given date; negative once it has passed.
     */
    public static long timeUntil(String date) throws ParseException {
        // Both this method and computeKey use the default time zone, so a value written by
        // computeKey round-trips here.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date).getTime() - System.currentTimeMillis();
    }

    /**
     * After a purchase: conversions are allowed.
     */
    public static void refreshState() {
        ConversionPermission.allowConversion();
    }
}
