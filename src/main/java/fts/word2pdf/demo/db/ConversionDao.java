/*
 * Persists conversion jobs as rows of the conversion_status table through the db handle and
 * currentTime() inherited from BaseDao, sharing one instance per process. insert adds a row only
 * when no row has the same output path, so the path column acts as the key. updateJob and
 * updateStatus find rows by that same output path, while deleteJob matches on the source path.
 * getAll maps every row back into a ConversionJob, and each write stamps updatedOn with
 * currentTime().
 */
package fts.word2pdf.demo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import fts.word2pdf.demo.model.ConversionJob;
import fts.word2pdf.demo.model.Receipt;

public class ConversionDao extends BaseDao {
    /**
     * Created on the first getInstance call; later calls return this same object and ignore the
     * Context they pass.
     */
    private static ConversionDao instance = null;

    /**
     * Column names shared by the queries and ContentValues below; the name, id and updatedOn
     * columns are written inline instead.
     */
    private String pathColumn = "path";
    private String sizeColumn = "size";
    private String srcFilePathColumn = "srcFilePath";
    private String srcFileSizeColumn = "srcFileSize";
    private String statusColumn = "status";
    private String errorCountColumn = "errorCount";
    private String timeToConvertColumn = "timeToConvert";

    private ConversionDao(Context context) {
        super(context);
    }

    public static ConversionDao getInstance(Context context){
        if(instance == null){
            instance = new ConversionDao(context);
        }
        return instance;
    }

    /**
     * Writes status, error count, output size and conversion time plus a fresh updatedOn, leaving
     * name and paths as stored; when no row has this output path, nothing changes.
     */
    public void updateJob(ConversionJob job){
        ContentValues values = new ContentValues();
        values.put("updatedOn", currentTime());
        values.put(statusColumn, job.getStatus().toString());
        values.put(errorCountColumn, job.getErrorCount());
        values.put(sizeColumn, job.getSize());
        values.put(timeToConvertColumn, job.getTimeToConvert());
        db.update("conversion_status", values, pathColumn + " = ?",
                new String[] {job.getOutputPath()});

    }

    /**
     * Looks for one row with this path; the Receipt built from it only records that a row was
     * found, so the result is true exactly when the cursor has a first row.
     */
    public boolean existsByPath(String path) {

        Receipt r = null;

        String selectQuery = "SELECT  * FROM conversion_status where " + pathColumn + "=? limit 1";
        Cursor c = db.rawQuery(selectQuery, new String[] {String.valueOf(path)});
        if (c.moveToFirst()) {
            r = new Receipt();
            r.setId(c.getInt(c.getColumnIndex("id")));
            r.setName(c.getString(c.getColumnIndex("name")));
            r.setPath(c.getString(c.getColumnIndex(pathColumn)));
            r.setSize(c.getString(c.getColumnIndex(sizeColumn)));
            r.setUpdatedOn(c.getString(c.getColumnIndex("updatedOn")));
        }
        c.close();
        return r != null;
    }

    /**
     * Reads every row into a job, and an empty table yields an empty list; the name column fills
     * both name and outputName.
     */
    public List<ConversionJob> getAll() {
        List<ConversionJob> list = new ArrayList<ConversionJob>();
        String selectQuery = "SELECT  * FROM conversion_status";

        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                ConversionJob j = new ConversionJob();
                j.setId(c.getInt(c.getColumnIndex("id")));
                j.setName(c.getString(c.getColumnIndex("name")));
                j.setOutputName(c.getString(c.getColumnIndex("name")));
                j.setOutputPath(c.getString(c.getColumnIndex(pathColumn)));
                j.setSize(c.getLong(c.getColumnIndex(sizeColumn)));
                j.setSourcePath(c.getString(c.getColumnIndex(srcFilePathColumn)));
                j.setSrcFileSize(c.getString(c.getColumnIndex(srcFileSizeColumn)));
                j.setStatus(c.getString(c.getColumnIndex(statusColumn)));
                j.setErrorCount(c.getInt(c.getColumnIndex(errorCountColumn)));
                j.setUpdatedOn(c.getString(c.getColumnIndex("updatedOn")));
                j.setTimeToConvert(c.getLong(c.getColumnIndex(timeToConvertColumn)));
                list.add(j);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Same row match as updateJob, but only status and updatedOn are written.
     */
    public void updateStatus(ConversionJob job) {
        ContentValues values = new ContentValues();
        values.put("updatedOn", currentTime());
        values.put(statusColumn, job.getStatus().toString());
        db.update("conversion_status", values, pathColumn + " = ?",
                new String[] {job.getOutputPath()});
    }

    /**
     * Matches on srcFilePath rather than the output path used by the updates, so every row
     * converted from the same source file is removed.
     */
    public void deleteJob(ConversionJob j){
        db.delete("conversion_status", srcFilePathColumn + " = ?",
                new String[] {j.getSourcePath()});
    }

    /**
     * Returns the new row id, or 0 without writing when a row with this output path already
     * exists; SQLiteDatabase.insert itself returns -1 if the insert fails.
     */
    public long insert(ConversionJob j) {
        long id = 0;

        if(!existsByPath(j.getOutputPath())) {
            ContentValues values = new ContentValues();
            String time = currentTime();

            values.put("name", j.getOutputName());
            values.put(pathColumn, j.getOutputPath());
            values.put(sizeColumn, j.getSize());
            values.put(srcFilePathColumn, j.getSourcePath());
            values.put(srcFileSizeColumn, j.getSrcFileSize());
            values.put(statusColumn, j.getStatus().toString());
            values.put(errorCountColumn, j.getErrorCount());
            values.put("updatedOn", time);
            values.put(timeToConvertColumn, j.getTimeToConvert());
            id = db.insert("conversion_status", null, values);
        }
        return id;
    }

}
