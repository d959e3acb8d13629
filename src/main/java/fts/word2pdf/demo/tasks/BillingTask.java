/*
 * Runs in-app billing setup in the background and then either refreshes stored product data and
 * entitlements, or launches a purchase, depending on the static purchase mode. The factories set
 * the shared context, helper, mode and SKU before execution. In setUp, the setup callback picks
 * the path. Mode 1 sends an inventory query to queryListener, which saves each in-app SKU and then
 * queries again into entitlementListener. Mode 2 starts a purchase flow into purchaseListener
 * unless the DAO already records the SKU. The listeners may call dispose, which releases the
 * helper and nulls it so a later setUp builds a new one.
 */
package fts.word2pdf.demo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import fts.word2pdf.demo.MainActivity;
import fts.word2pdf.demo.R;
import fts.word2pdf.demo.cache.BillingHelper;
import fts.word2pdf.demo.cache.BillingResult;
import fts.word2pdf.demo.cache.CacheEntry;
import fts.word2pdf.demo.cache.CacheItem;
import fts.word2pdf.demo.cache.ItemRegistry;
import fts.word2pdf.demo.db.InAppItemDao;
import fts.word2pdf.demo.dialog.SubscriptionDialog;
import fts.word2pdf.demo.common.MessageCallback;
import fts.word2pdf.demo.model.Purchase;
import fts.word2pdf.demo.util.AppConfig;
import fts.word2pdf.demo.util.ConvertUtils;

public class BillingTask extends AsyncTask<Void, String, Void> {
    /**
     * Shared handler whose pending callbacks and messages entitlementListener clears before it
     * acts; new Handler() binds to the looper of the thread that first loads this class.
     */
    public static final Handler handler = new Handler();
    /**
     * These fields are static and shared by every instance, so the latest constructor or factory
     * call replaces the context, helper, mode and SKU that all pending callbacks read.
     */
    private static Context appContext;
    private static BillingTask instance;
    private static BillingHelper billingHelper;
    private static Integer purchaseMode;
    private static String sku;

    /**
     * Builds a fresh helper from the license key resource on every construction, replacing any
     * helper another instance left in the static field.
     */
    public BillingTask(Context context) {
        appContext = context;
        billingHelper = new BillingHelper(context, context.getResources().getString(R.string.license_key));
    }

    /**
     * Takes the mode from AppConfig and clears the SKU, so a purchase target from an earlier
     * createForPurchase is not carried over.
     */
    public static BillingTask create(Context context) {
        appContext = context;
        instance = new BillingTask(context);
        purchaseMode = AppConfig.purchaseMode;
        sku = "";
        return instance;
    }

    /**
     * Mode 2 makes setup launch a purchase of itemSku; a mode other than 1 or 2 leaves setup with
     * nothing further to do.
     */
    public static BillingTask createForPurchase(Context context, String itemSku, Integer mode) {
        appContext = context;
        instance = new BillingTask(context);
        sku = itemSku;
        purchaseMode = mode;
        return instance;
    }

    public static BillingHelper getBillingHelper() {
        return billingHelper;
    }

    /**
     * Copies the registry item's name, price, currency, expiry, period and description into a new
     * Purchase; trial is always false and active always true, whatever the registry holds.
     */
    public Purchase toProduct(ItemRegistry inventory, String code) {
        CacheItem item = inventory.getItem(code);
        Purchase product = new Purchase();
        product.setName(item.getName());
        product.setItemCode(code);
        product.setPrice(item.getPrice());
        product.setCurrency(item.getCurrency());
        product.setTrial(false);
        product.setActive(true);
        product.setExpiryDate(item.getExpiryDate());
        product.setPeriod(item.getPeriod());
        product.setDescription(item.getDescription());
        return product;
    }

