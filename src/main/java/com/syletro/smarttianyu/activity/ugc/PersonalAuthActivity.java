/*
 * Runs a personal identity-verification screen where the user enters a name and ID number, picks
 * photos of the ID card's front and back, and, if no phone is on record, verifies a phone number
 * with an SMS code. onCreate builds the views and then asks the server for any earlier submission;
 * fillAuthInfo shows one that has an ID number and locks the form if it has passed. Tapping a
 * photo stores the side in selectingSide, checks the storage permission and opens a single-image
 * picker, whose result onActivityResult routes to that side's path and preview. submitAuth
 * validates the form, compresses both photos and uploads everything in one multipart request. A
 * successful code request starts CountdownHandler, which shares countdownSeconds and
 * verifyCodeButton with the activity.
 */
package com.syletro.smarttianyu.activity.ugc;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.BaseActivity;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.CommonAlertDialog;
import com.syletro.smarttianyu.widget.CommonProgressDialog;
import com.syletro.smarttianyu.widget.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalAuthActivity extends BaseActivity implements View.OnClickListener {

    // Counts down the resend button once per second
    private class CountdownHandler extends Handler{
        private WeakReference<? extends Context>contextRef;

        public CountdownHandler(Looper looper, WeakReference<? extends Context> contextRef) {
            super(looper);
            this.contextRef = contextRef;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled. Starting from 60, the message at 0 s shows 60 and the one
            // at 59 s shows 1 and drops the count to 0. The message at 60 s takes the else branch
            // and re-enables the button.
            switch (msg.what) {
                case 1:
                    if (countdownSeconds >= 1) {
                        verifyCodeButton.setText("重新发送(" + countdownSeconds + ")");
                        verifyCodeButton.setTextColor(Color.parseColor("#ABABAB"));
                        verifyCodeButton.setEnabled(false);
                        countdownSeconds--;
                        // Each message schedules the next one, so the chain runs until the count
                        // reaches zero or onDestroy removes pending messages.
                        sendEmptyMessageDelayed(1, 1000);
                    } else {
                        verifyCodeButton.setText("获取验证码");
                        verifyCodeButton.setTextColor(Color.parseColor("#231814"));
                        verifyCodeButton.setEnabled(true);
                        // Resets the count so the next successful send starts again from 60.
                        countdownSeconds = 60;
                    }
                    break;
            }
        }
    }


    /**
     * Replaced with a new non-cancelable dialog by each of the three server calls and handed to
     * that call's ProgressObserver. Each result handler dismisses whatever dialog the field holds
     * at that moment.
     */
    private CommonProgressDialog progressDialog;

    private EditText nameEdit;
    private EditText idCardEdit;
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private ImageView frontImageView;
    private ImageView backImageView;
    private TextView infoText;

    /**
     * Local paths of the images picked for each side. They are set only by onActivityResult, and
     * submitAuth refuses to send while either one is empty.
     */
    private String frontImagePath;
    private String backImagePath;

    /**
     * Paths of the compressed copies made at submit time. They are kept in fields so the success
     * handler can delete those copies.
     */
    private String frontUploadPath;
    private String backUploadPath;
    /**
     * 1 means front and 2 means back. It is set before the picker opens and read when the result
     * returns; any value other than 1 is treated as the back.
     */
    private int selectingSide;

    private View phonePanel;

    private CountdownHandler countdownHandler;
    /**
     * Seconds left before the code can be resent. Only handleMessage reads and changes it.
     */
    private int countdownSeconds = 60;
    private TextView verifyCodeButton;

    private View uploadPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_personal);

        // onCreate runs on the main thread, so this looper is the main one and handleMessage may
        // touch views.
        countdownHandler = new CountdownHandler(Looper.myLooper(), new WeakReference<>(this));

        initViews();
        // Runs after initViews because the response handler writes into the views that initViews
        // looks up.
        loadAuthInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the resend countdown, which would otherwise keep this screen alive.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    private void initViews() {
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        ((TextView) findViewById(R.id.topbar_title)).setText("个人认证");

        findViewById(R.id.btn_auth).setOnClickListener(this);
        infoText = (TextView) findViewById(R.id.info_text);
        verifyCodeButton = (TextView) findViewById(R.id.get_verifycode);
        verifyCodeButton.setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.edit_contract);
        idCardEdit = (EditText) findViewById(R.id.edit_idcard);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        verifyCodeEdit = (EditText) findViewById(R.id.edit_verify_code);
        frontImageView = (ImageView) findViewById(R.id.idcard_front);
        frontImageView.setOnClickListener(this);
        backImageView = (ImageView) findViewById(R.id.idcard_back);
        backImageView.setOnClickListener(this);
        phonePanel = findViewById(R.id.phone_panel);
        // With a phone already on the session user, the phone panel stays hidden, so submitAuth
        // neither requires nor sends tel and validateCode.
        if (!TextUtils.isEmpty(UserSession.getInstance().user.getPhone())) {
            phonePanel.setVisibility(View.GONE);
        }
        // Hidden later only when the server reports the submission as passed.
        uploadPanel = findViewById(R.id.upload_btn_panel);
    }

    /**
     * loadAuthInfo calls this only when the server's idCard is non-empty. A passed result hides
     * the upload panel, shows the passed message and locks the inputs. An unpassed one shows
     * infoText and hides the phone panel, so a resubmission needs no phone or code.
     */
    private void fillAuthInfo(String authName,
                              String authIdCard,
                              String frontImageUrl,
                              String backImageUrl,
                              boolean passed) {
        nameEdit.setText(authName);
        // Places the cursor after the filled-in name.
        nameEdit.setSelection(nameEdit.getText().length());
        idCardEdit.setText(authIdCard);
        // These load the server's image URLs into the previews only; frontImagePath and
        // backImagePath stay empty, so a resubmission still needs both photos picked again.
        ImageLoader.getInstance().displayImage(frontImageUrl, frontImageView);
        ImageLoader.getInstance().displayImage(backImageUrl, backImageView);
        if (passed){
            uploadPanel.setVisibility(View.GONE);
            infoText.setText("已通过认证");
            infoText.setVisibility(View.VISIBLE);
            setInputEnabled(false);
        }else if (!TextUtils.isEmpty(authIdCard)){
            infoText.setVisibility(View.VISIBLE);
            phonePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Covers only the name, the ID number and the two photo taps; the upload panel is hidden on
     * its own in fillAuthInfo.
     */
    private void setInputEnabled(boolean enabled) {
        nameEdit.setEnabled(enabled);
        idCardEdit.setEnabled(enabled);
        frontImageView.setClickable(enabled);
        backImageView.setClickable(enabled);
    }

    @Override
    public void onClick(View v) {
        // Both back-arrow views close the screen.
        switch (v.getId()) {
            case R.id.get_verifycode:
                sendVerifyCode();
                break;
            case R.id.idcard_front:
                pickImageForSide(1);
                break;
            case R.id.idcard_back:
                pickImageForSide(2);
                break;
            case R.id.btn_auth:
                submitAuth();
                break;
            case R.id.topbar_left_back_panel:
            case R.id.topbar_left_back:
                finish();
                break;
        }
    }

    /**
     * Last list returned by the picker, shared by both sides. It is passed back as the default
     * selection, so the picker opens with that image already marked.
     */
    private ArrayList<String> selectedImages;

    /**
     * Opens the picker for exactly one image with a camera option. Request code 11 is the one
     * onActivityResult checks.
     */
    private void launchImagePicker() {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
        if (selectedImages != null && selectedImages.size() > 0) {
            intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, selectedImages);
        }
        startActivityForResult(intent, 11);
    }

    private CommonAlertDialog.Builder permissionDialog;

    /**
     * Handles only request 102, which pickImageForSide issues. After logging every result, a
     * granted storage read opens the picker and a denied one shows a toast and stops. Empty result
     * arrays, as when the request is interrupted, also get the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.logMessageWithTag("p", "MinePage收到权限通知:" + requestCode);
        if (requestCode == 102) {
            if (permissions != null && permissions.length != 0 && grantResults != null && grantResults.length != 0) {
                for (int i = 0; i < permissions.length; i++) {
                    LogUtils.logMessage("授权结果:" + permissions[i] + grantResults[i]);
                }
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            ToastUtil.showToast("上传头像需要访问SD卡权限");
                            return;
                        } else {
                            launchImagePicker();
                        }
                    }
                }
            } else {
                ToastUtil.showToast("上传头像需要访问SD卡权限");
            }
        }
    }

    /**
     * The side is stored first because both the direct path and the permission-callback path end
     * in the picker, whose result reads it.
     */
    private void pickImageForSide(int side) {
        selectingSide = side;

        // Below Android M, permissions are granted at install, so the picker opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogUtils.logMessage("手机系统版大于等于AndroidM 先申请权限");
            ArrayList<String> toApplyList = new ArrayList<String>();
            // Storage read is the only permission checked, so the list holds at most one entry.
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                toApplyList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (toApplyList.size() == 0) {
                launchImagePicker();
            } else {
                // When no rationale is to be shown for a permission asked before, the user is sent
                // to the app's system settings page instead of being asked through requestPermissions.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                        && AppUtils.requestedBefore(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    permissionDialog = new CommonAlertDialog.Builder(this);
                    String appName = getResources().getString(R.string.app_name);
                    permissionDialog.
                            setMessage("亲，上传头像需要访问SD卡权限，请在设置中允许\"" + appName + "\"访问SD卡")
                            .setCancelable(true)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The package: URI makes the settings intent open this app's
                                    // own details page.
                                    Uri packageURI = Uri.parse("package:" + getPackageName());
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    startActivity(intent);
                                }
                            }).setNegativeButton("取消", null);
                    permissionDialog.show(getSupportFragmentManager(), "permissiontips");
                } else {
                    // Code 102 is the value onRequestPermissionsResult matches.
                    requestPermissions(toApplyList.toArray(new String[toApplyList.size()]), 102);
                }
            }
        } else {
            launchImagePicker();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 11 && resultCode == RESULT_OK) {
            selectedImages = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            StringBuilder sb = new StringBuilder();
            // The paths are joined with no separator. The picker is limited to one image, so the
            // string is normally that single path.
            for (String path : selectedImages) {
                sb.append(path);
            }
            String imagePath = sb.toString();
            LogUtils.logMessageWithTag("image", imagePath);

            // Stores the path for the side chosen before the picker opened and shows a scaled
            // preview.
            if (selectingSide == 1) {
                frontImagePath = imagePath;
                Bitmap bitmap = loadScaledBitmap(frontImagePath);
                frontImageView.setImageBitmap(bitmap);
            } else {
                backImagePath = imagePath;
                Bitmap bitmap = loadScaledBitmap(backImagePath);
                backImageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Posts the username to getConfirmPersonalUserInfoResult behind a non-cancelable dialog.
     */
    private void loadAuthInfo() {
        progressDialog = new CommonProgressDialog();
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(), null);

        Map<String, Object> params = new HashMap<>();
        params.put("username", UserSession.getInstance().user.getUsername());
        ApiClient.getInstance().postJson("getConfirmPersonalUserInfoResult", params)
                .subscribe(new ProgressObserver(progressDialog) {
                    @Override
                    public void onNext(Object o) {
                        handleAuthInfo((String) o);
                    }

                    public void handleAuthInfo(String response) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        LogUtils.logMessage(response);
                        try {
                            int msgCode = ResponseParser.getMsgCode(response);
                            // A message code of 0 means success. Any other code shows the server's
                            // message, and a JSONException from parsing shows a parse-error toast.
                            if (msgCode == 0) {
                                JSONObject infoJson = new JSONObject(response);
                                JSONObject infoResponseJson = infoJson.getJSONObject("response");
                                // optString returns an empty string for a missing key, so a
                                // response without idCard skips fillAuthInfo. optBoolean treats a
                                // missing passed as false.
                                String authName = infoResponseJson.optString("name");
                                String authIdCard = infoResponseJson.optString("idCard");
                                String frontImage = infoResponseJson.optString("frontImg");
                                String backImage = infoResponseJson.optString("backImg");
                                boolean passed = infoResponseJson.optBoolean("passed",false);
                                if (!TextUtils.isEmpty(authIdCard)) {
                                    fillAuthInfo(authName, authIdCard, frontImage, backImage, passed);
                                }
                            } else {
                                String msg = ResponseParser.getMsg(response);
                                ToastUtil.showToast(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast("数据解析异常");
                        }
                    }
                });
    }

    /**
     * Checks run in this order: name, ID presence, ID format, phone and code when the phone panel
     * is shown, then the front photo and the back photo. The first failure shows a toast and
     * returns before any dialog or request.
     */
    private void submitAuth() {
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast("请输入姓名");
            return;
        }

        String idcard = idCardEdit.getText().toString();
        if (TextUtils.isEmpty(idcard)) {
            ToastUtil.showToast("请输入身份证");
            return;
        }

        // Two forms. The 18-character form is a 6-digit region not starting with 0, a 4-digit year
        // not starting with 0, a month, a day, 3 more digits and a check character (a digit or X).
        // The 15-digit form is 8 digits, a month, a day and 3 more digits.
        boolean isIDNumber = Pattern.matches("^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}[\\dXx]$", idcard);
        // For example, 11010519900101123X matches the 18-character form: 110105, 1990, 01, 01,
        // 123, X. 110105900101123 matches the 15-digit form: 11010590, 01, 01, 123. A month of 13
        // fails both.
        boolean isShortIDNumber = Pattern.matches("^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$", idcard);
        if (!isIDNumber && !isShortIDNumber) {
            ToastUtil.showToast("请输入正确的身份证号");
            return;
        }

        String phone = phoneEdit.getText().toString();
        String verifyCode = verifyCodeEdit.getText().toString();

        // Phone and code are required only while phonePanel is shown: initViews hides it when the
        // session user has a phone, and fillAuthInfo when an earlier submission exists. The same
        // condition adds tel and validateCode below.
        if (phonePanel.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showToast("请输入手机号");
                return;
            }
            if (TextUtils.isEmpty(verifyCode)) {
                ToastUtil.showToast("请输入验证码");
                return;
            }
        }

        if (TextUtils.isEmpty(frontImagePath)) {
            ToastUtil.showToast("请选择身份证正面照片");
            return;
        }

        if (TextUtils.isEmpty(backImagePath)) {
            ToastUtil.showToast("请选择身份证背面照片");
            return;
        }

        // The dialog appears only after every check has passed.
        progressDialog = new CommonProgressDialog();
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(), null);

        Map<String, Object> params = new HashMap<>();
        // The method name travels as an ordinary field of the multipart body.
        params.put("method", "confirmPersonalUserInfo");
        params.put("username", UserSession.getInstance().user.getUsername());
        params.put("name", name);
        params.put("idCard", idcard);
        // Same visibility test as the validation above, so tel and validateCode are sent exactly
        // when they were required.
        if (phonePanel.getVisibility() == View.VISIBLE) {
            params.put("tel", phone);
            params.put("validateCode", verifyCode);
        }

        // Compressed copies are made from the picked originals; the File objects, not path
        // strings, go into the upload map.
        frontUploadPath = AppUtils.compressImageToDcim(frontImagePath);
        backUploadPath = AppUtils.compressImageToDcim(backImagePath);

        params.put("frontImg", new File(frontUploadPath));
        params.put("backImg", new File(backUploadPath));

        ApiClient.getInstance().uploadMultipart(params).subscribe(new ProgressObserver(progressDialog) {
            @Override
            public void onNext(Object o) {
                handleSubmitResult((String) o);
            }

            public void handleSubmitResult(String response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                LogUtils.logMessage(response);
                try {
                    int msgCode = ResponseParser.getMsgCode(response);
                    // On success only infoText is shown; the inputs stay enabled and the form
                    // keeps its values.
                    if (msgCode == 0) {
                        ToastUtil.showToast("个人认证信息提交完毕，等外审核");
                        infoText.setVisibility(View.VISIBLE);
                        // Only the compressed copies are deleted, and only after success; the
                        // user's picked originals are left in place.
                        new File(frontUploadPath).delete();
                        new File(backUploadPath).delete();
                    } else {
                        String msg = ResponseParser.getMsg(response);
                        ToastUtil.showToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }

            }
        });
    }

    /**
     * Validates the number, then posts tel with usage "register" to validateCode. A successful
     * reply starts the countdown.
     */
    private void sendVerifyCode() {
        String phoneNumber = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.showToast("请输入手机号");
            return;
        }
        // Exactly 11 digits, starting with 1 and then a digit from 3 to 9.
        boolean right = Pattern.matches("^1(3|4|5|6|7|8|9)\\d{9}$", phoneNumber);
        // For example, 13812345678 passes, while 12812345678 fails on its second digit.
        if (!right) {
            Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("tel", phoneNumber);
        params.put("usage", "register");

        progressDialog = new CommonProgressDialog();
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(), null);
        ApiClient.getInstance().postJson("validateCode", params).subscribe(new ProgressObserver(progressDialog) {
            @Override
            public void onNext(Object o) {
                handleVerifyCodeResult((String) o);
            }

            public void handleVerifyCodeResult(String response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                LogUtils.logMessage(response);
                try {
                    int msgCode = ResponseParser.getMsgCode(response);
                    if (msgCode == 0) {
                        ToastUtil.showToast("验证码已发送");
                        // The first message is handled at once, so the button shows 60 and is
                        // disabled with no one-second gap.
                        countdownHandler.sendEmptyMessage(1);
                    } else {
                        String msg = ResponseParser.getMsg(response);
                        ToastUtil.showToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }

            }
        });
    }

    /**
     * Returns a preview-sized bitmap. If the file no longer exists, it shows a toast, closes the
     * screen and returns null.
     */
    private Bitmap loadScaledBitmap(String path) {
        File file = new File(path);
        //图片被删除了
        if (!file.exists()) {
            ToastUtil.showToast(PersonalAuthActivity.this, "图片已被损坏，请重新选择");
            finish();
            return null;
        }

        Bitmap bmp = null;
        //处理照片
        BitmapFactory.Options options = new BitmapFactory.Options();
        // length / 1024 is whole kilobytes, so the branch needs at least 1025 KB (1,049,600
        // bytes). A 2,000,000-byte file gives 1953 and takes it; a file of exactly 1,048,576 bytes
        // gives 1024 and is decoded at full size.
        long length = file.length();
        if (length / 1024 > 1024) {
            // A sample size of 2 decodes half the width and half the height, a quarter of the
            // pixels. extractThumbnail then scales and center-crops the result to 800 by 800.
            options.inSampleSize = 2;
            options.inJustDecodeBounds = false;
            Bitmap ssBitmap = BitmapFactory.decodeFile(path, options);
            bmp = ThumbnailUtils.extractThumbnail(ssBitmap, 800, 800);
        } else {
            bmp = BitmapFactory.decodeFile(path, options);
        }
        return bmp;
    }


}
