package com.syletro.smarttianyu.util;

// Logging is disabled; both methods are no-ops.
public class LogUtils {

    /**
     * Callers still build their message strings, but nothing is output.
     */
    public static void logMessage(String message){
    }

    public static void logMessageWithTag(String message, String tag){
    }
}