    /**
     * Runs on the worker thread through doInBackground; the billing work continues in callbacks
     * after this method returns.
     */
    protected Void setUp(Void... params) {
        log("Setting up staretd");
        // dispose nulls the static helper, so a task started after a finished flow rebuilds it
        // here.
        if (billingHelper == null) {
            billingHelper = new BillingHelper(appContext, appContext.getResources().getString(R.string.license_key));
        }
        try {
            billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    log("SetUp result: " + result.isSuccess());
                    Log.d("INAPP", "Setting up In-app Billing: " + result);
                    if (result.isSuccess()) {
                        // purchaseMode is an Integer, so the switch unboxes it and a null mode
                        // throws inside the callback; modes other than 1 and 2 match no case.
                        switch (purchaseMode) {
                            case 1:
                                try {
                                    billingHelper.queryInventoryAsync(true, AppConfig.inAppSkus, AppConfig.subscriptionSkus, queryListener);
                                } catch (BillingHelper.BillingException exception) {
                                    log(exception.getMessage());
                                }
                                break;
                            case 2:
                                log("Purchasing item: " + sku);
                                try {
                                    InAppItemDao dao = InAppItemDao.getInstance(appContext);
                                    // Checking the local DAO first means an item already recorded
                                    // as purchased shows a toast instead of opening a second
                                    // purchase flow.
                                    if (!dao.isPurchased(sku)) {
                                        billingHelper.launchPurchaseFlow(MainActivity.getActivity(), sku, AppConfig.requestCode, purchaseListener, AppConfig.purchasePayload);
                                    } else {
                                        ((MessageCallback) MainActivity.getActivity()).showToast("You have already purchased this item");
                                    }
                                } catch (Exception e) {
                                    log(e.getMessage());
                                }
                                break;
                        }
                    }
                }
            });
            // Setup completes through the listener, which may run after this 100 ms pause and
            // after setUp has returned.
            Thread.sleep(100);
        } catch (Exception err) {
            Log.d("INAPP", err.getMessage());
        }
        return null;
    }

    public void log(String message) {

    }

    /**
     * Releases the helper if present and nulls the field even when release throws, so the next
     * setUp always creates a new helper.
     */
    public void dispose() {
        try {
            if (billingHelper != null) {
                billingHelper.dispose();
            }
        } catch (BillingHelper.BillingException exception) {
            exception.printStackTrace();
        }
        billingHelper = null;
    }

    protected void onResult(Void result) {

    }

    /**
     * On success stores the SKU with a key from ConvertUtils.computeKey, refreshes shared state
     * and shows the subscription dialog; a failure is only logged. Both outcomes end with dispose.
     */
    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, CacheEntry purchase) {
            if (result.isFailure()) {
                Log.d("INAPP", "Error purchasing: " + result);
            } else {
                try {
                    InAppItemDao dao = InAppItemDao.getInstance(appContext);
                    String key = ConvertUtils.computeKey(purchase.getSku());
                    dao.markPurchased(purchase.getSku(), key);
                    ConvertUtils.refreshState();
                    new SubscriptionDialog(purchase.getSku()).show();
                } catch (Exception err) {
                    ((MessageCallback) MainActivity.getActivity()).showToast("OnIabPurchaseFinishedListener Errr: " + err.getMessage());
                }
            }
            dispose();
        }
    };

    /**
     * Receives the result of each consume started by entitlementListener; a successful consume
     * clears the SKU's purchased flag in the DAO, and every result then disposes the helper.
     */
    BillingHelper.ConsumeFinishedListener consumeListener = new BillingHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(CacheEntry cacheEntry, BillingResult result) {
            log("Consume purchase response: " + result.isSuccess());
            if (result.isSuccess()) {
                try {
                    InAppItemDao dao = InAppItemDao.getInstance(appContext);
                    dao.markUnpurchased(cacheEntry.getSku());
                } catch (Exception exception) {
                    log(exception.getMessage());
                }
            }
            dispose();
        }
    };

    /**
     * Saves a Purchase for each configured in-app SKU, each save in its own try so one failure
     * does not stop the rest, then starts the second query into entitlementListener. It does not
     * dispose, since that query still needs the helper.
     */
    BillingHelper.QueryInventoryListener queryListener = new BillingHelper.QueryInventoryListener() {
        @Override
        public void onQueryFinished(BillingResult result, ItemRegistry inventory) {
            if (result.isFailure()) {
                log(result.getMessage());
            } else {
                log("Querying success: " + result.isSuccess());
                for (String code : AppConfig.inAppSkus) {
                    Purchase product = toProduct(inventory, code);
                    log(" code:" + product.getPrice() + "; price:" + product.getPeriod());
                    try {
                        InAppItemDao dao = InAppItemDao.getInstance(appContext);
                        dao.save(product);
                    } catch (Exception exception) {
                        log(exception.getMessage());
                    }
                }
                try {
                    billingHelper.queryInventoryAsync(entitlementListener);
                } catch (BillingHelper.BillingException exception) {
                    log(exception.getMessage());
                }
                Log.d("INAPP", "Quering In-app Items: " + result);
            }
        }
    };

    /**
     * For each of the three plan codes found in inventory, it consumes the owned entry when the
     * stored record reports isValid(). The variable valid holds the outcome of the last owned code
     * checked: null when none are owned, true when that one was consumed, and false otherwise.
     * Only null or true dispose here. For example, with 1_year owned and valid, 3_year owned but
     * not valid, and 5_year absent, valid ends false. The helper stays open, and disposal is left
     * to consumeListener.
     */
    BillingHelper.QueryInventoryListener entitlementListener = new BillingHelper.QueryInventoryListener() {
        @Override
        public void onQueryFinished(BillingResult result, ItemRegistry inventory) {
            if (!result.isFailure()) {
                try {
                    Boolean valid = null;
                    InAppItemDao dao = InAppItemDao.getInstance(appContext);
                    BillingTask.handler.removeCallbacksAndMessages(null);
                    if (inventory.hasEntry("1_year")) {
                        valid = false;
                        Purchase product1 = dao.getByCode("1_year");
                        if (product1 != null && product1.isValid()) {
                            billingHelper.consumeAsync(inventory.getEntry("1_year"), consumeListener);
                            valid = true;
                        }
                    }

                    if (inventory.hasEntry("3_year")) {
                        valid = false;
                        Purchase product2 = dao.getByCode("3_year");
                        if (product2 != null && product2.isValid()) {
                            billingHelper.consumeAsync(inventory.getEntry("3_year"), consumeListener);
                            valid = true;
                        }
                    }

                    if (inventory.hasEntry("5_year")) {
                        valid = false;
                        Purchase product3 = dao.getByCode("5_year");
                        if (product3 != null && product3.isValid()) {
                            billingHelper.consumeAsync(inventory.getEntry("5_year"), consumeListener);
                            valid = true;
                        }
                    }

                    if (valid == null || valid) {
                        BillingTask.this.dispose();
                    }
                } catch (Exception exception) {
                    log(exception.getMessage());
                }
            }
        }
    };

    @Override
    protected void onPreExecute() {
        log("Pre execute");
    }

    /**
     * AsyncTask runs doInBackground on a worker thread, so setUp and helper setup start off the UI
     * thread; onPostExecute then passes the null result to onResult on the main thread.
     */
    @Override
    protected Void doInBackground(Void... items) {
        return this.setUp(items);
    }

    @Override
    protected void onPostExecute(Void result) {
        onResult(result);
    }
}
