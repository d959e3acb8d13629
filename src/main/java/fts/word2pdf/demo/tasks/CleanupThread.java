/*
 * Runs once at startup and reads every stored conversion. Any conversion still STARTING or
 * IN_PROGRESS is rewritten as ERROR through ConversionDao.updateStatus.
 */
package fts.word2pdf.demo.tasks;

import android.content.Context;

import fts.word2pdf.demo.common.ConversionStatus;
import fts.word2pdf.demo.db.ConversionDao;
import fts.word2pdf.demo.model.ConversionJob;
import fts.word2pdf.demo.util.AppConfig;

/**
 * Conversions that an earlier run left starting or in progress can no longer finish: marks them
 * failed.
 */
public class CleanupThread extends Thread {
    private Context context;

    public CleanupThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Set before the work, so the flag means cleanup has begun, not that it has finished.
        AppConfig.cleanupStarted = true;
        ConversionDao dao = ConversionDao.getInstance(context);
        for (ConversionJob job : dao.getAll()) {
            // COMPLETE and ERROR rows are left as they are.
            if (job.getStatus() == ConversionStatus.STARTING || job.getStatus() == ConversionStatus.IN_PROGRESS) {
                job.setStatus(ConversionStatus.ERROR);
                dao.updateStatus(job);
            }
        }
    }
}
