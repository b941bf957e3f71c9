/*
 * Drives BillingIabWrapper through IabHelper against an InMemoryBillingService that Robolectric
 * binds for the Play Store's billing intent. Each message to Unity is read back from the log under
 * UnityPlayer.TAG as "DataMgr.BuyItemInfo_CallBack {json}". The JSON's code field is 1 for setup
 * and 2 for a purchase, and ret holds the outcome. Data is signed with a generated RSA key whose
 * public half the wrapper gets, so verification passes only for data signed by that key.
 */
package com.cynetia.free.casino.game.slots.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InMemoryBillingService;
import com.cynetia.free.casino.game.slots.utils.BillingIabWrapper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.function.BooleanSupplier;

/** Jobs 3-6, with the stand-in store bound as the installed Play Store would be. */
@RunWith(RobolectricTestRunner.class)
public class BillingIabWrapperTest {
    private static final String PURCHASE = "{\"productId\":\"coins_1\",\"purchaseToken\":\"token-1\"}";
    private static final String OTHER = "{\"productId\":\"gems\",\"purchaseToken\":\"token-g\"}";
    /**
     * Generated on the first test and kept for the rest, so every test signs with the same pair.
     */
    private static KeyPair keys;
    private MainActivity activity;
    private InMemoryBillingService store;

    @Before
    public void startUnity() throws Exception {
        if (keys == null) {
            keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        }
        activity = Robolectric.setupActivity(MainActivity.class);
        store = new InMemoryBillingService(activity);
    }

    private BillingIabWrapper connectedWrapper() {
        // Makes a bind for the Play Store's billing intent connect to store, so
        // IabHelper.startSetup finds it.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), store);
        // The key is the Base64 of the X.509 encoded public key, the form IabHelper.verify
        // decodes. As the first test shows, the comma-separated ids decide which owned items setup
        // consumes.
        BillingIabWrapper wrapper = new BillingIabWrapper(
                Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()), "DataMgr", "coins_1,coins_2");
        // Setup runs asynchronously, and its first message to Unity shows that it has finished.
        idleUntil(() -> sent() == 1);
        return wrapper;
    }

    private static String sign(String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private int owned() {
        // Counts what the store still holds as owned, read straight from its purchase list.
        return store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
    }

    private static int sent() {
        return ShadowLog.getLogsForTag(UnityPlayer.TAG).size();
    }

    /** The index-th message that reached Unity's DataMgr.BuyItemInfo_CallBack. */
    private static JSONObject unity(int index) throws Exception {
        String message = ShadowLog.getLogsForTag(UnityPlayer.TAG).get(index).msg;
        assertTrue(message.startsWith("DataMgr.BuyItemInfo_CallBack {"));
        // Parses from the first brace, dropping the target-and-method prefix.
        return new JSONObject(message.substring(message.indexOf('{')));
    }

    /** Runs the main looper while worker threads finish, until done, or for a while. */
    private static void idleUntil(BooleanSupplier done) {
        // At most 300 rounds of 10 ms, about three seconds. It returns without failing, so the
        // assertion after it reports any problem.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            // Runs the listener calls that worker threads post to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void answerBuyScreen(int resultCode, String json, String signature) {
        // 1001 matches the request code the tests pass to purchase, so
        // IabHelper.handleActivityResult claims the result through MainActivity's callback.
        activity.onActivityResult(1001, resultCode, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature));
    }

    @Test
    public void setupReachesUnityAndConsumesOwnedListedItemOnly() throws Exception {
        // gems is not in the wrapper's id list, so it stays owned while coins_1 is consumed: 2
        // items owned before, 1 after.
        store.addOwned(OTHER, sign(OTHER));
        store.addOwned(PURCHASE, sign(PURCHASE));
        connectedWrapper();
        assertEquals("1", unity(0).getString("code"));
        assertEquals("true", unity(0).getString("ret"));
        // Consumption follows the setup message on a worker thread, so it is waited for.
        idleUntil(() -> owned() == 1);
        assertEquals(1, owned());
    }

    @Test
    public void setupWithoutBillingServiceReachesUnityAsFailure() throws Exception {
        new BillingIabWrapper("key", "DataMgr", "coins_1");
        idleUntil(() -> sent() == 1);
        assertEquals("1", unity(0).getString("code"));
        assertEquals("false", unity(0).getString("ret"));
    }

    @Test
    public void paidPurchaseReachesUnityAndIsConsumed() throws Exception {
        BillingIabWrapper wrapper = connectedWrapper();
        wrapper.purchase("coins_1", "1001", "payload");
        // The wrapper turns the request code text into the int that reaches
        // startIntentSenderForResult.
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        store.addOwned(PURCHASE, sign(PURCHASE)); // the store's part once the player has paid
        answerBuyScreen(Activity.RESULT_OK, PURCHASE, sign(PURCHASE));
        assertEquals("2", unity(1).getString("code"));
        assertEquals("true", unity(1).getString("ret"));
        assertEquals(PURCHASE, unity(1).getString("desc"));
        assertEquals(sign(PURCHASE), unity(1).getString("sign"));
        // After a verified purchase the wrapper consumes it, taking the store's count from 1 to 0.
        idleUntil(() -> owned() == 0);
        assertEquals(0, owned());
    }

    @Test
    public void purchaseThatDoesNotVerifyOrIsCancelledOrHasNoNumericCodeFails() throws Exception {
        BillingIabWrapper wrapper = connectedWrapper();
        wrapper.purchase("coins_1", "1001", "payload");
        // PURCHASE with OTHER's signature fails verification. handleActivityResult cleared the
        // busy flag, so the next purchase can start.
        answerBuyScreen(Activity.RESULT_OK, PURCHASE, sign(OTHER));
        assertEquals("false", unity(1).getString("ret"));

        wrapper.purchase("coins_1", "1001", "payload");
        // The cancel branch comes before any data check, and its "User canceled." is what the
        // contains test finds.
        answerBuyScreen(Activity.RESULT_CANCELED, null, null);
        assertEquals("2", unity(2).getString("code"));
        assertEquals("false", unity(2).getString("ret"));
        assertTrue(unity(2).getString("msg").contains("canceled"));

        // The request code is parsed as an integer, so "buy" throws in the wrapper before anything
        // reaches the store.
        assertThrows(NumberFormatException.class, () -> wrapper.purchase("coins_1", "buy", "payload"));
    }

    @Test
    public void consumeRemovesAnOwnedPurchaseAndNothingForTextThatIsNoPurchase() throws Exception {
        store.addOwned(OTHER, sign(OTHER));
        BillingIabWrapper wrapper = connectedWrapper();
        // Text that is not JSON cannot build a Purchase. The always-false wait then runs the full
        // three seconds to give a stray consume time to show.
        wrapper.consume("inapp", "not a purchase", "");
        idleUntil(() -> false);
        assertEquals(1, owned());
        // A consume is not limited to the wrapper's id list: gems is removed too.
        wrapper.consume("inapp", OTHER, sign(OTHER));
        idleUntil(() -> owned() == 0);
        assertEquals(0, owned());
    }

    @Test
    public void disposeUnbindsAndLaterPurchasesOnlyLog() {
        BillingIabWrapper wrapper = connectedWrapper();
        wrapper.dispose();
        // The single unbind is IabHelper.dispose releasing the connection that setup bound.
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
        wrapper.purchase("coins_1", "1001", "payload");
        // With the service gone, launchPurchaseFlow reports failure and no buy screen is started.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }
}
