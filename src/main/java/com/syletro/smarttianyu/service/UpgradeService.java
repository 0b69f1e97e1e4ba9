/*
 * Downloads an APK from the URL given in the start intent on a worker thread and writes it under
 * the upgrade directory. Progress goes to an ongoing notification with id 0. The worker never
 * touches views; it posts messages to a Handler created in onCreate, which updates the
 * notification on that thread. On FINISHED the handler cancels the notification, launches the
 * package installer for the saved file and stops the service. On FAILED it shows failure text and
 * stops. The started flag makes later start commands to the same instance no-ops, so only one
 * download runs per instance.
 */
package com.syletro.smarttianyu.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeService extends Service {

    /**
     * Kept so installApk can start the installer from the service itself.
     */
    private Context context = this;

    private static final String downloadDir = AppUtils.getUpgradeDir();
    /**
     * Static default target. onStartCommand swaps in a versioned name only when that path resolves
     * inside downloadDir. Because it is static, a value set by one service instance carries over
     * to later ones in the same process.
     */
    private static String apkPath = downloadDir + "zhty.apk";

    private Notification notification;
    private NotificationManager notificationManager;
    private int progress;

    private DownloadHandler handler;

    private static final int UPDATE_DOWNLOAD_FINISHED = 0x0000;
    private static final int UPDATE_DOWNLOAD_PROGRESS = 0x0001;
    private static final int UPDATE_DOWNLOAD_CANCELED = 0x0002;
    private static final int UPDATE_DOWNLOAD_FAILED = 0x0003;

    private String downloadUrl;
    private String version;

    private Thread downloadThread;

    private boolean started;
    boolean downloadFinished;
    private int lastProgress = 0;
    private InputStream inputStream = null;
    private FileOutputStream outputStream = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        handler = new DownloadHandler(new WeakReference<>(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        LogUtils.logMessage("intent=" + intent.toString() + " ; flags= " + flags + " ;    startId" + startId);
        // A second start while this instance is alive is ignored. A new instance after stopSelf
        // starts with started false again.
        if (started) {
            LogUtils.logMessage("Service已经启动，防止重复下载");
            return START_NOT_STICKY;
        }

        started = true;

        // Without extras, downloadUrl stays null. The worker then throws when building the URL and
        // the FAILED path runs.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            downloadUrl = extras.getString("url");
            version = extras.getString("version");
            // For version "2.1" this gives downloadDir + "zhty_2.1.apk". A version containing path
            // segments that resolve outside downloadDir is rejected, and apkPath keeps its earlier
            // value.
            String versionPath = downloadDir + "zhty_" + version + ".apk";
            if (isInsideDownloadDir(versionPath)) {
                apkPath = versionPath;
            }
            LogUtils.logMessage(downloadUrl);
            LogUtils.logMessage(apkPath);
        }
        progress = 0;
        // The notification is posted before the thread starts, so progress messages always find
        // notification set.
        showDownloadNotification();
        startDownload();

        // NOT_STICKY: if the process is killed, the system does not restart the service to resume
        // the download.
        return START_NOT_STICKY;
    }

    private void startDownload() {
        downloadFinished = false;
        startDownloadThread();
    }

    /**
     * Compares canonical paths, so "..", "." and symlinks are resolved before the prefix test. Any
     * IOException while resolving counts as outside.
     */
    private static boolean isInsideDownloadDir(String path) {
        try {
            String base = new File(downloadDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator keeps sibling names from matching. With base "/d/up", the
            // target "/d/upgrade/x.apk" fails against "/d/up/", while "/d/up/x.apk" passes.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Does nothing if the file is absent. Otherwise it opens the system installer on it.
     */
    private void installApk() {
        File file = new File(apkPath);
        if (file.exists()) {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required because the activity is started from a Service context, not an
            // Activity.
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            context.startActivity(installIntent);
        }
    }

    private void startDownloadThread() {
        downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }

    private void showDownloadNotification() {
        notification = new Notification();
        // Ongoing, so the user cannot swipe the progress notification away while the download
        // runs.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.mipmap.ic_launcher;

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.update_download_notification_layout);
        notification.contentView = contentView;

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingIntent;

        // Id 0 is shared by every later notify and cancel in this class, so each update replaces
        // this notification.
        notificationManager.notify(0, notification);
    }

    /**
     * Static with a weak reference, so queued messages do not keep the service itself reachable.
     * The no-argument Handler binds to the looper of the thread that runs onCreate, so
     * handleMessage runs there rather than on the download thread.
     */
    private static class DownloadHandler extends Handler {
        private WeakReference<UpgradeService> serviceRef;

        public DownloadHandler(WeakReference<UpgradeService> serviceRef) {
            this.serviceRef = serviceRef;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case UPDATE_DOWNLOAD_FINISHED:
                    serviceRef.get().notificationManager.cancel(0);
                    serviceRef.get().installApk();
                    // 下载完毕，停止服务
                    serviceRef.get().stopSelf();
                    break;
                case UPDATE_DOWNLOAD_PROGRESS:
                    int progress = msg.arg1;
                    // Below 100, the text and bar are set on the existing RemoteViews before
                    // reposting. At 100 the notification is reposted unchanged.
                    if (progress < 100) {
                        RemoteViews contentView = serviceRef.get().notification.contentView;
                        contentView.setTextViewText(R.id.progress_text, progress + "%");
                        contentView.setProgressBar(R.id.progress_bar, 100, progress, false);
                    } else {
                        // 100% comes before the last chunk is written. FINISHED installs and stops
                        // the service once it is.
                    }

                    // A fresh content intent is attached on every progress repost.
                    PendingIntent pendingIntent = PendingIntent.getActivity(serviceRef.get().getApplicationContext(), 0, new Intent(),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    serviceRef.get().notification.contentIntent = pendingIntent;

                    serviceRef.get().notificationManager.notify(0, serviceRef.get().notification);

                    break;
                case UPDATE_DOWNLOAD_CANCELED:
                    serviceRef.get().notificationManager.cancel(0);
                    break;
                case UPDATE_DOWNLOAD_FAILED:
                    // Auto-cancel replaces the ongoing flag, so the failure notice can be
                    // dismissed.
                    serviceRef.get().notification.flags = Notification.FLAG_AUTO_CANCEL;
                    // A new RemoteViews from the same layout, with only the name text set,
                    // replaces the progress view.
                    RemoteViews contentView = new RemoteViews(serviceRef.get().getPackageName(), R.layout.update_download_notification_layout);
                    String text = "下载失败";
                    contentView.setTextViewText(R.id.name, text);
                    serviceRef.get().notification.contentView = contentView;
                    serviceRef.get().notificationManager.notify(0, serviceRef.get().notification);

                    serviceRef.get().stopSelf();
                    break;
                default:
                    break;
            }

        }
    }

    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
                conn.connect();
                // Total body size in bytes, used as the denominator for percent progress.
                int length = conn.getContentLength();
                inputStream = conn.getInputStream();

                File file = new File(downloadDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                file = new File(apkPath);

                outputStream = new FileOutputStream(file);
                // Reads in chunks of up to 1024 bytes.
                byte[] buffer = new byte[1024];
                int downloaded = 0;
                int readed = 0;
                while (true) {
                    readed = inputStream.read(buffer);
                    downloaded += readed;
                    // Percent of the total read so far: with a length of 2048, the first full
                    // 1024-byte read gives 50.
                    progress = (int) (((float) downloaded / length) * 100);
                    Message msg = handler.obtainMessage();
                    msg.what = UPDATE_DOWNLOAD_PROGRESS;
                    msg.arg1 = progress;
                    // A message goes out only when the percent rises by at least one point over
                    // the last one sent, so one download posts at most about a hundred progress
                    // updates.
                    if (progress >= lastProgress + 1) {
                        handler.sendMessage(msg);
                        lastProgress = progress;
                    }
                    // Data is written only when the read returned bytes. A non-positive read marks
                    // end of stream: it sends FINISHED, then the flag breaks the loop.
                    if (readed > 0) {
                        outputStream.write(buffer, 0, readed);
                    } else {
                        // FINISHED is queued before the streams below are closed. The handler then
                        // cancels the notification, starts the installer and stops the service.
                        handler.sendEmptyMessage(UPDATE_DOWNLOAD_FINISHED);
                        downloadFinished = true;
                    }
                    if (downloadFinished) {
                        break;
                    }
                }
                outputStream.close();
                inputStream.close();
            } catch (Exception e) {
                Message msg = handler.obtainMessage();
                msg.what = UPDATE_DOWNLOAD_FAILED;
                handler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                // The streams are closed again here whatever happened above. Exceptions while
                // closing are only printed.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    inputStream.close();
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    };
}
