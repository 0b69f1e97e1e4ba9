/*
 * Settings screen that routes taps to feedback, about, app-market rating, update check and logout.
 * An update check posts the username (or "guest"), the platform and the installed version name. A
 * reply carrying a "response" object is stored as UserSession.updateInfo and offered in a dialog.
 * The upgrade path later reads the link and version from that shared field, so a successful
 * checkUpdate must come before startUpgrade. On Android M and later the upgrade first needs
 * READ_EXTERNAL_STORAGE, requested with code 102 and finished in onRequestPermissionsResult.
 * Logout ends the session, hides the logout row and wipes locally stored favourites and profile
 * data on a background thread.
 */
package com.syletro.smarttianyu.activity.ugc;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.BaseActivity;
import com.syletro.smarttianyu.database.ArticleDao;
import com.syletro.smarttianyu.database.EquipmentDao;
import com.syletro.smarttianyu.database.SaleRentEquipmentDao;
import com.syletro.smarttianyu.database.NewsDao;
import com.syletro.smarttianyu.database.ProductDao;
import com.syletro.smarttianyu.database.ProjectBiddingDao;
import com.syletro.smarttianyu.database.RecruitmentDao;
import com.syletro.smarttianyu.database.RecruitmentListDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.UpdateInfo;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.service.UpgradeService;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.CommonAlertDialog;
import com.syletro.smarttianyu.widget.CommonProgressDialog;
import com.syletro.smarttianyu.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SettingsActivity extends BaseActivity implements View.OnClickListener{

    /**
     * One builder field shared by the logout, update and permission dialogs; each show replaces
     * the previous builder.
     */
    private CommonAlertDialog.Builder dialog;
    /**
     * Filled once in initViews and sent as clientVersion. It is an empty string when the package
     * lookup fails.
     */
    private String currentVersion;

    /*检查更新*/
    private CommonProgressDialog updateProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initViews();
    }

    private void initViews(){
        TextView topbarTitle = (TextView)findViewById(R.id.topbar_title);
        topbarTitle.setText("设置");
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        findViewById(R.id.about).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.comment).setOnClickListener(this);
        findViewById(R.id.check_update).setOnClickListener(this);

        currentVersion = getVersionName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluated on every resume, so the row appears after a login made elsewhere and stays
        // hidden while no username is stored.
        findViewById(R.id.logout).setVisibility(TextUtils.isEmpty(UserSession.getInstance().getUsername()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.topbar_left_back_panel:
            case R.id.topbar_left_back:
                finish();
                break;
            case R.id.check_update:
                checkUpdate();
                break;
            case R.id.feedback:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.comment:
                try {
                    // The market URI needs an installed app store. When none resolves,
                    // startActivity throws ActivityNotFoundException and a toast is shown instead.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                   ToastUtil.showToast(this, "您手机上尚未安装匹配的应用市场");
                }
                break;
            case R.id.about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.logout:
                showLogoutDialog();
                break;
            // Reached from the logout confirmation, because showLogoutDialog registers this
            // activity as the positive-button listener and the click is matched by that button's
            // id.
            case R.id.positiveButton:
                UserSession.getInstance().logout();
                findViewById(R.id.logout).setVisibility(View.GONE);
                // clearUserData runs on another thread, so the row is hidden before the local data
                // is actually gone.
                clearUserData();
                break;
        }
    }

    public void showLogoutDialog(){
        dialog = new CommonAlertDialog.Builder(this);
        dialog.setMessage("亲，确定要退出吗")
                .setCancelable(true)
                .setPositiveButton("确定", this)
                .setNegativeButton("取消", null);
        dialog.show(getSupportFragmentManager(), "logouttips");
    }

    /**
     * Returns an empty string rather than null when the lookup throws.
     */
    private String getVersionName() {
        String versionName = "";
        try {
            PackageInfo pi= getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private void checkUpdate(){
        updateProgressDialog = new CommonProgressDialog();
        updateProgressDialog.setCancelable(false);
        updateProgressDialog.show(getFragmentManager(), null);

        Map<String, String> args = new HashMap<>();
        String username = UserSession.getInstance().getUsername();
        // Users with no stored username are reported as "guest".
        args.put("username", TextUtils.isEmpty(username)? "guest":username);
        args.put("platform", "Android");
        args.put("clientVersion", currentVersion);

        ApiClient.getInstance().postJson("checkUpdate", args).subscribe(new ProgressObserver(updateProgressDialog){
            @Override
            public void onNext(Object o) {
                onResponse((String)o);
            }

            public void onResponse(String response){
                if(SettingsActivity.this.updateProgressDialog != null){
                    SettingsActivity.this.updateProgressDialog.dismiss();
                }
                LogUtils.logMessage(response);
                try {
                    int code = ResponseParser.getMsgCode(response);
                    if(code == 0){
                        JSONObject obj = new JSONObject(response);
                        // With code 0, a missing "response" object means there is no newer
                        // version. Its presence is taken as an available update, with no local
                        // version comparison.
                        if(obj.has("response")){
                            JSONObject data = obj.getJSONObject("response");
                            // optString gives an empty string for missing keys, so a partial reply
                            // still builds an UpdateInfo.
                            String serverVersion = data.optString("serverVersion");
                            boolean forceUpdate = data.optBoolean("forceUpdate");
                            String downloadUrl = data.optString("downloadUrl");
                            String content = data.optString("content");

                            UpdateInfo info = new UpdateInfo(serverVersion, downloadUrl, forceUpdate, content);
                            // Stored in the session so that startUpgrade and startUpgradeService
                            // can read the link and version, even after a permission round trip.
                            UserSession.getInstance().updateInfo = info;

                            showUpdateDialog(serverVersion, content);
                        }else{
                            ToastUtil.showToast("目前版本已经是最新版本");
                        }
                    }else{
                        ToastUtil.showToast(ResponseParser.getMsg(response));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }
        });
    }

    private void showUpdateDialog(String newVersion, String content) {
        dialog = new CommonAlertDialog.Builder(this);
        dialog.setMessage("发现新版本" + newVersion + "\n" + content)
                .setCancelable(true)
                .setPositiveButton("立即升级", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.logMessage("点击升级");
                        startUpgrade();
                    }
                })
                .setNegativeButton("稍后再说", null);
        dialog.show(getSupportFragmentManager(), "updatetips");
    }

    /**
     * Three branches: below API 9 the link opens through ACTION_VIEW, from API 9 to 22 the service
     * starts directly, and from M on the storage permission is checked first.
     */
    private void startUpgrade(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            //判断是否大于等于android6.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                LogUtils.logMessage("手机系统版大于等于AndroidM 先申请权限");
                List<String> permissions = new ArrayList<>();
                // The list only ever holds this one permission, so an empty list means it is
                // already granted.
                if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)  != PackageManager.PERMISSION_GRANTED){
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if(permissions.size() == 0){ //权限都已授予
                    startUpgradeService();
                    return;
                }

                // This call returns false both before the first request and after a denial with
                // "don't ask again". AppUtils.requestedBefore separates the two cases. The system
                // prompt appears on first use or after an ordinary denial; otherwise the user is
                // sent to the app's details settings to enable the permission by hand.
                boolean shouldShowRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                if(shouldShowRationale || !AppUtils.requestedBefore(Manifest.permission.READ_EXTERNAL_STORAGE)){// 如果返回true
                    //申请权限
                    String [] str = new String[permissions.size()];
                    permissions.toArray(str);
                    // Request code 102 is what onRequestPermissionsResult matches to handle the
                    // reply.
                    requestPermissions(str, 102);
                }else{
                    //去提示用户开启
                    dialog = new CommonAlertDialog.Builder(this);
                    String tips = "亲，下载升级文件需要访问SD卡权限，请在设置中允许\"" + getResources().getString(R.string.app_name) + "\"访问SD卡";
                    dialog.setMessage(tips)
                            .setCancelable(true)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Uri packageURI = Uri.parse("package:" + getPackageName());
                                    //启动设置
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("取消", null);
                    dialog.show(getSupportFragmentManager(), "permissiontips");
                }
            }else {
                startUpgradeService();
            }
        }else{
            // Reads updateInfo, which checkUpdate set before showing the dialog that offered the
            // upgrade.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UserSession.getInstance().updateInfo.getLink())));
        }
    }

    /**
     * Hands the stored link and version to UpgradeService as the "url" and "version" extras.
     */
    private void startUpgradeService(){
        Intent intent = new Intent(SettingsActivity.this, UpgradeService.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", UserSession.getInstance().updateInfo.getLink());
        bundle.putString("version", UserSession.getInstance().updateInfo.getVersion());
        intent.putExtras(bundle);
        startService(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if(requestCode == 102){
            // Empty arrays arrive when the request is interrupted, and they are treated like a
            // denial.
            if(permissions == null || permissions.length == 0 || grantResults==null || grantResults.length == 0){
                ToastUtil.showToast(this, "下载升级文件需要访问SD卡权限");
                return;
            }

            for (int i = 0; i < permissions.length; i++) {
                LogUtils.logMessage("授权结果:"+permissions[i]+grantResults[i]);
            }

            // Starts the service only when the storage permission is reported as granted; a denial
            // shows a toast and returns at once.
            for (int i = 0; i < permissions.length; i++) {

                if(Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])){
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                        ToastUtil.showToast(this, "下载升级文件需要访问SD卡权限");
                        return;
                    }
                    startUpgradeService();
                }
            }
        }
    }

    /**
     * Runs on a new thread so the database work stays off the main thread, and nothing waits for
     * it. Six DAOs clear their favourites and two delete all their rows. Then the session's
     * company info is reset to an empty JSON object and its education and experience to empty JSON
     * arrays.
     */
    private void clearUserData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArticleDao.getInstance().clearFavourites();
                SaleRentEquipmentDao.getInstance().clearAllFavourites();
                NewsDao.getInstance().clearFavourites();
                ProductDao.getInstance().clearFavourites();
                ProjectBiddingDao.getInstance().clearFavourites();
                RecruitmentListDao.getInstance().clearFavourites();

                EquipmentDao.getInstance().deleteAll();
                RecruitmentDao.getInstance().deleteAll();

                UserSession.getInstance().setCompanyInfo("{}");
                UserSession.getInstance().setEducation("[]");
                UserSession.getInstance().setExperience("[]");
            }
        }).start();
    }


}
