/*
 * Keeps the list of document files in the doc_list table, one row per file path, using the db
 * handle from BaseDao and a single shared instance. insert skips paths already present, and delete
 * removes rows by path. getAll returns every row as a Receipt, together with a relative age taken
 * from the file's last-modified time on disk.
 */
package fts.word2pdf.demo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import fts.word2pdf.demo.model.Receipt;
import fts.word2pdf.demo.util.RelativeTime;

public class DocListDao extends BaseDao {
    /**
     * Created on the first getInstance call; later calls return it and ignore their Context
     * argument.
     */
    private static DocListDao instance = null;
    private String pathColumn = "path";
    private String sizeColumn = "size";

    private DocListDao(Context context) {
        super(context);
    }

    public static DocListDao getInstance(Context context){
        if(instance == null){
            instance = new DocListDao(context);
        }
        return instance;
    }

    /**
     * Returns the new row id, or 0 without writing when existsByPath already finds the path;
     * updatedOn is set to currentTime().
     */
    public long insert(Receipt r) {
        long id = 0;

        if(!existsByPath(r.getPath())) {
            ContentValues values = new ContentValues();
            String time = currentTime();

            values.put("name", r.getName());
            values.put(pathColumn, r.getPath());
            values.put(sizeColumn, r.getSize());
            values.put("updatedOn", time);

            id = db.insert("doc_list", null, values);
        }
        return id;
    }

    /**
     * True exactly when the cursor finds at least one row with this path; the Receipt filled from
     * that row serves only as the found flag.
     */
    public boolean existsByPath(String path) {

        Receipt r = null;

        String selectQuery = "SELECT  * FROM doc_list where " + pathColumn + "=? limit 1";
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


    public List<Receipt> getAll() {
        List<Receipt> list = new ArrayList<Receipt>();
        String selectQuery = "SELECT  * FROM doc_list";

        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                Receipt r = new Receipt();
                r.setId(c.getInt(c.getColumnIndex("id")));
                r.setName(c.getString(c.getColumnIndex("name")));
                r.setPath(c.getString(c.getColumnIndex(pathColumn)));
                r.setSize(c.getString(c.getColumnIndex(sizeColumn)));
                r.setUpdatedOn(c.getString(c.getColumnIndex("updatedOn")));
                // The age comes from the file on disk, not from the stored updatedOn;
                // File.lastModified gives 0 for a missing file, and that 0 is what timeAgo then
                // receives.
                r.setModified(RelativeTime.timeAgo(new File(r.getPath()).lastModified()));
                list.add(r);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    public void delete(String path) {
        db.delete("doc_list", pathColumn + " = ?", new String[] {path});
    }
}
