/*
 * Sends messages at five levels to the Android log under one tag. Error-level messages are also
 * kept, each prefixed with a timestamp, in an in-memory buffer. Read returns that buffer as one
 * newline-separated string and clear discards it.
 */
package com.almefen.tools;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 类说明：日志工具类
 * 错误日志同时缓存在内存中，可通过Read()读取
 */
public class LogUtil {
	
    private static final String TAG = "VoiceDemo";

    /**
     * When false, nothing is logged or buffered at any level.
     */
    private static boolean isPrint = true;
    /**
     * Null after clear; the next error message creates it again, so Read returns null only between
     * clear and the next e call.
     */
    private static StringBuilder builder = new StringBuilder();
	private static SimpleDateFormat logSdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

    public static void w(String log){
    	log(log, 'w');
    }
    
    public static void e(String log){
    	log(log, 'e');
    }
    
    public static void d(String log){
    	log(log, 'd');
    }
    
    public static void i(String log){
    	log(log, 'i');
    }
    
    public static void v(String log){
    	log(log, 'v');
    }

	private static void log(String msg, char level){
		if(isPrint){
		if ('i' == level) {  
        	Log.i(TAG, msg);  
        } else if ('e' == level) {
        	Log.e(TAG, msg);  
        	// Only errors reach the buffer; the level and tag arguments are not written into it.
        	writeLogtoFile(level+"", TAG, msg);
        } else if ('w' == level) {
        	Log.w(TAG, msg);  
        } else if ('d' == level){  
        	Log.d(TAG, msg);  
        } else {
        	Log.v(TAG, msg); 
        }
		}
	}

	/**
	 * 将带时间戳的日志追加到内存缓存中
	 * */
	private static void writeLogtoFile(String mylogtype, String tag, String text) {
		Date nowtime = new Date();
		String needWriteFiel = logSdf.format(nowtime);
		String needWriteMessage = "[ " + needWriteFiel + " ]  " + text;
		if (builder == null) {
			builder = new StringBuilder();
		}
		builder.append(needWriteMessage).append("\n"); 
	}

	public static void clear(){
		if(null != builder){
			builder = null;
		}
	}

	public static String Read(){
		return null != builder? builder.toString() : null;
	}
}
