/*
 * Groups static helpers called from Unity that act on UnityPlayer.currentActivity: a reminder
 * on/off flag in preferences, an email share sheet, storage queries passed through to SDCardUtils,
 * a device identifier, a one-shot reminder alarm, notification clearing and process exit. The flag
 * lives in the preferenceGcm file, which ClaimAlarmReceiver reads when the alarm set by
 * getClaimAlarm fires.
 */
package com.cynetia.free.casino.game.slots.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.valtavik.medusa.vegas.slots.free.ClaimAlarmReceiver;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.UUID;

public class CynetiaSlotUtils
{
	public static final String TAG = "Unity";
	public static final String PREFERENCE_UUID_KEY = "preferenceUuid";	
	public static final String PREFERENCE_UUID_ID = "preferenceUuidId";
	
	/**
	 * Pass 0 to stop reminders, since ClaimAlarmReceiver skips posting when it reads 0; commit()
	 * writes synchronously before returning.
	 */
	public static void setGcmOpenStatus(int isOpen){
		Activity cActivity = UnityPlayer.currentActivity;
		SharedPreferences sharedPreference = cActivity.getSharedPreferences("preferenceGcm", Context.MODE_PRIVATE);
		SharedPreferences.Editor eEditor = sharedPreference.edit();
		eEditor.putInt("preferenceGcmIsOpen", isOpen);
		eEditor.commit();
	}
	
	public static int getGcmOpenStatus(){
		Activity cActivity = UnityPlayer.currentActivity;
		SharedPreferences sharedPreference = cActivity.getSharedPreferences("preferenceGcm", Context.MODE_PRIVATE);
		
		// Defaults to 1, so reminders stay on until a value is stored.
		return sharedPreference.getInt("preferenceGcmIsOpen", 1);
	}

/**
 * Opens a chooser over the apps that handle ACTION_SEND, with the body passed as plain text in
 * EXTRA_TEXT.
 */
public static void SendEmail( String emailid , String bodyhtml , String subject )
{
        //Creating a new intent for sending email
        Intent emailIntent= new Intent(android.content.Intent.ACTION_SEND);
        //Setting the content type to plain text
        emailIntent.setType("text/plain");
        //Adding recipients
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailid });
        //Adding the subject
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        //Adding the email body
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodyhtml);
        //Sending the email
        UnityPlayer.currentActivity.startActivity(Intent.createChooser(emailIntent,"Send Email"));
}

	public static long getAvailableInternalMemorySize(){
	    return SDCardUtils.getAvailableInternalMemorySize();
	}
	public static long getAvailableExternalMemorySize(){
	    return SDCardUtils.getAvailableExternalMemorySize();
	}

	public static void show(String prompt) {}
	public static boolean isReady (){return false;}
	public static void show() { }
	
	public static String getUUID() {
		String strUUID = getUniqueId(UnityPlayer.currentActivity);
		// Falls back to a random UUID when no device-derived id is available; that fallback
		// differs on each call and is not stored here.
		if (strUUID == null || "0".equals(strUUID)) {
			strUUID = "0";
			try {
				strUUID = UUID.randomUUID().toString();
			} catch (Exception e) {
			}
		}
		Log.e("--CynetiaSlotUtils--", "getUUID():"+strUUID);
		return strUUID;
	}

	@TargetApi(3)
	private static String getUniqueId(Activity activity) {
		try {
			String androidId = "" + Settings.Secure.getString(
					activity.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			WifiManager wm = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
			String wifiMac = "";
			if (wm != null)
			{
				wifiMac = ""+wm.getConnectionInfo().getMacAddress();
			}

			// Each string's 32-bit hashCode is sign-extended into one half of the UUID, so the
			// result stays the same while both strings do; a null id or MAC becomes the text
			// "null" through the concatenation above.
			return new UUID(androidId.hashCode(), wifiMac.hashCode()).toString();

		} catch (Exception e) {
			// getUUID treats this "0" as meaning no device-derived id.
			return "0";
		}
	}
	
	/**
	 * The reminder fires delaySeconds from now: 3600 gives one hour.
	 */
	public static void getClaimAlarm(int delaySeconds){
		Log.e("CynetiaSlotUtils", "-delaySeconds-"+ delaySeconds);
		try {
		Activity cActivity = UnityPlayer.currentActivity;
		// Action, type, data and category are fixed and the request code is 1, so every call
		// matches the same PendingIntent and a new alarm replaces the one set before instead of
		// adding another.
		Intent intent = new Intent(cActivity, ClaimAlarmReceiver.class);
		intent.setAction("claim");
		intent.setType("click");
		intent.setData(Uri.EMPTY);
		intent.addCategory("CLAIM");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				cActivity, 1, intent, 0);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis()); // 当前毫秒值 
		// For example, delaySeconds 90 sets the alarm 90,000 ms after the current time; a negative
		// value gives a time already past.
		calendar.add(Calendar.SECOND, delaySeconds);

		AlarmManager alarmManager = (AlarmManager)cActivity.getSystemService(Context.ALARM_SERVICE);	
		// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
		alarmManager.set(AlarmManager.RTC_WAKEUP,  calendar.getTimeInMillis(),// 开始计算从哪个毫秒值开始. 
				pendingIntent); 
 
	} catch (Exception e) {
		Log.e("CynetiaSlotUtils", "-getClaimAlarm-"+ e.getMessage());
	}
        
	}
	
	public static void clearNf(){
	    Context cContext = UnityPlayer.currentActivity;
        NotificationManager manager = (NotificationManager) cContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, the claim reminder included.
        manager.cancelAll();
	}
	
	public static void exit() {
		
		// killProcess on the app's own pid ends the process, and System.exit is a second route to
		// the same end.
		Process.killProcess(Process.myPid());
		System.exit(0);
       
	}
}
