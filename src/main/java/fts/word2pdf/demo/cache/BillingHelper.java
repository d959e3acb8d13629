/*
 * Connects to the store's billing service by binding its AIDL interface and wraps its calls.
 * startSetup binds and, once the service reports in-app billing as supported, sets setupDone.
 * Every later operation first passes checkSetup, which rejects use before setup or after dispose.
 * Inventory queries and consumption each run on a new thread and post their listener call to the
 * main handler. A purchase spans two calls: launchPurchaseFlow starts the store's screen and
 * remembers its request code and listener, and the activity must pass its result to
 * handleActivityResult.
 */
package fts.word2pdf.demo.cache;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing client: sets up the connection to the store's billing service, queries owned
 * items and SKU details, runs the purchase flow and consumes purchases. Listeners are called on
 * the main thread.
 */
public class BillingHelper {

    /**
     * Sent as the API version in every service call, so setup succeeds only if the service
     * supports this version for in-app items.
     */
    private static final int API_VERSION = 3;
    /**
     * Item type strings sent to the service; the subscription type is used only to fetch details
     * of moreSubsSkus.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    private final Context context;
    private final String packageName;
    /**
     * Lets results computed on background threads be delivered to listeners on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept so dispose unbinds only a connection whose bindService call returned true.
     */
    private ServiceConnection connection;
    private boolean bound;
    /**
     * Volatile because the connection callbacks and dispose write these, while checkSetup may read
     * them on another thread.
     */
    private volatile IInAppBillingService service;
    private volatile boolean setupDone;
    private volatile boolean disposed;
    /**
     * State of the one pending purchase: set only after a buy intent is obtained, and matched and
     * cleared in handleActivityResult; a null listener means no purchase is pending.
     */
    private int purchaseRequestCode;
    private PurchaseFinishedListener purchaseListener;

    /**
     * Thrown by checkSetup, so the async calls fail at once, on the caller's thread, when the
     * helper is disposed or not set up.
     */
    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    /**
     * The purchase is non-null only when the result is a success.
     */
    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, CacheEntry purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(CacheEntry entry, BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryFinished(BillingResult result, ItemRegistry inventory);
    }

    public BillingHelper(Context context, String licenseKey) {
        // The license key is not used: purchases are not signature-checked.
        this.context = context;
        // Sent with every service call as the caller's package.
        this.packageName = context.getPackageName();
    }

