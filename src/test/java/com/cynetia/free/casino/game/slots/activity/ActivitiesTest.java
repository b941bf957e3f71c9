/*
 * Robolectric tests for the two activities. The gate activity asks for permission to write to
 * external storage, then starts MainActivity and finishes. It does this whether the permission was
 * already granted, granted when asked, or refused. MainActivity must make itself Unity's current
 * activity and pass activity results to a registered callback.
 */
package com.cynetia.free.casino.game.slots.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    /**
     * Pops the next started intent, so each call uses up one start. The gate must also be
     * finishing, so it does not stay under the Unity activity.
     */
    private static void assertStartedMainAndFinished(Activity gate) {
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void gateWithPermissionStartsMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting before setup makes the gate skip the request and hand over at once.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CynetiaMainActivity gate = Robolectric.setupActivity(CynetiaMainActivity.class);
        assertStartedMainAndFinished(gate);
    }

    @Test
    public void gateWithoutPermissionAsksThenStartsMainActivityWhateverTheAnswer() {
        CynetiaMainActivity gate = Robolectric.setupActivity(CynetiaMainActivity.class);
        // The last permission request shows the request code, 1, which the result call below has
        // to repeat.
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertFalse(gate.isFinishing());
        // Removes the permission screen's start, so the next start read is MainActivity's.
        shadowOf(gate).getNextStartedActivity(); // the system's permission screen

        // -1 is PERMISSION_DENIED, and the gate goes on anyway.
        gate.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {-1});
        assertStartedMainAndFinished(gate);
    }

    @Test
    public void mainActivityShowsUnityAndHandsResultsToTheRegisteredCallback() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Setup alone must point UnityPlayer.currentActivity at this activity.
        assertSame(activity, UnityPlayer.currentActivity);

        final int[] seen = new int[2];
        // With no callback this goes straight to the superclass and must not throw.
        activity.onActivityResult(7, Activity.RESULT_OK, null); // none registered: handled as usual
        MainActivity.registerOnActivityResultCBFunc(new MainActivity.ActivityResultEvent() {
            public boolean ActivityResultEvent(int requestCode, int resultCode, Intent data) {
                seen[0] = requestCode;
                seen[1] = resultCode;
                return true;
            }
        });
        try {
            activity.onActivityResult(7, Activity.RESULT_OK, null);
        } finally {
            // The callback is static, so it is cleared in finally to keep it out of later tests.
            MainActivity.registerOnActivityResultCBFunc(null);
        }
        assertArrayEquals(new int[] {7, Activity.RESULT_OK}, seen);
    }
}
