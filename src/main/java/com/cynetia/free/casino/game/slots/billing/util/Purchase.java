/*
 * Parses the purchase JSON once, when built, and keeps the text unchanged beside it, because the
 * signature covers those exact bytes.
 */
package com.cynetia.free.casino.game.slots.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the billing service reports it: the purchase JSON, as signed, and its
 * signature. Building one from text that is not a JSON object throws JSONException.
 */
public class Purchase {
    String mItemType;
    String mSku;
    String mToken;
    String mOriginalJson;
    String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mItemType = itemType;
        // optString gives an empty string for a missing key, so JSON without productId or
        // purchaseToken still builds a Purchase, with an empty id or token.
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
    }

    public String getSku() { return mSku; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }

    @Override
    public String toString() { return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson; }
}
