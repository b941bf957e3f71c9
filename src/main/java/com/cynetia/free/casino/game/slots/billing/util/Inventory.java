/*
 * Holds verified purchases keyed by product id. A second purchase with the same id replaces the
 * first, and getPurchase gives null for an unknown id.
 */
package com.cynetia.free.casino.game.slots.billing.util;

import java.util.HashMap;
import java.util.Map;

/** The purchases that an inventory query found owned, by product id. */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) { return mPurchaseMap.containsKey(sku); }
    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }

    void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
}
