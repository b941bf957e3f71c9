/*
 * Reads memory figures through ActivityManager for the current Unity activity, all in kilobytes:
 * device total and available memory, and the private dirty Dalvik memory of one named process.
 */
package com.cynetia.free.casino.game.slots.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class MemoryUtils {
	
	
	public static long getTotalMem(){
		
	    ActivityManager am = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
	    ActivityManager.MemoryInfo outInfo = new  ActivityManager.MemoryInfo() ;
	    am.getMemoryInfo(outInfo);
	    // Bytes are divided by 1024, so 2,147,483,648 bytes returns 2,097,152 KB.
	    return outInfo.totalMem / 1024 ;
	
		 
	}
	
	public static long getAvailMem(){
		
		    ActivityManager am = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
		    ActivityManager.MemoryInfo outInfo = new  ActivityManager.MemoryInfo() ;
		    am.getMemoryInfo(outInfo);
		    return outInfo.availMem / 1024 ;
		
						 
    }
	
	
	public static long getMyMem(){
		
        ActivityManager am = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);   
        long mem = 0 ;
        
        List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();   
        // Returns 0 if no running process has that name; otherwise the value comes from
        // Debug.MemoryInfo, which is already in KB.
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessList) {   
           if ("com.valtavik.medusa.vegas.slots.free".equals(appProcessInfo.processName)) 
           {    
                     Debug.MemoryInfo[] memInfoArray = am.getProcessMemoryInfo(new int[]{appProcessInfo.pid});
                     mem = memInfoArray[0].dalvikPrivateDirty;
        
            }
         }   
		 return mem;
			
			
	}


	
	
}
