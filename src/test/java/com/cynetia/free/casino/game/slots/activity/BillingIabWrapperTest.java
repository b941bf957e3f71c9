package com.cynetia.free.casino.game.slots.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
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
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Jobs 3-6: the billing bridge, with the stand-in store bound as the Play Store would be. */
@RunWith(RobolectricTestRunner.class)
public class BillingIabWrapperTest {
    private static KeyPair keys;
    private MainActivity activity;
    private InMemoryBillingService store;

    @Before
    public void startUnityAndStore() throws Exception {
        if (keys == null) {
            keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        }
        activity = Robolectric.setupActivity(MainActivity.class);
        store = new InMemoryBillingService(activity);
    }

    private void connectStore() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
    }

    private BillingIabWrapper connectedWrapper(int unityMessages) {
        connectStore();
        BillingIabWrapper wrapper = new BillingIabWrapper(publicKey(), "DataMgr", "coins_1,coins_2");
        idleUntil(unityMessages);
        return wrapper;
    }

    private static String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    private static String sign(String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private static String purchaseJson(String sku, String token) {
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}";
    }

    private int owned() throws Exception {
        return store.getPurchases(3, activity.getPackageName(), "inapp", null)
                .getStringArrayList(IInAppBillingService.INAPP_PURCHASE_DATA_LIST).size();
    }

    /** What reached the Unity game object, as JSON, in order. */
    private static List<JSONObject> unity() {
        List<JSONObject> sent = new ArrayList<JSONObject>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            assertTrue(item.msg.startsWith("DataMgr.BuyItemInfo_CallBack "));
            try {
                sent.add(new JSONObject(item.msg.substring(item.msg.indexOf(' ') + 1)));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return sent;
    }

    /** Runs the main looper, while worker threads finish, until count messages reached Unity. */
    private static void idleUntil(int count) {
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag(UnityPlayer.TAG).size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        assertEquals(count, ShadowLog.getLogsForTag(UnityPlayer.TAG).size());
    }

    /** Runs the main looper, while worker threads finish, until the store owns count items. */
    private void idleUntilOwned(int count) throws Exception {
        for (int i = 0; i < 500 && owned() != count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        assertEquals(count, owned());
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private void answerBuyScreen(int resultCode, String json, String signature) {
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature);
        activity.onActivityResult(1001, resultCode, data);
    }

    @Test
    public void setupReachesUnityAndConsumesTheFirstOwnedListedItem() throws Exception {
        String json = purchaseJson("coins_2", "token-2");
        store.addOwned(json, sign(json));
        store.addOwned(purchaseJson("gems", "token-g"), sign(purchaseJson("gems", "token-g")));
        connectedWrapper(1);
        JSONObject setup = unity().get(0);
        assertEquals("1", setup.getString("code"));
        assertEquals("true", setup.getString("ret"));
        idleUntilOwned(1);
    }

    @Test
    public void setupWithoutBillingServiceReachesUnityAsFailure() throws Exception {
        new BillingIabWrapper(publicKey(), "DataMgr", "coins_1");
        idleUntil(1);
        assertEquals("1", unity().get(0).getString("code"));
        assertEquals("false", unity().get(0).getString("ret"));
    }

    @Test
    public void paidPurchaseReachesUnityAndIsConsumed() throws Exception {
        BillingIabWrapper wrapper = connectedWrapper(1);
        wrapper.purchase("coins_1", "1001", "payload");
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        String json = purchaseJson("coins_1", "token-1");
        String signature = sign(json);
        store.addOwned(json, signature); // the store's part once the player has paid
        answerBuyScreen(Activity.RESULT_OK, json, signature);
        JSONObject result = unity().get(1);
        assertEquals("2", result.getString("code"));
        assertEquals("true", result.getString("ret"));
        assertEquals(json, result.getString("desc"));
        assertEquals(signature, result.getString("sign"));
        idleUntilOwned(0);
    }

    @Test
    public void purchaseThatDoesNotVerifyOrIsCancelledReachesUnityAsFailure() throws Exception {
        BillingIabWrapper wrapper = connectedWrapper(1);
        wrapper.purchase("coins_1", "1001", "payload");
        String json = purchaseJson("coins_1", "token-1");
        answerBuyScreen(Activity.RESULT_OK, json, sign(json.replace("token-1", "token-9")));
        assertEquals("false", unity().get(1).getString("ret"));

        wrapper.purchase("coins_1", "1001", "payload");
        answerBuyScreen(Activity.RESULT_CANCELED, null, null);
        JSONObject cancelled = unity().get(2);
        assertEquals("2", cancelled.getString("code"));
        assertEquals("false", cancelled.getString("ret"));
        assertTrue(cancelled.getString("msg").contains("canceled"));
    }

    @Test
    public void purchaseWithNonNumericRequestCodeThrows() {
        BillingIabWrapper wrapper = connectedWrapper(1);
        try {
            wrapper.purchase("coins_1", "buy", "payload");
            fail();
        } catch (NumberFormatException expected) {
        }
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void consumeRemovesAnOwnedPurchaseAndIgnoresTextThatIsNoPurchase() throws Exception {
        String json = purchaseJson("gems", "token-g");
        store.addOwned(json, sign(json));
        BillingIabWrapper wrapper = connectedWrapper(1);
        wrapper.consume("inapp", "not a purchase", "");
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        assertEquals(1, owned());
        wrapper.consume("inapp", json, sign(json));
        idleUntilOwned(0);
    }

    @Test
    public void disposeUnbindsAndLaterPurchasesOnlyLog() {
        BillingIabWrapper wrapper = connectedWrapper(1);
        wrapper.dispose();
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
        wrapper.purchase("coins_1", "1001", "payload");
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }
}
