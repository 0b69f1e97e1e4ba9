/*
 * Shows loading.png from the cache directory, when it exists, as a full-screen cropped image,
 * starts the startup tasks, and waits on a background thread for six of them before opening
 * MainActivity and closing itself.
 */
package com.syletro.smarttianyu.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.syletro.smarttianyu.startup.StartupTasks;
import com.syletro.smarttianyu.util.LogUtils;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * Launcher: shows the cached loading picture while the startup fetches run, then opens the
 * home screen once every latched task has counted down.
 */
public class LoadingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView loadingView = new ImageView(this);
        loadingView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A missing file just leaves the view blank; nothing in this method writes the file.
        File loadingPic = new File(getCacheDir() + "/loading.png");
        if (loadingPic.exists()) {
            loadingView.setImageBitmap(BitmapFactory.decodeFile(loadingPic.getPath()));
        }
        setContentView(loadingView);

        // The count must equal the number of tasks given the latch, six; a larger count would
        // block the waiting thread forever. GlobalConfigTask gets no latch, so it is not waited
        // for.
        final CountDownLatch latch = new CountDownLatch(6);
        new StartupTasks.BannerTask(latch).run();
        new StartupTasks.NewsTask(latch).run();
        new StartupTasks.HotProductTask(latch).run();
        new StartupTasks.NewProductTask(latch).run();
        new StartupTasks.DealerTask(latch).run();
        new StartupTasks.UpdateCheckTask(latch).run();
        new StartupTasks.GlobalConfigTask().run();
        new Thread() {
            @Override
            public void run() {
                try {
                    // Waiting happens on its own thread so the UI thread is not blocked.
                    latch.await();
                } catch (InterruptedException e) {
                    // An interrupt only logs, and the home screen still opens.
                    LogUtils.logMessage("启动任务被中断");
                }
                // Starting the activity and finishing are moved back to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                        finish();
                    }
                });
            }
        }.start();
    }
}
