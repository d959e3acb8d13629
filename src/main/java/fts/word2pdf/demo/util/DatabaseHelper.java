/*
 * Gives the app one shared SQLite handle to the W2P database and makes sure its three tables
 * exist. getInstance builds a throwaway helper whenever the static handle is missing or closed.
 * The constructor opens the database and runs createTables, which stores the handle in the static
 * field, so callers receive the handle without ever holding the helper. Tables are made with
 * CREATE TABLE IF NOT EXISTS rather than in onCreate, so the statements run again on every reopen
 * and leave existing tables and rows alone.
 */
package fts.word2pdf.demo.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private final Context context;
    private static String databasePath = "/data/data/fts.word2pdf.demo/databases/";
    private static String databaseName = "W2P";
    private static SQLiteDatabase database;

    private DatabaseHelper(Context context) {
        super(context, databaseName, null, 1);
        this.context = context;
        createTables();
    }
    /**
     * Synchronized so two threads cannot both see a missing or closed handle and each open a new
     * one.
     */
    public static synchronized SQLiteDatabase getInstance(Context context){
        if(database == null){
            new DatabaseHelper(context);
        }else if(!database.isOpen()){
            new DatabaseHelper(context);
        }
        return database;
    }
     public void createTables(){

        database = this.getReadableDatabase();

         // ON CONFLICT ROLLBACK on the primary key means a clashing id rolls back the whole
         // enclosing transaction, not just the failing statement.
         database.execSQL("CREATE TABLE if not exists in_app_items (\n" +
                 "    id         INTEGER PRIMARY KEY ASC ON CONFLICT ROLLBACK AUTOINCREMENT,\n" +
                 "    name        TEXT,\n" +
                 "    itemDesc        TEXT,\n" +
                 "    itemCode        TEXT,\n" +
                 "    price        TEXT,\n" +
                 "    currency        TEXT,\n" +
                 "    type        TEXT,\n" +
                 "    isActive        INTEGER,\n" +
                 "    isPurchased        INTEGER,\n" +
                 "    endDate        TEXT,\n" +
                 "    updatedOn   TEXT\n" +
                 ")");

         database.execSQL("CREATE TABLE if not exists doc_list (\n" +
                 "    id         INTEGER PRIMARY KEY ASC ON CONFLICT ROLLBACK AUTOINCREMENT,\n" +
                 "    name        TEXT,\n" +
                 "    path        TEXT,\n" +
                 "    size        TEXT,\n" +
                 "    updatedOn   TEXT\n" +
                 ")");
         database.execSQL("CREATE TABLE if not exists conversion_status ( id INTEGER PRIMARY KEY ASC ON CONFLICT ROLLBACK AUTOINCREMENT, name TEXT, path TEXT, size TEXT, timeToConvert TEXT, srcFilePath TEXT, srcFileSize TEXT, status TEXT, errorCount INTEGER, updatedOn TEXT)");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public synchronized void close() {
        super.close();
        if(database != null){
            database.close();
        }
    }
}
