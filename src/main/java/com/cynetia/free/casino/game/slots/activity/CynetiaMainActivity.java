/*
 * Acts as a launch gate: it shows an empty horizontal layout, asks for external-storage write
 * access if it is not yet held, then hands over to MainActivity and finishes itself. MainActivity
 * is started straight from onCreate when access is already held, or from the permission callback
 * once the user has answered the request.
 */
package com.cynetia.free.casino.game.slots.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class CynetiaMainActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    public static final String TAG = "Unity";
    private LinearLayout layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 创建一个LinearLayout容器
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        setContentView(layout);

        if (ContextCompat.checkSelfPermission(CynetiaMainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 如果没有权限，申请权限
            Log.d(TAG,"无权限");
            // Request code 1 is not checked in the callback, which goes on the same way for any
            // code.
            ActivityCompat.requestPermissions(CynetiaMainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }else{
            Log.d(TAG,"有权限");
            StartMainActivity();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)   {

        Log.d("Permissions", "Permissions result");
        // Starts MainActivity whether or not the permission was granted.
        StartMainActivity();
    }


    private void StartMainActivity()
    {
        Log.d(TAG,"启动MainActivity");
        Intent intent = new Intent(this, MainActivity.class);
        // Calling finish() right after starting MainActivity removes this gate from the back
        // stack, so Back from MainActivity does not return here.
        startActivity(intent);

        // 结束当前的活动
        finish();
    }

}
