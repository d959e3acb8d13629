/*
 * Converts one Word document to PDF in the background. The constructor builds a ConversionJob from
 * the chosen file. convert publishes an ADD_ROW step so the UI thread adds a table row and inserts
 * the job, then uploads the file and saves the parsed result. Each state of the job is added to
 * the shared ConversionQueue, followed by notifyAll under its lock, so waiting consumers wake.
 * errorMessage, set on any failure, decides on the main thread whether showResult shows the error
 * or the success toast.
 */
package fts.word2pdf.demo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import fts.word2pdf.demo.db.ConversionDao;
import fts.word2pdf.demo.db.Preferences;
import fts.word2pdf.demo.fragment.ConversionStatusFragment;
import fts.word2pdf.demo.common.ConversionStatus;
import fts.word2pdf.demo.queue.ConversionQueue;
import fts.word2pdf.demo.model.ConversionJob;
import fts.word2pdf.demo.model.Receipt;
import fts.word2pdf.demo.util.AppConfig;
import fts.word2pdf.demo.util.ConversionPermission;
import fts.word2pdf.demo.util.ConvertUtils;

import java.io.File;
import java.util.Date;

public class ConvertTask extends AsyncTask<String, String, Void> {
    private Context context;
    private String errorMessage;
    private ConversionJob job;

    /**
     * Total comes from the file's current length on disk, while srcFileSize keeps the receipt's
     * size string; errorCount starts at 1.
     */
    public ConvertTask(Context context, Receipt item) {
        this.context = context;
        this.job = new ConversionJob();
        this.job.setName(item.getName());
        this.job.setSourcePath(item.getPath());
        this.job.setSrcFileSize(item.getSize());
        this.job.setStatus(ConversionStatus.STARTING);
        this.job.setTotal(new File(item.getPath()).length());
        this.job.setProgress(0L);
        String lowerName = this.job.getName().toLowerCase();
        // The name must contain ".doc". Because ".docx" contains ".doc", the first lookup finds
        // both. Example: "Report.DOCX" lowercases to "report.docx", ".doc" is at index 6, the base
        // is "Report" and the output is "Report.pdf".
        String baseName = this.job.getName().substring(0, lowerName.lastIndexOf(".doc") != -1 ? lowerName.lastIndexOf(".doc") : lowerName.lastIndexOf(".docx"));
        String pdf = baseName + ".pdf";
        this.job.setOutputName(pdf);
        this.job.setOutputPath(AppConfig.outputDirectory + File.separator + pdf);
        this.job.setErrorCount(1L);
        this.job.setTimeToConvert(0L);
    }

    protected Void convert(String... items) {
        // Sent before any work so the UI thread adds the row and inserts the job before the status
        // updates below.
        publishProgress("ADD_ROW");
        Exception error = null;
        ConversionQueue queue = ConversionQueue.getInstance();
        queue.add(job);
        // notifyAll requires holding the queue's monitor, otherwise it throws
        // IllegalMonitorStateException.
        synchronized (queue) {
            queue.notifyAll();
        }
        ConversionDao dao = null;
        try {
            dao = ConversionDao.getInstance(context);
        } catch (Exception exception) {
            error = exception;
        }
        if (error == null) {
            try {
                // The clone carries IN_PROGRESS to the database while job itself keeps its
                // STARTING status.
                ConversionJob temp = (ConversionJob) job.clone();
                temp.setStatus(ConversionStatus.IN_PROGRESS);
                dao.updateStatus(temp);
                // The start time goes to saveResult together with the configured timeout.
                long t0 = System.currentTimeMillis();
                String uploadUrl = ConvertUtils.requestUploadUrl(job);
                String response = ConvertUtils.uploadFile(job, uploadUrl);
                if (response != null) {
                    ConvertUtils.saveResult(ConvertUtils.parseResponse(response), job, t0, AppConfig.timeoutMillis);
                    Preferences.saveLastConvertTime();
                    Preferences.saveFirstTime(false);
                    job.setStatus(ConversionStatus.COMPLETE);
                    dao.updateJob(job);
                    queue.add(job);
                    synchronized (queue) {
                        queue.notifyAll();
                    }
                } else {
                    // A null response is turned into an exception so it takes the same error path
                    // as a failed upload.
                    throw new Exception("Could not get response from server, please check your internet connection and try again");
                }
            } catch (Exception err) {
                error = err;
            }
        }
        if (error != null) {
            // Leaves an ERROR entry for this path in the global status map; only the success
            // branch of showResult removes the entry.
            AppConfig.conversionStatuses.put(job.getSourcePath(), ConversionStatus.ERROR.toString());
            job.setStatus(ConversionStatus.ERROR);
            job.setUpdatedOn(new Date().getTime() + "");
            queue.add(job);
            synchronized (queue) {
                queue.notifyAll();
            }
            // dao is null when getInstance failed; the update is still attempted and any exception
            // is ignored.
            try {
                dao.updateJob(job);
            } catch (Exception e) {

            }
            errorMessage = error.getMessage();
            error.printStackTrace();
        }
        return null;
    }

    protected void showResult(Void error) {
        if (errorMessage != null) {
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        } else {
            ConversionPermission.denyConversion();
            AppConfig.conversionStatuses.remove(job.getSourcePath());
            Toast.makeText(context, "Converted " + job.getName() + " to PDF", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on the UI thread; only the ADD_ROW step is handled.
     */
    protected void handleProgress(String... items) {
        super.onProgressUpdate(items);
        switch (items[0]) {
            case "ADD_ROW":
                ConversionStatusFragment.getInstance().addRow(job);
                try {
                    ConversionDao.getInstance(context).insert(job);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected Void doInBackground(String... items) {
        return this.convert(items);
    }

    @Override
    protected void onProgressUpdate(String... items) {
        this.handleProgress(items);
    }

    @Override
    protected void onPostExecute(Void error) {
        showResult(error);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Marks the path in progress on the main thread before the worker starts.
        AppConfig.conversionStatuses.put(job.getSourcePath(), ConversionStatus.IN_PROGRESS.toString());
    }
}
