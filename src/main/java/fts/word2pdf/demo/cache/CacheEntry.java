/*
 * Parses one purchase JSON string from the store. A missing productId throws JSONException; a
 * missing purchaseToken becomes an empty string. The item type passed in is kept as the group, and
 * getName returns the SKU.
 */
package fts.word2pdf.demo.cache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned purchase, read from the store's purchase JSON. Its name is the SKU.
 */
public class CacheEntry {

    private final String group;
    private final String sku;
    private final String token;

    public CacheEntry(String itemType, String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.group = itemType;
        this.sku = o.getString("productId");
        this.token = o.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getName() {
        return sku;
    }

    public String getGroup() {
        return group;
    }

    public String getToken() {
        return token;
    }
}
