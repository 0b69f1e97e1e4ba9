/*
 * Installs itself as the process-wide handler for uncaught exceptions. On a crash it gathers the
 * Build fields and the app's version into a map, writes them with the stack trace to a timestamped
 * log file, then kills the process. init must be called with a Context before any crash, because
 * collectInfo reads the package manager from it. A static flag makes a crash that arrives while
 * one is being handled skip all of this.
 */
package com.syletro.smarttianyu.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 捕获异常
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {//捕获同一进程的异常
    /**
     * Set only by init; collectInfo uses it to look up the package version.
     */
    private Context context;
    /**
     * collectInfo clears and refills this map on each call, then saveLog reads it back as
     * key=value lines.
     */
    private HashMap<String, String> deviceInfo = new HashMap<>();//存放设备信息
    /**
     * Static and volatile so every thread sees that a crash is already being handled.
     */
    private static volatile boolean crashing = false;

    private static class InstanceHolder {//特定的单例模式
        private static CrashHandler instance = new CrashHandler();
    }

    public static CrashHandler getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context context) {
        this.context = context;
        Thread.setDefaultUncaughtExceptionHandler(this);//设置为默认的异常处理器
    }

    //当uncaughtException()发生时会转入该重写的方法
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // A thread that arrives after crashing is set returns at once, without logging or killing
        // the process.
        if (!crashing) {//如果当前没处于crash状态
            crashing = true;
            if (!handleException(e)) {
                Thread.getDefaultUncaughtExceptionHandler()
                        .uncaughtException(t, e);
            }
            // Kills the process whether or not the log file was written.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * Returns false only for a null throwable; a failed file write is logged but still counts as
     * handled.
     */
    private boolean handleException(Throwable e) {
        if (e == null) {
            return false;
        }
        collectInfo();
        saveLog(e);
        return true;
    }

    //保存日志至文件，失败时返回null
    private String saveLog(Throwable e) {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
        }
        String fileName = null;
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        e.printStackTrace(pw);
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        sb.append(writer.toString());
        try {
            // Names the file by the local time to the second, in the form
            // crash-yyyy-MM-dd-HH-mm-ss.log. The stream below truncates any existing file with
            // that name.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            fileName = "crash-" + simpleDateFormat.format(new Date()) + ".log";
            String path = AppUtils.getCrashLogDir();
            // The directory string is joined directly to the name, so it must end with a path
            // separator.
            File file = new File(path + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(sb.toString().getBytes());
            fos.close();
        } catch (Exception ep) {
            LogUtils.logMessage("an error occured while writing file..." + ep);
            fileName = null;
        }
        return fileName;
    }
    //使用反射来搜集设备信息
    private void collectInfo() {
        deviceInfo.clear();
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // Build's static fields are read with a null receiver. A field whose value is null
                // throws on toString, and the catch skips it.
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                LogUtils.logMessage("an error occured when collect crash info" + e.toString());
            }
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                // A missing versionName is stored as the text null.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = "" + pi.versionCode;
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logMessage("an error occured when collect package info" + e.toString());
        }
    }
}
