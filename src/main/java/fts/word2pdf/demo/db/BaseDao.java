/*
 * Base for the data access classes: each gets the database from DatabaseHelper.getInstance, and
 * currentTime formats the present moment in the default time zone.
 */
package fts.word2pdf.demo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

import fts.word2pdf.demo.util.DatabaseHelper;

public class BaseDao {
    protected SQLiteDatabase db;

    protected BaseDao(Context context) {
        db = DatabaseHelper.getInstance(context);
    }

    protected String currentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
