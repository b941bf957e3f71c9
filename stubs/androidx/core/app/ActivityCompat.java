// Stand-in for androidx.core's ActivityCompat, which no registry here serves: the calls this
// project makes, handed on to the platform.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * This calls the platform directly, unlike androidx, which below API 23 grants or denies by
     * itself through OnRequestPermissionsResultCallback.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
