/*
 * Bridges in-app billing to a Unity scene. Each outcome becomes a small JSON object (code, ret,
 * desc, sign, and msg on purchase failure), which UnitySendMessage posts to the handler object and
 * callback method held in the fields. The constructor starts IabHelper setup. On success it
 * reports code 1, queries the inventory and registers an activity-result hook with MainActivity,
 * after which purchase() and consume() drive the helper. Each successful purchase is consumed at
 * once, and an owned listed product found at start-up is consumed too. dispose() nulls the shared
 * helper.
 */
package com.cynetia.free.casino.game.slots.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.cynetia.free.casino.game.slots.activity.MainActivity;
import com.cynetia.free.casino.game.slots.billing.util.IabHelper;
import com.cynetia.free.casino.game.slots.billing.util.IabResult;
import com.cynetia.free.casino.game.slots.billing.util.Inventory;
import com.cynetia.free.casino.game.slots.billing.util.Purchase;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingIabWrapper {
	
	/**
	 * Name of the Unity object that receives the messages; the constructor replaces this default.
	 */
	private String mEventHandler = "DataMgr";//消息接收者
	/**
	 * Method on that object that receives every JSON message sent from this class.
	 */
	private String mUnityReceiverMethod = "BuyItemInfo_CallBack";//消息接收者回调方法
	// Debug tag, for logging
	static final String TAG = "--CYNETIA_Billing--";
	/**
	 * Last SKU passed to purchase(); it is only written to logs.
	 */
	private String mStrSKU = "";
	/**
	 * Comma-separated product ids checked in the start-up inventory query, e.g. "coins_a,coins_b";
	 * entries are not trimmed, so a space after a comma becomes part of the next id.
	 */
	private String productIds = "";

	private IabHelper mHelper;
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	        Log.d(TAG, "Query inventory finished.");

	        // Have we been disposed of in the meantime? If so, quit.
	        if (mHelper == null) return;

	        // Is it a failure?
	        if (result.isFailure()) {
				Log.e(TAG, "Failed to query inventory: " + result);
				return;
	        }
	        Log.e(TAG, "Query inventory was successful."+mStrSKU);

			Log.e(TAG, "Query " +productIds);
			// Consumes only the first owned id in list order and then stops; any other owned id in
			// the list is left as it is.
			String[] productIdArray = productIds.split(",");
			for( int i = 0 ; i < productIdArray.length ; i++ ) {
				if( inventory.hasPurchase(productIdArray[i]) ) {
					mHelper.consumeAsync(inventory.getPurchase(productIdArray[i]), mConsumeFinishedListener);
					return;
				}
			}

	        Log.e(TAG, "Initial inventory query finished; enabling main UI.");
	    }
	};
	// Called when a purchase is complete
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Any exception, from JSON building or from the helper calls, is caught and dropped
			// here.
			try {
				Log.e(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

				JSONObject json = null;
				String jsonStr = "";
				String sign = "";
				if(purchase != null)
				{
					jsonStr = purchase.getOriginalJson();
					sign = purchase.getSignature();
				}
				// Code 2 marks a purchase result, as opposed to code 1 for setup; desc and sign
				// hold the receipt JSON and signature when a purchase object exists, else empty
				// strings.
				if (result.isFailure()) {
					Log.e(TAG, "Error purchasing: " + result);
					json = new JSONObject();
					json.put("code", "2");
					json.put("ret", "false");
					json.put("desc", jsonStr);
					json.put("sign", sign);
					json.put("msg", result.getMessage());
					UnityPlayer.UnitySendMessage(mEventHandler, mUnityReceiverMethod, json.toString());
					return;
				}

				Log.e(TAG, "Purchase successful.");

				json = new JSONObject();
				json.put("code", "2");
				json.put("ret", "true");
				json.put("desc", jsonStr);
				json.put("sign", sign);
				UnityPlayer.UnitySendMessage(mEventHandler, mUnityReceiverMethod, json.toString());
				// Consumption starts only after Unity has been sent the receipt, so the game gets
				// it even if consuming later fails.
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}catch (Exception ex)
			{

			}
	    }
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	    public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.e(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
	        // A failed consumption is retried with the same purchase and listener, with no limit
	        // or delay, so this chain ends only on a success.
	        if (result.isSuccess()) {
	        	return;
	        }
			else {
				// retry until the consumption succeeds
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				return;
			}
	    }
	};
	
	// Activity
	private Activity mActivity = UnityPlayer.currentActivity;	
	/**
	 * Field initialisers run before this body, so mActivity is taken from
	 * UnityPlayer.currentActivity when the wrapper is built and is then used for setup and every
	 * purchase flow.
	 */
	public BillingIabWrapper( String publicKey, String eventHandler ,String pProductIds) {
		
		mEventHandler = eventHandler;
		productIds = pProductIds;

		if (mHelper != null) {
			dispose();
		}
		
		mHelper = new IabHelper(mActivity, publicKey);
		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(true);
			
					
		Log.e(TAG, "IabHelper Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// Setup failure reports code 1 with ret false and the result text in sign, then
				// disposes the helper, so later purchase() calls only log and consume() calls
				// return at once.
				if (!result.isSuccess()) {
					JSONObject json = new JSONObject();
					try {
						json.put("code", "1");
						json.put("ret", "false");
						json.put("desc", "");
						json.put("sign", result.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UnityPlayer.UnitySendMessage(mEventHandler, mUnityReceiverMethod, json.toString());
					dispose();
					return;
				}
				Log.e(TAG, "IabHelper Setup finished.--strSKU: " + mStrSKU );
				
				JSONObject json = new JSONObject();
				try {
					json.put("code", "1");
					json.put("ret", "true");
					json.put("desc", "");
					json.put("sign", result.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				UnityPlayer.UnitySendMessage(mEventHandler, mUnityReceiverMethod, json.toString());
				
				// IAP is fully set up. Now, let's get an inventory of stuff we own.
				Log.e(TAG, "Setup successful. Querying inventory.");
				// Inventory querying starts only after setup has succeeded and Unity has been
				// told.
				mHelper.queryInventoryAsync(mGotInventoryListener);
				
				
				// Routes activity results to the helper so a purchase flow launched by purchase()
				// can complete; the hook returns true only when the helper claims the result.
				MainActivity.registerOnActivityResultCBFunc(new MainActivity.ActivityResultEvent(){
					public boolean ActivityResultEvent( int requestCode, int resultCode, Intent data ) {
						Log.e(TAG, "ActivityResultEvent(" +requestCode+","+resultCode+","+data );
			            if( mHelper.handleActivityResult(requestCode, resultCode, data) ) {
			                return true;
			            } 
			            return false;
					}
				});
				
			}
		});
	}
	
	
	
	// Purchase Item
	public void purchase( String strSKU , String requestCode , String payloadString) {
		
		Log.e(TAG, "purchase()  strSKU:"+strSKU+" reqCode:"+requestCode+" payloadString:"+payloadString );
		mStrSKU = strSKU;
		if (mHelper != null) {
			// Called before launching so that a new flow can start even when an earlier async call
			// left the helper marked busy.
			mHelper.flagEndAsync();
		}
		// requestCode arrives as a decimal string, e.g. "10001" becomes 10001; a non-numeric value
		// throws NumberFormatException before the helper is checked.
		int reqCode = Integer.parseInt( requestCode );
		if (mHelper != null ) {
			Log.e(TAG, "purchase() -- launchPurchaseFlow ");
			mHelper.launchPurchaseFlow(mActivity, strSKU, reqCode, mPurchaseFinishedListener );
		}
		else {
			Log.e(TAG, "purchase() -- mHelper is null ");
		}
	}

	public void consume( String itemType , String jsonPurchaseInfo, String signature  ) {

		Log.e(TAG, "consume()  itemType:"+itemType+" jsonPurchaseInfo:"+jsonPurchaseInfo+" signature:"+signature );

		if (mHelper == null) {
			return;
		}
		Purchase pPurchase = null;
		try {
			// Rebuilds the Purchase from the receipt JSON and signature that Unity kept; if
			// parsing fails the exception is dropped and nothing is consumed.
			pPurchase = new Purchase( itemType, jsonPurchaseInfo, signature );
		} catch (Exception e) {
		}
		if( pPurchase != null ) {
			final Purchase curPurchase = pPurchase;
			// The consume call is posted to the activity's UI thread rather than run on the
			// caller's thread.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mHelper.consumeAsync( curPurchase, mConsumeFinishedListener );
				}
			});

		}
	}
	
	public void dispose()
	{
		if (mHelper != null) {
			mHelper.dispose();
		}
		
		// Methods and listeners that test mHelper for null treat the wrapper as disposed from here
		// on.
		mHelper = null;
	}

}
