// Stand-in for the Play Store's billing service, which this machine lacks: an in-memory store
// that owns nothing until a test's own call adds a purchase. It takes no payment: its buy screen
// belongs to the store and is not run here, so a purchase ends only as the host answers it.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.app.PendingIntent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class InMemoryBillingService extends IInAppBillingService.Stub {
    public static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_NOT_OWNED = 8;

    private final Context mContext;
    private final ArrayList<String> mData = new ArrayList<String>();
    private final ArrayList<String> mSignatures = new ArrayList<String>();

    public InMemoryBillingService(Context context) {
        mContext = context;
    }

    /** Adds a purchase, as its JSON and signature, to those the store lists as owned. */
    public synchronized void addOwned(String purchaseJson, String signature) {
        mData.add(purchaseJson);
        mSignatures.add(signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // This answers OK with a buy intent for any sku and ignores type and developerPayload,
        // whereas the Play Store answers ITEM_ALREADY_OWNED (7) for a sku that is already owned.
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("sku", sku);
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, OK);
        bundle.putParcelable(BUY_INTENT, PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // All owned purchases come back in one bundle, and type and continuationToken are ignored,
        // so no INAPP_CONTINUATION_TOKEN is ever returned.
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, OK);
        bundle.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<String>(mData));
        bundle.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, new ArrayList<String>(mSignatures));
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (int i = 0; i < mData.size(); i++) {
            if (token(mData.get(i)).equals(purchaseToken)) {
                mData.remove(i);
                mSignatures.remove(i);
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }

    private static String token(String json) {
        try {
            return new JSONObject(json).optString("purchaseToken");
        } catch (JSONException e) {
            return "";
        }
    }
}
