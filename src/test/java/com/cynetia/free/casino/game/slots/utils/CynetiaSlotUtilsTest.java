/*
 * Drives CynetiaSlotUtils, SDCardUtils and MemoryUtils on Robolectric, and checks what each call
 * leaves in the Android services rather than only what it returns. Each test first builds a fresh
 * MainActivity, then acts through the static utility calls and reads the effect back from shadows
 * of AlarmManager, NotificationManager, shared preferences, StatFs, Environment and
 * ActivityManager. The claim-reminder tests share fireClaimAlarm, which schedules, fires and
 * drains the alarm so that the posted notifications can be inspected.
 */
package com.cynetia.free.casino.game.slots.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.cynetia.free.casino.game.slots.activity.CynetiaMainActivity;
import com.cynetia.free.casino.game.slots.activity.MainActivity;
import com.valtavik.medusa.vegas.slots.free.resources.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CynetiaSlotUtilsTest {
    private MainActivity activity;

    /**
     * The utility calls take no Context, so every test begins by setting up MainActivity through
     * create, start and resume. Robolectric gives each test a fresh application, so preferences
     * and services carry nothing over from one test to the next.
     */
    @Before
    public void startUnity() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Schedules the claim alarm, checks its type and time, fires it, and returns every
     * notification then posted. It throws NullPointerException if getClaimAlarm scheduled nothing,
     * because getNextScheduledAlarm then gives null.
     */
    private List<Notification> fireClaimAlarm() throws Exception {
        long before = System.currentTimeMillis();
        CynetiaSlotUtils.getClaimAlarm(3600);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The delay is in seconds, so the alarm is due at before + 3600 * 1000 ms, give or take
        // 5000 ms for the time between reading the clock and scheduling.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - before - 3600 * 1000L) < 5000);
        // Sending the PendingIntent only queues the broadcast, so the main looper must be idled to
        // run the receiver before the notifications are read.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void reminderSwitchDefaultsToOnAndIsStored() {
        // 1, meaning on, is what the getter gives when nothing has been stored yet.
        assertEquals(1, CynetiaSlotUtils.getGcmOpenStatus());
        CynetiaSlotUtils.setGcmOpenStatus(0);
        assertEquals(0, CynetiaSlotUtils.getGcmOpenStatus());
        // The value lives in the preferences file preferenceGcm under the key preferenceGcmIsOpen.
        // Reading with a default of 1 means a missing key fails the test.
        assertEquals(0, activity.getSharedPreferences("preferenceGcm", 0).getInt("preferenceGcmIsOpen", 1));
    }

    @Test
    public void claimAlarmPostsAReminderThatOpensTheGate() throws Exception {
        List<Notification> posted = fireClaimAlarm();
        assertEquals(1, posted.size());
        Notification reminder = posted.get(0);
        assertEquals(R.drawable.ic_launcher, reminder.icon);
        assertEquals("Medusa Vegas Slots", shadowOf(reminder).getContentTitle());
        // The reminder uses its ticker text as its body, so the two must match.
        assertEquals(reminder.tickerText, shadowOf(reminder).getContentText());
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        // A tap opens CynetiaMainActivity, not MainActivity, with notifiType set to claim.
        assertEquals(CynetiaMainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("claim", tap.getStringExtra("notifiType"));
    }

    @Test
    public void claimAlarmPostsNothingWhenSwitchedOff() throws Exception {
        CynetiaSlotUtils.setGcmOpenStatus(0);
        // With the switch at 0 the alarm is still scheduled and fires, but nothing is posted.
        assertTrue(fireClaimAlarm().isEmpty());
    }

    @Test
    public void clearNfCancelsPostedNotifications() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 3 is posted straight through the manager, so clearNf must also cancel notifications
        // that it did not post itself.
        manager.notify(3, new Notification());
        CynetiaSlotUtils.clearNf();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void sendEmailStartsAChooserForTheMail() {
        // The arguments run address, body, subject, so the second becomes EXTRA_TEXT and the third
        // becomes EXTRA_SUBJECT.
        CynetiaSlotUtils.SendEmail("player@example.com", "body", "subject");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"player@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("body", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void uuidIsStableAndComesFromAndroidIdAndWifiMac() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        String mac = ((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        String uuid = CynetiaSlotUtils.getUUID();
        // The most significant bits are the hash of ANDROID_ID and the least significant are the
        // hash of the Wi-Fi MAC. The empty-string prefix makes a null MAC count as the text
        // "null".
        assertEquals(new UUID("a1b2c3".hashCode(), ("" + mac).hashCode()).toString(), uuid);
        assertEquals(uuid, CynetiaSlotUtils.getUUID());
    }

    @Test
    public void storageFiguresComeFromStatFsAndExternalOnesOnlyWhenMounted() {
        // ShadowStatFs uses 4096-byte blocks, with counts given as total, free and available. The
        // data directory therefore has 3000 * 4096 bytes in total and 1000 * 4096 available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 3000, 2000, 1000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4000000, 3000000, 2000000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(1000 * 4096L, CynetiaSlotUtils.getAvailableInternalMemorySize());
        assertEquals(3000 * 4096L, SDCardUtils.getTotalInternalMemorySize());
        // Available figures come from the available count, not the free one: 2000000 blocks, not
        // 3000000.
        assertEquals(2000000 * 4096L, CynetiaSlotUtils.getAvailableExternalMemorySize());
        assertEquals(4000000 * 4096L, SDCardUtils.getTotalExternalMemorySize());
        // This is available external space in whole megabytes: 2000000 * 4096 / 1048576 = 7812.5,
        // truncated to 7812.
        assertEquals(7812, SDCardUtils.getSDCardSize());
        assertEquals(Environment.getExternalStorageDirectory() + "/", SDCardUtils.getSDCardPath());

        // Once external storage is not mounted, every external figure drops to 0 and the path to
        // null, whatever StatFs still holds.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(0, CynetiaSlotUtils.getAvailableExternalMemorySize());
        assertEquals(0, SDCardUtils.getTotalExternalMemorySize());
        assertEquals(0, SDCardUtils.getSDCardSize());
        assertNull(SDCardUtils.getSDCardPath());
    }

    /** Plays the device's part for process memory, which Robolectric lacks. */
    @Implements(ActivityManager.class)
    public static class ProcessMemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // The figure follows the pid that was asked for, so the result shows which process was
            // queried: pid 9 gives 109.
            info.dalvikPrivateDirty = 100 + pids[0];
            return new Debug.MemoryInfo[] {info};
        }
    }

    @Test
    @Config(shadows = ProcessMemoryShadow.class)
    public void memoryFiguresComeFromActivityManagerInKb() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // These are 4 GiB total and 1 GiB available, in bytes. MemoryUtils reports them in KB:
        // 4294967296 / 1024 = 4194304 and 1073741824 / 1024 = 1048576.
        info.totalMem = 4294967296L;
        info.availMem = 1073741824L;
        ShadowActivityManager shadow = shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE));
        shadow.setMemoryInfo(info);
        assertEquals(4194304, MemoryUtils.getTotalMem());
        assertEquals(1048576, MemoryUtils.getAvailMem());

        // Only the process named com.valtavik.medusa.vegas.slots.free counts. With it listed at
        // pid 9 the result is 109, and with only the other process listed it is 0.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.other", 7, null);
        ActivityManager.RunningAppProcessInfo game =
                new ActivityManager.RunningAppProcessInfo("com.valtavik.medusa.vegas.slots.free", 9, null);
        shadow.setProcesses(Arrays.asList(other, game));
        assertEquals(109, MemoryUtils.getMyMem());
        shadow.setProcesses(Arrays.asList(other));
        assertEquals(0, MemoryUtils.getMyMem());
    }
}
