/*
 * Reports storage state and sizes through StatFs: whether external storage is mounted, its path,
 * and available or total bytes for the internal data partition and for external storage, plus
 * available external megabytes. Byte results are block count times block size. The external
 * methods return 0 when storage is not mounted, and the four byte methods also return 0 when a
 * StatFs call throws.
 */
package com.cynetia.free.casino.game.slots.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDCardUtils {
	public final static String ENCODE = "UTF-8";
	
	//是否装有SDCard
	public static boolean isUseSDCard() {
	    String sdStatus = Environment.getExternalStorageState();  
	    // Only MEDIA_MOUNTED counts; read-only, shared or any other state returns false, just as
	    // MEDIA_REMOVED does.
	    if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
	        // sdcard exist
	    	return true;
	    } else if (sdStatus.equals(Environment.MEDIA_REMOVED)) {
	        return false;
	    } else {
	    	return false;
	    }
	}
	
	// 返回SDCardPath
    public static String getSDCardPath() {
        String strSDCardPath = null;
        String sdStatus = Environment.getExternalStorageState();   
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
        	// Null unless mounted; the path ends with a slash, so a file name can be appended
        	// directly.
        	strSDCardPath = Environment.getExternalStorageDirectory()+"/";
        }
        return strSDCardPath;
    }
    
    
    // 获取内存存储空间可用大小
    public static long getAvailableInternalMemorySize() {
        long blockSize, availableBlocks, result = 0;
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
            // Both factors are long, so the product does not overflow int: 1,000,000 available
            // blocks of 4,096 bytes gives 4,096,000,000 bytes.
            result = availableBlocks * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    // 获取内存存储空间总容量大小
    public static long getTotalInternalMemorySize() {
        long blockSize, totalBlocks, result = 0;
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
            // Counts all blocks, not only those available to the app.
            result = totalBlocks * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    
    
    // 获取外部存储空间可用大小
    public static long getAvailableExternalMemorySize() {
        long blockSize, availableBlocks, result = 0;
        try {
            // Checked first, so an unmounted card returns 0 without reading StatFs.
            if (isUseSDCard() == false )
            {
            	return 0;
            }

            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
            result = availableBlocks * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    // 获取外部存储空间总容量大小
    public static long getTotalExternalMemorySize() {
        long blockSize, totalBlocks, result = 0;
        try {
            if (isUseSDCard() == false )
            {
            	return 0;
            }
            
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
            result = totalBlocks * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public static long getSDCardSize(){
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){   //判断sdcard上的空间
            File sdcardDir = Environment.getExternalStorageDirectory();   
            StatFs sf = new StatFs(sdcardDir.getPath());   
            long totalBlocks = sf.getBlockCount();   
            long blockSize = sf.getBlockSize();   
            long blockavailable = sf.getAvailableBlocks();   
            long blockfree = sf.getFreeBlocks();   
            long total = (totalBlocks * blockSize / 1024 / 1024);   
            // Two divisions give megabytes: 262,144 blocks of 4,096 bytes is 1,073,741,824 bytes,
            // returned as 1024. Unlike the byte methods, a StatFs exception here is not caught.
            long available = (blockavailable * blockSize / 1024 / 1024);   
            //返回SDCard可用容量(MB)
            return available; 
        }else{
            return 0;
        }
    }  
    
}
