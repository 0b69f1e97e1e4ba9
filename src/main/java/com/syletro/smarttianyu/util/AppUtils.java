/*
 * Static helpers used across the app for permissions, screen metrics, hashing and encoding,
 * connectivity, storage folders, image download and compression, and display text. Several of them
 * reach the platform through SmartTYApplication.getInstance(), so the application object must
 * exist before they run. The storage helpers build on one root: getUpgradeDir and getCrashLogDir
 * append to getAppStorageDir, and each creates its folder on demand. Image compression runs in
 * three steps: a bounds-only decode, a sampled decode, then scaleBitmap before the JPEG is written
 * to DCIM.
 */
package com.syletro.smarttianyu.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.syletro.smarttianyu.SmartTYApplication;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.widget.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.ResponseBody;

public class AppUtils {

    /**
     * None of the shown comparator classes holds any state, so one shared instance of each can
     * serve every sort.
     */
    public static EducationGraduationComparator EDUCATION_COMPARATOR = new EducationGraduationComparator();
    public static CompanySortLetterComparator COMPANY_SORT_COMPARATOR = new CompanySortLetterComparator();
    public static ExperienceOutTimeComparator EXPERIENCE_COMPARATOR = new ExperienceOutTimeComparator();

    private static AppManager holder = AppManager.getInstance();

    /**
     * Whether the permission was requested before, and records that it is requested now. Before
     * its first request shouldShowRequestPermissionRationale is false, as after a lasting denial,
     * so only a permission asked before sends the user to the settings page.
     */
    public static boolean requestedBefore(String permission) {
        // The "permissions" preferences file maps each permission string to whether it has been
        // requested.
        SharedPreferences preferences = SmartTYApplication.getInstance().getSharedPreferences("permissions", Context.MODE_PRIVATE);
        boolean requested = preferences.getBoolean(permission, false);
        // The flag is written before returning, so every later call for the same permission
        // returns true. apply() updates the in-memory value at once and writes to disk later.
        preferences.edit().putBoolean(permission, true).apply();
        return requested;
    }

    /**
     * Zero means the width has not been measured yet. After the first read the value is kept for
     * the life of the process, so later display changes are not picked up.
     */
    private static int cachedScreenWidth = 0;
    private static int cachedScreenHeight = 0;

