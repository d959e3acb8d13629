/*
 * Parses one SKU details JSON string into read-only fields. A missing productId throws
 * JSONException. The other text fields become an empty string when absent.
 */
package fts.word2pdf.demo.cache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A SKU's details, read from the store's details JSON. The expiry date is null when absent.
 */
public class CacheItem {

    private final String key;
    private final String name;
    private final String price;
    private final String currency;
    private final String description;
    private final String period;
    private final String expiryDate;

    public CacheItem(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.key = o.getString("productId");
        this.name = o.optString("title");
        this.price = o.optString("price");
        this.currency = o.optString("price_currency_code");
        this.description = o.optString("description");
        this.period = o.optString("period");
        // isNull is true for a missing key and for a JSON null, so both give null here. The
        // optString fields give an empty string instead.
        this.expiryDate = o.isNull("expiryDate") ? null : o.getString("expiryDate");
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public String getPeriod() {
        return period;
    }

    public String getExpiryDate() {
        return expiryDate;
    }
}
