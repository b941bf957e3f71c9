/*
 * Lets one registered callback claim activity results before Unity's own handling of them.
 */
package com.cynetia.free.casino.game.slots.activity;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's Unity activity. Activity results go first to the callback that the billing bridge
 * registers; the activity handles them itself when it returns false or none is set.
 */
public class MainActivity extends UnityPlayerActivity {

    public interface ActivityResultEvent {
        boolean ActivityResultEvent(int requestCode, int resultCode, Intent data);
    }

    /**
     * Static, so it is shared by every MainActivity and survives the activity being recreated.
     * Registering again replaces it, and null clears it.
     */
    private static ActivityResultEvent sActivityResultEvent;

    public static void registerOnActivityResultCBFunc(ActivityResultEvent event) {
        sActivityResultEvent = event;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A true return claims the result, so the superclass never sees it.
        if (sActivityResultEvent == null || !sActivityResultEvent.ActivityResultEvent(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