    public static int getScreenWidth() {
        if (cachedScreenWidth != 0) return cachedScreenWidth;

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) SmartTYApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        cachedScreenWidth = dm.widthPixels;
        return cachedScreenWidth;
    }

    public static int dpToPx(int dp) {
        // applyDimension multiplies dp by the display density, and the int cast truncates. At
        // density 2.75, 10 dp gives 27.5, which is returned as 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, SmartTYApplication.getInstance().getResources().getDisplayMetrics());
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes of value.
     */
    public static String md5(String value) {
        MessageDigest digest = null;
        try {
            // Create MD5 Hash
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(value.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] messageDigest = digest.digest();

        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < messageDigest.length; i++) {
            // Each byte is masked to 0–255 and written as two hex digits. A byte of 0x0a alone
            // gives "a", so a "0" is prepended to make "0a".
            if (Integer.toHexString(0xFF & messageDigest[i]).length() == 1)
                hexString.append("0").append(Integer.toHexString(0xFF & messageDigest[i]));
            else
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
        }

        return hexString.toString().toLowerCase();
    }

    /**
     * Base64.DEFAULT wraps long output into lines and ends it with a newline. trim() removes only
     * leading and trailing whitespace, so inner line breaks stay for longer inputs.
     */
    public static String base64Encode(String content) {
        String s = Base64.encodeToString(content.getBytes(), Base64.DEFAULT).trim();
        String r = "";

        try {
            // Base64 output is plain ASCII, so turning it back into a String as UTF-8 gives the
            // same text.
            r = new String(s.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return r;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) SmartTYApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as unavailable.
        return activeNetworkInfo != null ? activeNetworkInfo.isAvailable() : false;
    }

    public static String truncateTo50(String message) {
        // Messages of 50 or more characters are cut to their first 50 characters; shorter ones are
        // returned as they are.
        if (message.length() >= 50) return message.substring(0, 50);

        return message;
    }

    public static String getUpgradeDir() {
        // mkdirs creates any missing parent folders. Its result is not checked, so the path is
        // returned whether or not creation succeeded.
        String upgradeDir = getAppStorageDir() + "/upgrade/";
        File dir = new File(upgradeDir);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        return upgradeDir;
    }

    public static String getCrashLogDir(){
        // Nested under the storage root, so getAppStorageDir runs first and creates the root if it
        // is missing.
        String dir = getAppStorageDir() + "/log/crash/";
        File crashLog = new File(dir);
        if(!crashLog.isDirectory()){
            crashLog.mkdirs();
        }

        return dir;
    }

    public static String getAppStorageDir() {
        String resultPath = "";

        // Mounted external storage is preferred, with the app cache folder as the fallback. Both
        // paths end in the same folder name, so the subfolder layout is identical either way.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            resultPath = Environment.getExternalStorageDirectory() + "/huitongtianxia";
        } else {
            resultPath = SmartTYApplication.getInstance().getCacheDir() + "/huitongtianxia";
        }

        File dir = new File(resultPath);
        if (!dir.exists()) {
            dir.mkdirs();
            // LogUtils.logMessage has an empty body, so this line records nothing.
            LogUtils.logMessage("创建SD卡目录");
        }

        return resultPath;
    }

    /**
     * Returns at once: the download runs on a new thread. Each body the download emits is saved to
     * the cache folder as loading.png, replacing any earlier file. IO errors are only printed.
     */
    public static void downloadLoadingImage(final String url) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                ApiClient.getInstance().downloadFile(url).subscribe(new ProgressObserver() {
                    @Override
                    public void onNext(Object o) {
                        // Items emitted by the observer are cast to ResponseBody, so an item of
                        // any other type throws ClassCastException here.
                        saveImage((ResponseBody) o);
                    }

                    public void saveImage(ResponseBody responseBody) {
                        try {
                            // bytes() reads the whole body into memory before it is decoded.
                            byte[] bytes = responseBody.bytes();
                            String savepath = SmartTYApplication.getInstance().getCacheDir() + "/loading.png";
                            // Integer division gives whole kilobytes: 2047 bytes logs 1.
                            LogUtils.logMessage("共下载了：" + bytes.length / 1024);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            File appFile = new File(savepath); //该文件可能无
                            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                            int quality = 100;
                            OutputStream stream = null;
                            // The old file is deleted and an empty one is created first, so the
                            // file holds only this download.
                            if (appFile.exists()) {
                                appFile.delete();
                            }
                            appFile.createNewFile();
                            stream = new FileOutputStream(appFile);
                            bitmap.compress(format, quality, stream);
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * 1 maps to "男" and 2 maps to "女". Any other code, including 0, gives an empty string.
     */
    public static String genderLabel(int gender) {
        switch (gender) {
            case 1:
                return "男";
            case 2:
                return "女";
            default:
                return "";
        }
    }

    /**
     * Timeouts and refused connections show a fixed network-error message. Any other throwable
     * shows its own message, which may be null.
     */
    public static void showError(Throwable throwable) {
        if (throwable instanceof SocketTimeoutException || throwable instanceof ConnectException) {
            ToastUtil.showToast("网络连接异常，请检查网络状态");
        } else {
            ToastUtil.showToast(throwable.getMessage());
        }
    }

    /**
     * Returns the path of a new timestamped JPEG in DCIM, or null for a null or empty path. If
     * writing fails, the file is deleted but its path is still returned.
     */
    public static String compressImageToDcim(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) return null;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // loaded, so the returned bitmap is null.
        opts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);
        opts.inJustDecodeBounds = false;
        //获取图片大小
        int picwidth = opts.outWidth;
        int picheight = opts.outHeight;
        //约定一个标准
        float maxsize = 800f;
        //计算缩放的比例
        //inSampleSize的作用就是可以把图片的长短缩小inSampleSize倍数
        opts.inSampleSize = 1;
        // The sample size is the longer side divided by 800, truncated. A 3000x2000 image gives
        // 3000/800 = 3.75, so 3, and the decoder may round this down to a power of two. A square
        // image matches neither branch and keeps 1.
        if (picwidth > picheight && picwidth > maxsize) {
            opts.inSampleSize = (int) (opts.outWidth / maxsize);
        } else if (picwidth < picheight && picheight > maxsize) {
            opts.inSampleSize = (int) (opts.outHeight / maxsize);
        }
        opts.inSampleSize = opts.inSampleSize > 0 ? opts.inSampleSize : 1;
        //重新构造图片
        bitmap = BitmapFactory.decodeFile(imagePath, opts);
        // scaleBitmap then shrinks the decoded image so that neither side exceeds about 253 px.
        bitmap = scaleBitmap(bitmap);
        //获取当前系统的时间，通过SimpleDateFormat转换为字符串用于图片的重命名
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        // The name has millisecond precision, so saves made at different moments get separate
        // files.
        String saveName = dateFormat.format(new Date());
        //重命名
        String saveFileName = saveName + ".jpg";
        //获取系统的SD卡路径
        String storePath = Environment.getExternalStorageDirectory() + "/DCIM";
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            // mkdir creates only the last folder, so it needs the external storage root to exist
            // already.
            appDir.mkdir();
        }
        //创建文件
        File file2 = new File(storePath, saveFileName);
        // try-with-resources closes the stream again after the explicit close() calls; a second
        // close on a FileOutputStream has no effect.
        try (FileOutputStream out = new FileOutputStream(file2)) {
            //完成写入
            if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                out.flush();
                out.close();
                //回收资源
                bitmap.recycle();
            } else {
                // No file is left at the returned path, so the caller's upload fails instead of
                // sending an empty image.
                out.close();
                file2.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            file2.delete();
        }
        // length() is 0 for a deleted file, so a failed save logs 0.
        LogUtils.logMessage("压缩后的图片大小:" + file2.length() / 1024);
        return file2.getPath();
    }

    /**
     * Applies only when a side exceeds sqrt(64000), about 253 px. A null bitmap (the file could
     * not be decoded) is returned as it is.
     */
    private static Bitmap scaleBitmap(Bitmap bm) {
        double thresh = 64000;
        thresh = Math.sqrt(thresh);
        if (bm != null && (bm.getWidth() > thresh || bm.getHeight() > thresh)) {
            Matrix m = new Matrix();
            double scaleX = thresh / bm.getWidth();
            double scaleY = thresh / bm.getHeight();
            // The smaller of the two ratios keeps the aspect ratio while fitting both sides. For
            // 1500x1000, min(252.98/1500, 252.98/1000) ≈ 0.1687, which gives about 253x169.
            double scale = Math.min(scaleX, scaleY);
            m.postScale((float) scale, (float) scale);
            // With filtering on, createBitmap returns a new, smoothly scaled bitmap.
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                    bm.getHeight(), m, true);
        }
        return bm;
    }

    public static String getAgeYears(String strDate) {
        if (TextUtils.isEmpty(strDate)) {
            return "不详";
        }

        String agex = "";
        // parse reads from the start of the text and may ignore anything after the date, such as a
        // time. A birth date in the future gives a negative or zero day count, and truncation then
        // shows "0".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(strDate);
            // Counts elapsed whole days plus one, then divides by 365. For example, 7300 days
            // gives 7301/365 ≈ 20.003, shown as "20"; the fraction is dropped, not rounded.
            // Unparsable input gives "不详".
            long ageTime = (new Date().getTime() - date.getTime()) / (24 * 60 * 60 * 1000) + 1;
            agex = String.valueOf(ageTime / 365);
        } catch (ParseException e) {
            e.printStackTrace();
            agex = "不详";
        }

        return agex;
    }

    /**
     * distance is in metres and always shown with one decimal. 850 gives "距我:850.0米". 2345 gives
     * "距我:2.3千米". Exactly 1000 gives "1.0千米".
     */
    public static String formatDistance(double distance) {
        DecimalFormat df = new DecimalFormat("######0.0");
        StringBuffer sb = new StringBuffer();
        sb.append("距我:");
        if (distance < 1000) {
            sb.append(df.format(distance)).append("米");
        } else {
            sb.append(df.format(distance / 1000)).append("千米");
        }
        return sb.toString();
    }

    private static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Keeps only the date part of a "yyyy-MM-dd HH:mm:ss" string. If parsing fails, date keeps its
     * starting value of now, so today's date is returned.
     */
    public static String toDateString(String strDate){
        Date date = new Date();
        try {
            date = DATE_TIME_FORMAT.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return DATE_FORMAT.format(date);
    }
}
