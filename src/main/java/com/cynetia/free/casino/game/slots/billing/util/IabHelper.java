/*
 * Wraps the billing service's AIDL interface behind listener callbacks. startSetup binds to the
 * Play Store and must report success before anything else is called, because every operation goes
 * through the service it stores; dispose unbinds it. A purchase goes out through
 * launchPurchaseFlow and comes back through handleActivityResult, which the host activity has to
 * forward; the pending listener and request code are held between the two calls. mAsyncOperation
 * is the one busy flag that all operations share. It is cleared on the main thread, posted
 * together with each listener call.
 */
package com.cynetia.free.casino.game.slots.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the Play Store's in-app billing service, version 3. Queries and consumptions run on a
 * worker thread; listeners are called on the main thread. An asynchronous operation marks the
 * helper busy until it ends, and a purchase flow asked for meanwhile fails. A purchase is trusted
 * only when its signature verifies against the public key.
 */
public class IabHelper {
    /**
     * The negative codes below are made here for failures the service does not report itself, so
     * IabResult.isSuccess only has to test for 0.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_SERVICE_UNAVAILABLE = -1001;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1002;
    public static final int IABHELPER_BAD_RESPONSE = -1003;
    public static final int IABHELPER_VERIFICATION_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_BUSY = -1006;

    static final String TAG = "IabHelper";
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    Context mContext;
    String mPublicKey;
    boolean mDebugLog;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Bound to the main looper, so listener calls made from worker threads always land on the main
     * thread, whichever thread built the helper.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());
    String mAsyncOperation; // under way, or null
    /**
     * Request code of the open buy screen. It stays set after the flow ends, so the non-null
     * mPurchaseListener is what marks a flow as open.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept so that the helper and its binding do not hold an
        // activity that may be destroyed.
        mContext = ctx.getApplicationContext();
        mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            // Runs on the main thread once the bind succeeds, so the setup listener is called
            // after startSetup has returned.
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    // asInterface gives null for a null binder.
                    if (mService == null) {
                        result = new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing service unavailable on device.");
                    } else {
                        // Asks whether in-app items are supported at API version 3. Any nonzero
                        // answer becomes the result code, so isFailure is true for it.
                        int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Setup successful." : "Billing v3 not supported.");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException during setup: " + e);
                }
                // The listener hears about every outcome, failure included, once for each
                // connection.
                listener.onIabSetupFinished(result);
            }

            public void onServiceDisconnected(ComponentName name) {
                // With the service gone, later purchase flows fail as not set up.
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the package makes the intent explicit, which Android requires for bindService
        // from 5.0 on.
        intent.setPackage("com.android.vending");
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // A failed bind leaves nothing to unbind in dispose, and the listener is told at once,
            // on the calling thread.
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        logDebug("Disposing.");
        if (mServiceConn != null) {
            // Unbinding happens only after a successful bind, because unbindService throws for a
            // connection it does not know.
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        // With the listener cleared, a buy-screen result that arrives after dispose makes
        // handleActivityResult return false.
        mPurchaseListener = null;
    }

    /** Shows the store's buy screen for sku, whose answer comes to handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        // mService is tested first, so a missing service is reported without marking the helper
        // busy. When the helper is busy, the message names the running operation, as in "Busy with
        // queryInventory.".
        if (mService == null || !flagStartAsync("launchPurchaseFlow")) {
            listener.onIabPurchaseFinished(mService == null
                    ? new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing is not set up.")
                    : new IabResult(IABHELPER_BUSY, "Busy with " + mAsyncOperation + "."), null);
            return;
        }
        try {
            // The empty string is the developer payload, and ITEM_TYPE_INAPP asks for a one-time
            // item.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = responseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // Every exit after flagStartAsync clears the flag; otherwise the helper would stay
                // busy and refuse all later purchase flows.
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku + "."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Both are stored before the screen starts, so the result handed to
            // handleActivityResult can find them. The busy flag stays set until that result
            // arrives.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException | RemoteException e) {
            flagEndAsync();
            // Clearing the listener keeps a stray result for this request code from being claimed
            // later.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to start the purchase: " + e), null);
        }
    }

    /** Finishes the purchase flow started with requestCode; false for any other request. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // mRequestCode is 0 before any purchase, so a result for request 0 passes the first test
        // but fails on the null listener.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener and the flag are cleared before the listener runs. It may then start
        // another purchase, and a repeated result is not claimed twice.
        mPurchaseListener = null;
        flagEndAsync();

        // A null intent, or one without extras, reads as an empty bundle, which responseCode
        // treats as OK. The missing data then leads to the bad-response branch, unless the user
        // cancelled.
        Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
        int response = responseCode(extras);
        String purchaseData = extras.getString("INAPP_PURCHASE_DATA");
        String signature = extras.getString("INAPP_DATA_SIGNATURE");
        Purchase purchase = null;
        IabResult result;
        // Cancellation is tested first, so a cancel reports IABHELPER_USER_CANCELLED whatever
        // response code the extras hold.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else if (resultCode != Activity.RESULT_OK || purchaseData == null || signature == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data in the result.");
        } else {
            try {
                // Parsing comes before verifying, so text that is not a JSON object goes to the
                // JSONException branch and the listener gets a null Purchase.
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
                // The parsed Purchase is passed with either result, so callers tell success only
                // by the result.
                result = verify(purchaseData, signature)
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.")
                        : new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for " + purchase.getSku() + ".");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        logDebug("Purchase finished. " + result);
        listener.onIabPurchaseFinished(result, purchase);
        // True tells MainActivity's callback that the result was claimed, so the activity does not
        // handle it as well.
        return true;
    }

    /** Lists the owned items. One whose signature does not verify is left out and fails the query. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        flagStartAsync("queryInventory");
        // The service and the package name are read on the calling thread before the worker
        // starts, so a later dispose that nulls mService does not reach the running query. If the
        // service is already null, the call throws inside the try and is reported as
        // IABHELPER_REMOTE_EXCEPTION.
        final IInAppBillingService service = mService;
        final String packageName = mContext.getPackageName();
        new Thread(new Runnable() {
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // The null continuation token asks for the first batch of owned in-app
                    // purchases.
                    Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
                    ArrayList<String> dataList = owned.getStringArrayList(IInAppBillingService.INAPP_PURCHASE_DATA_LIST);
                    ArrayList<String> signatureList = owned.getStringArrayList(IInAppBillingService.INAPP_DATA_SIGNATURE_LIST);
                    int response = responseCode(owned);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(response, "Error refreshing inventory.");
                    } else {
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                        // The two lists are parallel: the i-th signature signs the i-th data
                        // string. A missing list throws and is caught below.
                        for (int i = 0; i < dataList.size(); i++) {
                            if (verify(dataList.get(i), signatureList.get(i))) {
                                inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
                            } else {
                                // The loop goes on after a failure. With three items of which one
                                // fails to verify, two are added and the result still reports
                                // failure.
                                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
                            }
                        }
                    }
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        // The flag is cleared just before the listener runs, so the listener can
                        // start the next operation, such as a consume, without being refused as
                        // busy.
                        flagEndAsync();
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        flagStartAsync("consume");
        final IInAppBillingService service = mService;
        final String packageName = mContext.getPackageName();
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    // The purchase token, not the product id, names what is consumed. An empty
                    // token from the JSON is sent as it is.
                    int response = service.consumePurchase(API_VERSION, packageName, purchase.getToken());
                    result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
                            ? "Consumed " : "Error consuming ") + purchase.getSku() + ".");
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error consuming " + purchase.getSku() + ": " + e);
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        flagEndAsync();
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    boolean flagStartAsync(String operation) {
        // Only one operation holds the flag at a time: the first caller gets true, and later ones
        // get false until flagEndAsync.
        if (mAsyncOperation != null) {
            return false;
        }
        mAsyncOperation = operation;
        return true;
    }

    public void flagEndAsync() {
        mAsyncOperation = null;
    }

    /** True when signature is signedData's SHA1withRSA signature by the public key. */
    boolean verify(String signedData, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            // The Base64 key decodes to an X.509 encoded public key, which KeyFactory turns into
            // an RSA key. It is decoded again on every call.
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
            // The bytes checked are the UTF-8 of the JSON exactly as received, which is why
            // Purchase keeps the original text.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Signature not verified: " + e);
            return false;
        }
    }

    // The service answers the code as an Integer or a Long, and leaves it out for OK.
    static int responseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        // A Long such as 7L is narrowed by intValue to 7. A null bundle also counts as OK.
        return code instanceof Number ? ((Number) code).intValue() : BILLING_RESPONSE_RESULT_OK;
    }

    void logDebug(String msg) {
        // Nothing is logged unless enableDebugLogging(true) was called first.
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
