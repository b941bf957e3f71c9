/*
 * When the reminder broadcast arrives, checks the shared on/off preference, rebuilds a fixed
 * message list, picks one entry with random(), and posts it. The posted notification plays the
 * default sound, cancels itself when tapped and opens CynetiaMainActivity.
 */
package com.valtavik.medusa.vegas.slots.free;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cynetia.free.casino.game.slots.activity.CynetiaMainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Posts one claim reminder, picked at random from a fixed list, when the alarm set by
 * CynetiaSlotUtils.getClaimAlarm fires.
 */
public class ClaimAlarmReceiver extends BroadcastReceiver {

	
	
	/**
	 * Rebuilt on every broadcast that passes the preference check, so it holds the fourteen
	 * messages below in that order.
	 */
	private List<String> gcmMessageList;  
	@Override
	public void onReceive(Context context, Intent intent) {
		// A stored 0 turns reminders off. Any other value, or no value yet (default 1), lets them
		// show. CynetiaSlotUtils.setGcmOpenStatus writes this same preference.
		int isOpen = context.getSharedPreferences("preferenceGcm", Context.MODE_PRIVATE).getInt("preferenceGcmIsOpen", 1);
		if( isOpen == 0 ) {
			return;
		}
		gcmMessageList = new ArrayList<String>();
		//Fill our list with our notification messages
		gcmMessageList.add("spoil yourself with FREE coins!🎁GRAB your hourly bouns NOW！⏰");
		gcmMessageList.add("your 💝 Hourly Bonus 💝 Awaits. Claim it now and win big!🎉");
		gcmMessageList.add("⚡FREE COINS⚡ TAP NOW to collect&enjoy the best slots around！");
		gcmMessageList.add("Your FREE COINS awaits！ Come collect now!");
		gcmMessageList.add("⏰Tick-tock！Collect your FREE coins before its gone！🤑💰");
		gcmMessageList.add("Your Free Coins are waiting for you！Don’t miss out! Tap now 🙌");
		gcmMessageList.add("FREE BONUS COINS !!!that's right.Just click here to claim your reward now !");
		gcmMessageList.add("Your 🍬Bonus is sweet 🍬! Collect 💰FREE COINS 💰!");
		gcmMessageList.add("Your hourly Bonus is Here!💰 Hurry up and claim it!😍");
		gcmMessageList.add("Ready to collect your 😁FREE COINS?! Just TAP Here!");
		gcmMessageList.add("🎰💎Time to collect your Bonus! Don’t miss out on FREE COINS!💎🎰");
		gcmMessageList.add("Collect Now for your ❤️FREE COINS!");
		gcmMessageList.add("Get back in the 🎰 game with ✨FREE Coins ✨Tap to collect !👇");
		gcmMessageList.add("That’s the sound of 💰FREE COINS💰 exploding!");

		
		// The size is 14, so the index falls between 0 and 13, each value equally likely.
		int index = random( gcmMessageList.size() );
		String message = gcmMessageList.get( index );

			// The launcher drawable is looked up by name in the app's own package at run time;
			// getIdentifier returns 0 if none is found.
			int icon = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
			long when = System.currentTimeMillis();
			
	        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	
	        Notification notification = new Notification(icon, message, when);
	
			Intent notificationIntent = new Intent(context, CynetiaMainActivity.class);
			notificationIntent.putExtra("notifiType", "claim" );
			// CLEAR_TOP brings an existing CynetiaMainActivity forward and closes activities above
			// it, instead of stacking a new one when it is already in the task.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);    
	        // FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 0 and refreshes its
	        // extras on each post.
	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
	        notification.defaults = Notification.DEFAULT_SOUND;
	        notification.setLatestEventInfo(context, "Medusa Vegas Slots", message, contentIntent);
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        
	        // Notification id 0 is reused, so a new reminder replaces one still showing rather
	        // than adding a second.
	        nm.notify( 0 , notification);  
	}
	
	
	private boolean isTopActivity(Context context) {
		try {
			ActivityManager manager = (ActivityManager) context .getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.RunningTaskInfo cinfo = manager.getRunningTasks(1).get(0);
			Log.e("--ClaimAlarmReceiver--",cinfo.topActivity.getPackageName()+" == "+cinfo.baseActivity.getPackageName());
			if (cinfo.topActivity.getPackageName().equals("com.valtavik.medusa.vegas.slots.free") && cinfo.baseActivity.getPackageName().equals("com.valtavik.medusa.vegas.slots.free")) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Returns 0 to bound - 1. Throws for zero or a negative bound, and unboxing null throws
	 * NullPointerException.
	 */
	public static int random(Integer bound) {
		Random random= new  Random();
		return random.nextInt(bound);
	}
}
