/*
 * Stores in-app purchase items in the in_app_items table and maps rows to Purchase objects, with
 * one shared instance. save inserts an item the first time its itemCode is seen and afterwards
 * only refreshes its price, so itemCode works as the key. markPurchased and markUnpurchased switch
 * the isPurchased flag by that code. Booleans are stored as 1 or 0, and the purchased-item queries
 * count only rows that are also active.
 */
package fts.word2pdf.demo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import fts.word2pdf.demo.model.Purchase;

public class InAppItemDao extends BaseDao {

    private static InAppItemDao instance = null;
    private InAppItemDao(Context context) {
        super(context);
    }

    public static InAppItemDao getInstance(Context context){
        if(instance == null){
            instance = new InAppItemDao(context);
        }
        return instance;
    }

    /**
     * Maps the cursor's current row, so the caller must already have moved the cursor onto a row;
     * isActive and isPurchased read as true only for the value 1.
     */
    public Purchase fromCursor(Cursor c){
        Purchase p = new Purchase();
        p.setId(c.getInt(c.getColumnIndex("id")));
        p.setItemCode(c.getString(c.getColumnIndex("itemCode")));
        p.setName(c.getString(c.getColumnIndex("name")));
        p.setDescription(c.getString(c.getColumnIndex("itemDesc")));
        p.setPrice(c.getString(c.getColumnIndex("price")));
        p.setCurrency(c.getString(c.getColumnIndex("currency")));
        p.setType(c.getString(c.getColumnIndex("type")));
        p.setActive(c.getInt(c.getColumnIndex("isActive")) == 1);
        p.setPurchased(c.getInt(c.getColumnIndex("isPurchased")) == 1);
        p.setExpiryDate(c.getString(c.getColumnIndex("endDate")));
        p.setUpdatedOn(c.getString(c.getColumnIndex("updatedOn")));
        return p;
    }

    /**
     * Returns the id of the existing row, or for a new item the id from db.insert narrowed to int;
     * an existing item keeps its stored name, description and flags.
     */
    public Integer save(Purchase p){

        Integer appId;
        Purchase existing = getByCode(p.getItemCode());
        if(existing != null){
            // Known items only get their price refreshed
            updatePrice(p.getItemCode(), p.getPrice());
            appId = existing.getId();
        }
        else {
            ContentValues values = new ContentValues();
            String time = currentTime();
            values.put("name", p.getName());
            values.put("itemCode", p.getItemCode());
            values.put("itemDesc", p.getDescription());
            values.put("price", p.getPrice());
            values.put("currency", p.getCurrency());
            values.put("type", p.getPrice());
            values.put("isActive", p.getActive() ? 1 : 0);
            values.put("isPurchased", p.isPurchased() ? 1 : 0);
            values.put("endDate", p.getExpiryDate());
            values.put("updatedOn", time);
            // SQLiteDatabase.insert returns -1 on failure, and the cast keeps it as -1.
            appId = (int) db.insert("in_app_items", null, values);
        }
        return appId;
    }

    public void markUnpurchased(String itemCode){
        ContentValues values = new ContentValues();
        values.put("isPurchased", 0);
        values.put("updatedOn", currentTime());
        db.update("in_app_items", values, "itemCode = ?",
                new String[] { itemCode });
    }

    /**
     * Sets the flag and the given end date in one update; an itemCode with no row changes nothing.
     */
    public void markPurchased(String itemCode, String endDate){
        ContentValues values = new ContentValues();
        values.put("isPurchased", 1);
        values.put("endDate", endDate);
        values.put("updatedOn", currentTime());
        db.update("in_app_items", values, "itemCode = ?",
                new String[] { itemCode });
    }

    /**
     * Returns null when no row has this code; the itemCode field is filled from the argument
     * instead of from the cursor.
     */
    public Purchase getByCode(String itemCode){

        Purchase p = null;

        String selectQuery = "SELECT  * FROM in_app_items where itemCode=? limit 1";
        Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(itemCode) });
        if (c.moveToFirst()) {
            p = new Purchase();
            p.setId(c.getInt(c.getColumnIndex("id")));
            p.setItemCode(itemCode);
            p.setName(c.getString(c.getColumnIndex("name")));
            p.setDescription(c.getString(c.getColumnIndex("itemDesc")));
            p.setPrice(c.getString(c.getColumnIndex("price")));
            p.setCurrency(c.getString(c.getColumnIndex("currency")));
            p.setType(c.getString(c.getColumnIndex("type")));
            p.setActive(c.getInt(c.getColumnIndex("isActive")) == 1);
            p.setPurchased(c.getInt(c.getColumnIndex("isPurchased")) == 1);
            p.setExpiryDate(c.getString(c.getColumnIndex("endDate")));
            p.setUpdatedOn(c.getString(c.getColumnIndex("updatedOn")));
        }
        c.close();
        return p;
    }


    /**
     * Only rows with isActive equal to 1, ordered by itemCode ascending; fromCursor always returns
     * an object, so every row is added.
     */
    public List<Purchase> getActiveItems() {

        List<Purchase> list = new ArrayList<Purchase>();
        String selectQuery = "SELECT  * FROM in_app_items where isActive =1 order by itemCode asc";
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                Purchase p = fromCursor(c);
                if(p != null){
                    list.add(p);
                }
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    public void updatePrice(String itemCode, String price) {
        ContentValues values = new ContentValues();
        values.put("price", price);
        values.put("updatedOn", currentTime());
        db.update("in_app_items", values, "itemCode = ?",
                new String[] { itemCode });
    }

    /**
     * Selects rows that are both active and purchased, then reloads each one through getByCode,
     * which costs one extra query per row.
     */
    public List<Purchase> getPurchasedItems() {

        List<Purchase> list = new ArrayList<Purchase>();
        String selectQuery = "SELECT  * FROM in_app_items where isActive =1 and isPurchased =1";
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                Purchase p = getByCode(c.getString(c.getColumnIndex("itemCode")));
                if(p != null){
                    list.add(p);
                }
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    public boolean isPurchased(String itemCode){
        return getByCode(itemCode).isPurchased();
    }

    /**
     * Both methods run the full purchased-item query and compare its count with zero.
     */
    public boolean hasNoPurchases(){
        return getPurchasedItems().size()==0;
    }

    public boolean hasPurchases(){
        return getPurchasedItems().size()>0;
    }
}