    /**
     * Binds the store's billing service and checks that in-app billing is supported.
     */
    public void startSetup(final SetupFinishedListener listener) {
        // A new connection is made on each call; the rest of the setup runs in its
        // onServiceConnected, so the listener is called after the binding completes, not inside
        // startSetup.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // After dispose, a late connection is ignored and the listener is not called.
                if (disposed) {
                    return;
                }
                // asInterface returns null for a null binder, which is reported with the same code
                // as a failed bind.
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device"));
                    return;
                }
                BillingResult result;
                try {
                    // Only a response of 0 sets setupDone; any other code reaches the listener
                    // unchanged, e.g. 3 gives "In-app billing not supported (response: 3)".
                    int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response == 0) {
                        setupDone = true;
                        result = new BillingResult(0, "Setup successful");
                    } else {
                        result = new BillingResult(response, "In-app billing not supported");
                    }
                } catch (RemoteException e) {
                    // 6 serves as this class's generic error code for exceptions and missing data.
                    result = new BillingResult(6, "Remote exception during setup");
                }
                listener.onSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // setupDone stays true, but with a null service checkSetup throws until the
                // service connects again.
                service = null;
            }
        };
        // The explicit package limits the bind to the store app's billing service.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        try {
            // bindService can throw a RuntimeException such as SecurityException; that case is
            // treated like a false return.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            bound = false;
        }
        // On failure the listener still gets a result, through runOnMain. The connection is
        // dropped so dispose does not try to unbind it.
        if (!bound) {
            connection = null;
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device"));
                }
            });
        }
    }

    /**
     * Queries the owned items only.
     */
    public void queryInventoryAsync(QueryInventoryListener listener) throws BillingException {
        queryInventoryAsync(false, null, null, listener);
    }

    /**
     * Queries the owned items and, with querySkuDetails, the details of the given SKUs, on a
     * background thread. On an error the listener gets a failure and what was read so far.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryListener listener) throws BillingException {
        // Checked on the caller's thread, so a BillingException is thrown before any thread
        // starts. The service captured here is the one the thread uses.
        final IInAppBillingService s = checkSetup("query inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh inventory is made for each query and handed to the listener even on
                // failure, holding whatever was read before the error.
                final ItemRegistry inventory = new ItemRegistry();
                BillingResult result;
                try {
                    result = queryInventory(s, inventory, querySkuDetails, moreItemSkus, moreSubsSkus);
                } catch (RemoteException e) {
                    result = new BillingResult(6, "Remote exception while querying inventory");
                } catch (JSONException e) {
                    result = new BillingResult(6, "Error parsing JSON while querying inventory");
                }
                final BillingResult r = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryFinished(r, inventory);
                    }
                });
            }
        }).start();
    }

    private BillingResult queryInventory(IInAppBillingService s, ItemRegistry inventory, boolean querySkuDetails,
                                         List<String> moreItemSkus, List<String> moreSubsSkus) throws RemoteException, JSONException {
        Bundle owned = s.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
        int response = owned.getInt("RESPONSE_CODE");
        if (response != 0) {
            return new BillingResult(response, "Error querying owned items");
        }
        ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        if (purchases != null) {
            for (String json : purchases) {
                // A malformed purchase JSON throws JSONException, which ends the whole query and
                // is reported by the caller as code 6.
                inventory.addEntry(new CacheEntry(ITEM_TYPE_INAPP, json));
            }
        }
        // In-app details are requested even when moreItemSkus is null, as an empty list.
        // Subscription details are requested only for a non-empty list, and only if the in-app
        // request returned 0.
        if (querySkuDetails) {
            response = querySkuDetails(s, inventory, ITEM_TYPE_INAPP, moreItemSkus);
            if (response != 0) {
                return new BillingResult(response, "Error querying item details");
            }
            if (moreSubsSkus != null && !moreSubsSkus.isEmpty()) {
                response = querySkuDetails(s, inventory, ITEM_TYPE_SUBS, moreSubsSkus);
                if (response != 0) {
                    return new BillingResult(response, "Error querying subscription details");
                }
            }
        }
        return new BillingResult(0, "Inventory query successful");
    }

    private int querySkuDetails(IInAppBillingService s, ItemRegistry inventory, String itemType, List<String> skus)
            throws RemoteException, JSONException {
        Bundle request = new Bundle();
        // null becomes an empty list; the copy gives the Bundle the ArrayList it requires.
        request.putStringArrayList("ITEM_ID_LIST", skus == null ? new ArrayList<String>() : new ArrayList<String>(skus));
        Bundle details = s.getSkuDetails(API_VERSION, packageName, itemType, request);
        int response = details.getInt("RESPONSE_CODE");
        if (response != 0) {
            return response;
        }
        ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
        if (list != null) {
            for (String json : list) {
                inventory.addItem(new CacheItem(json));
            }
        }
        return 0;
    }

    /**
     * Asks the store for the purchase screen of the given SKU and starts it; the result comes back
     * through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseFinishedListener listener, String payload) {
        try {
            IInAppBillingService s = checkSetup("launch purchase flow");
            Bundle buy = s.getBuyIntent(API_VERSION, packageName, sku, ITEM_TYPE_INAPP, payload);
            int response = buy.getInt("RESPONSE_CODE");
            if (response != 0) {
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item " + sku), null);
                return;
            }
            // The code and listener are stored before the screen starts, so handleActivityResult
            // can match the result that comes back.
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            // Uses an empty fill-in intent and no flags.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // Any exception, including a BillingException from checkSetup or a missing BUY_INTENT,
            // reaches the listener as code 6 instead of being thrown. Clearing the listener keeps
            // a stray activity result from being matched.
            purchaseListener = null;
            listener.onPurchaseFinished(new BillingResult(6, "Failed to launch purchase flow: " + e.getMessage()), null);
        }
    }

    /**
     * Handles the result of the purchase screen; returns false if it is not for the purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A false return tells the caller to handle the result itself: either no purchase is
        // pending or the request code belongs to something else.
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        // The listener is cleared before any callback, so each purchase flow reports only once.
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(6, "No data in purchase result"), null);
            return true;
        }
        // A missing RESPONSE_CODE reads as 0; the outcome then depends on resultCode and whether
        // purchase JSON is present.
        int response = data.getIntExtra("RESPONSE_CODE", 0);
        String json = data.getStringExtra("INAPP_PURCHASE_DATA");
        // Success needs all three: store code 0, RESULT_OK and purchase JSON.
        if (response == 0 && resultCode == Activity.RESULT_OK && json != null) {
            CacheEntry purchase;
            try {
                purchase = new CacheEntry(ITEM_TYPE_INAPP, json);
            } catch (JSONException e) {
                listener.onPurchaseFinished(new BillingResult(6, "Error parsing purchase data"), null);
                return true;
            }
            listener.onPurchaseFinished(new BillingResult(0, "Purchase successful"), purchase);
            return true;
        }
        // Example: the user backs out with code 0 and RESULT_CANCELED, which becomes 1, "User
        // canceled". RESULT_OK without JSON becomes 6.
        if (response == 0) {
            // no error code from the store, but no purchase either
            response = resultCode == Activity.RESULT_CANCELED ? 1 : 6;
        }
        // Any other non-zero store code is kept as it is, with the message "Purchase failed".
        String message = response == 1 ? "User canceled" : "Purchase failed";
        listener.onPurchaseFinished(new BillingResult(response, message), null);
        return true;
    }

    /**
     * Consumes an owned purchase on a background thread.
     */
    public void consumeAsync(final CacheEntry entry, final ConsumeFinishedListener listener) throws BillingException {
        final IInAppBillingService s = checkSetup("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                BillingResult result;
                try {
                    // Uses the purchase token from the entry's JSON; optString made a missing
                    // token an empty string.
                    int response = s.consumePurchase(API_VERSION, packageName, entry.getToken());
                    if (response == 0) {
                        result = new BillingResult(0, "Consumed " + entry.getSku());
                    } else {
                        result = new BillingResult(response, "Error consuming " + entry.getSku());
                    }
                } catch (RemoteException e) {
                    result = new BillingResult(6, "Remote exception while consuming " + entry.getSku());
                }
                final BillingResult r = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(entry, r);
                    }
                });
            }
        }).start();
    }

    /**
     * Unbinds the billing service; the helper cannot be used afterwards.
     */
    public void dispose() throws BillingException {
        // The IllegalArgumentException catch covers a connection the system has already let go.
        if (bound && connection != null) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                // not bound any more
            }
        }
        bound = false;
        connection = null;
        service = null;
        setupDone = false;
        // disposed is never reset, so later checkSetup calls throw and a later connection callback
        // returns early.
        disposed = true;
        purchaseListener = null;
    }

    /**
     * The disposed check comes first, so the message says whether the helper was disposed or never
     * set up.
     */
    private IInAppBillingService checkSetup(String operation) throws BillingException {
        if (disposed) {
            throw new BillingException("Billing helper was disposed, cannot " + operation);
        }
        // The volatile field is read once, so the null check and the return use the same value.
        IInAppBillingService s = service;
        if (!setupDone || s == null) {
            throw new BillingException("Billing not set up, cannot " + operation);
        }
        return s;
    }

    private void runOnMain(Runnable r) {
        // On the main thread the runnable runs inline, so startSetup's failure callback can run
        // before startSetup returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
