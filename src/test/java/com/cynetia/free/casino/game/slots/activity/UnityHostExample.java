/*
 * Runs the host side once under Robolectric and prints each outcome instead of asserting. It
 * covers the gate's permission hand-over to MainActivity, the reminder alarm and its notification,
 * the e-mail chooser, and the UUID. It also covers storage and memory figures read from shadowed
 * system services, and a cancelled purchase through the billing wrapper. Each step sets up the
 * shadow state its call reads before making the call. Since nothing is asserted, a step that
 * misbehaves shows only in the printed lines or as an exception.
 */
package com.cynetia.free.casino.game.slots.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.android.vending.billing.InMemoryBillingService;
import com.cynetia.free.casino.game.slots.utils.BillingIabWrapper;
import com.cynetia.free.casino.game.slots.utils.CynetiaSlotUtils;
import com.cynetia.free.casino.game.slots.utils.CynetiaSlotUtilsTest;
import com.cynetia.free.casino.game.slots.utils.MemoryUtils;
import com.cynetia.free.casino.game.slots.utils.SDCardUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.security.KeyPairGenerator;
import java.util.Base64;

/** The start (mvn -B test -Dtest=UnityHostExample): plays the hosts' and the game's parts, and prints what comes out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CynetiaSlotUtilsTest.ProcessMemoryShadow.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        CynetiaMainActivity gate = Robolectric.setupActivity(CynetiaMainActivity.class);
        System.out.println("gate asks for: " + shadowOf(gate).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(gate).getNextStartedActivity(); // the permission screen: the user allows
        // The permission is granted in the shadow as well as reported with 0 (PERMISSION_GRANTED),
        // so later permission checks by the app also pass.
        shadowOf(gate.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 1 is the request code the gate used, as ActivitiesTest checks.
        gate.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});
        Intent next = shadowOf(gate).getNextStartedActivity();
        System.out.println("gate starts " + next.getComponent().getShortClassName() + ", finishing: " + gate.isFinishing());
        // Built from the gate's intent, so MainActivity starts as it would after the hand-over.
        MainActivity unity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Unity player shown in " + UnityPlayer.currentActivity);

        // The value is read back at once, so the print shows what was stored.
        CynetiaSlotUtils.setGcmOpenStatus(1);
        System.out.println("reminders on: " + CynetiaSlotUtils.getGcmOpenStatus());
        // 3600 seconds. The alarm's operation is fired by hand below, and idling the main looper
        // delivers it, so the notification gets posted.
        CynetiaSlotUtils.getClaimAlarm(3600);
        AlarmManager alarms = (AlarmManager) unity.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send(); // an hour later
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) unity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 is the reminder just posted, the only notification so far.
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        System.out.println("notification: " + shadowOf(reminder).getContentTitle() + ": " + shadowOf(reminder).getContentText());
        CynetiaSlotUtils.clearNf();
        // Prints how many notifications are left after clearNf.
        System.out.println("notifications after clearNf: " + shadowOf(notifications).size());
        CynetiaSlotUtils.SendEmail("support@example.com", "Hello", "Feedback");
        // The started intent is a chooser whose EXTRA_INTENT holds the mail intent, with
        // recipients, subject and text.
        Intent mail = shadowOf(unity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("e-mail chooser for " + mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] + ": "
                + mail.getStringExtra(Intent.EXTRA_SUBJECT) + " / " + mail.getStringExtra(Intent.EXTRA_TEXT));
        // Called twice, so the print shows whether the UUID stays the same between calls.
        System.out.println("UUID: " + CynetiaSlotUtils.getUUID() + " " + CynetiaSlotUtils.getUUID());
        // The device: its storage and memory
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 3000000, 2000000, 1000000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8000000, 6000000, 5000000);
        // Marks external storage as mounted for the external and SD-card queries below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4294967296 bytes (4 GiB) in total, and 1L << 30 is 1073741824 bytes (1 GiB)
        // available.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        // The shadow ActivityManager returns this MemoryInfo to later getMemoryInfo calls.
        shadowOf((ActivityManager) unity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        System.out.println("internal free bytes: " + CynetiaSlotUtils.getAvailableInternalMemorySize()
                + ", external free bytes: " + CynetiaSlotUtils.getAvailableExternalMemorySize()
                + ", SD card free MB: " + SDCardUtils.getSDCardSize() + " at " + SDCardUtils.getSDCardPath());
        System.out.println("memory KB: total " + MemoryUtils.getTotalMem() + ", free " + MemoryUtils.getAvailMem()
                + ", game " + MemoryUtils.getMyMem());

        // The installed Play Store: its billing service, bound on request
        shadowOf(unity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), new InMemoryBillingService(unity));
        // A fresh key pair whose private half goes unused: only a cancelled purchase follows, so
        // no signature has to verify.
        BillingIabWrapper billing = new BillingIabWrapper(Base64.getEncoder().encodeToString(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded()), "DataMgr", "coins_1,coins_2");
        // One idle delivers the service connection and the setup result before the purchase.
        shadowOf(Looper.getMainLooper()).idle();
        // 1001 becomes the request code that the cancelled result on the next line has to match to
        // be claimed.
        billing.purchase("coins_1", "1001", "payload");
        unity.onActivityResult(1001, Activity.RESULT_CANCELED, null); // the player does not pay
        // Unbinds the billing service once the purchase result is in.
        billing.dispose();
        // Every message sent to Unity was logged under UnityPlayer.TAG, so this prints setup's and
        // the cancelled purchase's callbacks in order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("to Unity: " + item.msg);
        }
    }
}
