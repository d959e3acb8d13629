/*
 * Stand-in store (a billing service is not rebuilt): answers from the product list file, owns
 * nothing at first, answers every purchase unpaid; only a test's own call to payNextPurchase()
 * makes it answer paid.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlainStore extends IInAppBillingService.Stub {

    private final Context context;
    /** product details JSON by productId, in file order */
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    /** purchase JSON of owned items by productId */
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private String pendingSku;
    private String pendingPayload;
    private boolean payNext;
    private int orderCount;

    public PlainStore(Context context) {
        this.context = context;
        try (InputStream in = PlainStore.class.getResourceAsStream("/store_products.json")) {
            if (in == null) {
                throw new IllegalStateException("store_products.json not found on the classpath");
            }
            JSONArray list = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < list.length(); i++) {
                JSONObject product = list.getJSONObject(i);
                products.put(product.getString("productId"), product);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read store_products.json", e);
        }
    }

    @Override
    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null) {
            for (String sku : skus) {
                JSONObject product = products.get(sku);
                if (product != null) {
                    details.add(product.toString());
                }
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (!products.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", 4);
            return answer;
        }
        if (owned.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", 7);
            return answer;
        }
        pendingSku = sku;
        pendingPayload = developerPayload;
        Intent intent = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /**
     * The test's call: the next answer to a purchase is paid.
     */
    public synchronized void payNextPurchase() {
        payNext = true;
    }

    /**
     * The result data the store's purchase screen hands back for the pending purchase: unpaid
     * (RESPONSE_CODE 1) unless payNextPurchase() was called, then paid and the sku is owned.
     * With no pending purchase the answer is RESPONSE_CODE 6.
     */
    public synchronized Intent answerPurchase() {
        Intent data = new Intent();
        try {
            if (pendingSku == null) {
                data.putExtra("RESPONSE_CODE", 6);
            } else if (!payNext) {
                data.putExtra("RESPONSE_CODE", 1);
            } else {
                JSONObject purchase = new JSONObject();
                purchase.put("orderId", "order." + (++orderCount));
                purchase.put("packageName", context.getPackageName());
                purchase.put("productId", pendingSku);
                purchase.put("purchaseTime", System.currentTimeMillis());
                purchase.put("purchaseState", 0);
                purchase.put("developerPayload", pendingPayload);
                purchase.put("purchaseToken", UUID.randomUUID().toString());
                owned.put(pendingSku, purchase);
                data.putExtra("RESPONSE_CODE", 0);
                data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
                // The signature is an empty string in this stub, unlike Google Play, which signs
                // the purchase data so the app can verify it with its public key.
                data.putExtra("INAPP_DATA_SIGNATURE", "");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            pendingSku = null;
            pendingPayload = null;
            payNext = false;
        }
        return data;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if ("inapp".equals(type)) {
            for (Map.Entry<String, JSONObject> e : owned.entrySet()) {
                skus.add(e.getKey());
                data.add(e.getValue().toString());
                signatures.add("");
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, JSONObject> e : owned.entrySet()) {
            if (e.getValue().optString("purchaseToken").equals(purchaseToken)) {
                owned.remove(e.getKey());
                return 0;
            }
        }
        return 8;
    }
}
