/*
 * Shows and edits the company profile cached in UserSession and uploads it to the server. onCreate
 * fills the form from the cached CompanyInfo. Tapping one of three image views records its slot in
 * pickSlot, asks for storage read permission where the platform needs it, and opens a single-image
 * picker; its result arrives in onActivityResult and is previewed in that slot. The save button
 * validates the form, compresses the picked images and posts a multipart request. When the message
 * code is zero, the cached CompanyInfo is updated, the compressed copies are deleted and the
 * screen closes.
 */
package com.syletro.smarttianyu.activity.ugc;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.BaseActivity;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.location.LocationManager;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.model.CompanyInfo;
import com.syletro.smarttianyu.widget.CommonAlertDialog;
import com.syletro.smarttianyu.widget.CommonProgressDialog;
import com.syletro.smarttianyu.widget.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;

/**
 * 企业详情界面
 */
public class CompanyDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;

    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText addressEdit;
    private EditText descEdit;

    private CompanyInfo companyInfo;

    private ArrayList<String> selectedImages;

    /**
     * Set by pickImage before any permission prompt, so a picker result that arrives after the
     * permission round trip is still routed to the slot that was tapped.
     */
    private int pickSlot;  //1 2 3
    /**
     * Local file paths picked during this visit, one per slot; each stays null until its slot gets
     * a successful pick and is sent as an image only when non-empty.
     */
    private String imagePath1;
    private String imagePath2;
    private String imagePath3;

    private CommonProgressDialog progressDialog;
    private CommonAlertDialog.Builder tipDialog;

    /**
     * True when the cached profile already has a name; submitCompanyInfo then accepts a save with
     * fewer than three newly picked photos.
     */
    private boolean hasSavedInfo = false;  //标识是否已保存过企业信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_company_detail);
        initViews();
        //从缓存中加载企业信息
        loadCompanyInfo();
    }

    private void initViews() {

        ((TextView) findViewById(R.id.topbar_title)).setText("企业详情");

        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        findViewById(R.id.btn_save_company_info).setOnClickListener(this);

        imageView1 = (ImageView) findViewById(R.id.img1);
        imageView2 = (ImageView) findViewById(R.id.img2);
        imageView3 = (ImageView) findViewById(R.id.img3);

        nameEdit = (EditText) findViewById(R.id.name_edit);
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        addressEdit = (EditText) findViewById(R.id.address_edit);
        descEdit = (EditText) findViewById(R.id.desc_edit);


        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
    }

    private void loadCompanyInfo() {

        // The cached CompanyInfo object is kept in a field because the upload callback writes the
        // new values into this same instance before persisting it.
        companyInfo = UserSession.getInstance().getCompanyInfo();

        // A non-empty name counts as a profile that was saved before; otherwise the form stays
        // blank.
        if (!TextUtils.isEmpty(companyInfo.getName())) {

            hasSavedInfo = true;

            ImageLoader.getInstance().displayImage(companyInfo.getImg1(), imageView1);
            ImageLoader.getInstance().displayImage(companyInfo.getImg2(), imageView2);
            ImageLoader.getInstance().displayImage(companyInfo.getImg3(), imageView3);

            nameEdit.setText(companyInfo.getName());
            phoneEdit.setText(companyInfo.getPhone());
            addressEdit.setText(companyInfo.getAddress());
            descEdit.setText(companyInfo.getDesc());
        }

        // Puts the cursor after any prefilled name; on a blank form the position is 0.
        nameEdit.setSelection(nameEdit.getText().toString().length());
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.topbar_left_back_panel:
            case R.id.topbar_left_back:

                finish();
                break;
            case R.id.img1:
                pickImage(1);

                break;
            case R.id.img2:

                pickImage(2);
                break;
            case R.id.img3:

                pickImage(3);
                break;
            case R.id.btn_save_company_info:

                submitCompanyInfo();

                break;
        }
    }

    /**
     * Checks run in the order photos, name, phone, address, description, and the first failure
     * shows its toast and stops. For example, a first-time profile with slots 1 and 2 picked but
     * slot 3 empty stops at the photo check before the text fields are read.
     */
    private void submitCompanyInfo() {

        // The rule that all three photos are required applies only before a profile has been
        // saved.
        if (!hasSavedInfo && (TextUtils.isEmpty(imagePath1) || TextUtils.isEmpty(imagePath2) || TextUtils.isEmpty(imagePath3))) {

            ToastUtil.showToast("请选择企业照片");
            return;
        }

        final String name = nameEdit.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast("请输入企业名称");
            return;
        }

        final String phone = phoneEdit.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入联系电话");
            return;
        }

        final String address = addressEdit.getText().toString().trim();

        if (TextUtils.isEmpty(address)) {
            ToastUtil.showToast("请输入企业地址");
            return;
        }

        final String desc = descEdit.getText().toString().trim();

        if (TextUtils.isEmpty(desc)) {
            ToastUtil.showToast("请输入企业描述");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("method", "updateCorporationUserInfo");
        params.put("username", UserSession.getInstance().user.getUsername());
        params.put("companyPhone", phone);
        params.put("companyDescription", desc);
        params.put("companyName", name);
        params.put("companyAddress", address);
        // Sends whatever city LocationManager holds at the moment of submit.
        params.put("companyLocation", LocationManager.getInstance().city);

        // Compression runs for all three paths; only the slots whose picked path is non-empty add
        // a file part below.
        final String image1 = AppUtils.compressImageToDcim(imagePath1);
        final String image2 = AppUtils.compressImageToDcim(imagePath2);
        final String image3 = AppUtils.compressImageToDcim(imagePath3);

        if (!TextUtils.isEmpty(imagePath1)) {
            params.put("companyImg1", new File(image1));
        }
        if (!TextUtils.isEmpty(imagePath2)) {
            params.put("companyImg2", new File(image2));
        }
        if (!TextUtils.isEmpty(imagePath3)) {
            params.put("companyImg3", new File(image3));
        }

        // The dialog cannot be dismissed by the user, so no second submit can start while the
        // upload is pending; it is handed to ProgressObserver and also dismissed at the start of
        // handleResult.
        progressDialog = new CommonProgressDialog();
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(), null);

        ApiClient.getInstance().uploadMultipart(params).subscribe(new ProgressObserver<String>(progressDialog) {
            @Override
            public void onNext(String response) {

                handleResult(response);
            }

            private void handleResult(String response) {

                if (CompanyDetailActivity.this.progressDialog != null) {
                    CompanyDetailActivity.this.progressDialog.dismiss();
                }

                LogUtils.logMessage("更新企业信息:" + response);

                try {

                    // A zero code copies the submitted text into companyInfo and takes the image
                    // URLs from the response, so the stored profile matches what the server
                    // accepted. Any other code shows the server's message and leaves the form open
                    // for another try.
                    if (ResponseParser.getMsgCode(response) == 0) {

                        //保存企业信息
                        companyInfo.setName(name);
                        companyInfo.setPhone(phone);
                        companyInfo.setAddress(address);
                        companyInfo.setDesc(desc);
                        ResponseParser.applyCompanyImages(response, companyInfo);

                        // The profile is persisted as JSON in the session, which is what
                        // loadCompanyInfo and the home page banner read back.
                        UserSession.getInstance().setCompanyInfo(companyInfo.toJSON());

                        //删除图片缓存
                        if (!TextUtils.isEmpty(image1)) {
                            File file = new File(image1);
                            file.delete();
                        }
                        if (!TextUtils.isEmpty(image2)) {
                            File file = new File(image2);
                            file.delete();
                        }
                        if (!TextUtils.isEmpty(image3)) {
                            File file = new File(image3);
                            file.delete();
                        }

                        finish();
                    } else {

                        ToastUtil.showToast(ResponseParser.getMsg(response));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }
        });
    }

    /**
     * Single-selection mode with at most one image and a camera option. The last picked list, from
     * whichever slot was tapped, is passed back as default_list so the picker opens with it
     * preselected.
     */
    private void openImagePicker() {

        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", 1);
        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_SINGLE);
        if (selectedImages != null && selectedImages.size() > 0) {
            intent.putExtra("default_list", selectedImages);
        }

        // Request code 11 is the one onActivityResult checks.
        startActivityForResult(intent, 11);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        LogUtils.logMessageWithTag("p", "MinePage收到权限通知:" + requestCode);

        // 102 matches the code used by requestPermissions in pickImage.
        if (requestCode == 102) {

            // Empty result arrays are treated the same as a denial.
            if (permissions == null || permissions.length == 0 || grantResults == null || grantResults.length == 0) {

                ToastUtil.showToast("上传头像需要访问SD卡权限");
            } else {

                for (int i = 0; i < permissions.length; i++) {
                    LogUtils.logMessage("授权结果:" + permissions[i] + grantResults[i]);
                }

                for (int i = 0; i < permissions.length; i++) {

                    // Only READ_EXTERNAL_STORAGE decides the outcome: if it was denied, a toast is
                    // shown and the method returns; if it was granted, the picker opens.
                    if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {

                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            ToastUtil.showToast("上传头像需要访问SD卡权限");
                            return;
                        } else {

                            openImagePicker();
                        }
                    }
                }
            }
        }
    }


    /**
     * Below Android M the permission is granted at install time, so the picker opens directly.
     */
    private void pickImage(int slot) {

        pickSlot = slot;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            LogUtils.logMessage("手机系统版大于等于AndroidM 先申请权限");

            ArrayList<String> permissions = new ArrayList<>();
            //检查是否已有读取SD卡的权限
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (permissions.size() == 0) {

                openImagePicker();
            } else {

                // This call is false both before the first request and after the user has denied
                // it permanently; only a permission asked before sends the user to the app
                // settings page instead of requesting.
                boolean shouldShowRational = shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);

                // In this branch no permission request is made; the dialog can only send the user
                // to the system app-details settings screen.
                if (!shouldShowRational && AppUtils.requestedBefore(Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    tipDialog = new CommonAlertDialog.Builder(this);

                    String appName = getResources().getString(R.string.app_name);
                    tipDialog.setMessage("亲，上传头像需要访问SD卡权限，请在设置中允许\"" + appName + "\"访问SD卡")
                            .setCancelable(true)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Uri packageURI = Uri.parse("package:" + getPackageName());
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("取消", null);

                    tipDialog.show(getSupportFragmentManager(), "permissiontips");
                } else {

                    // The array holds only READ_EXTERNAL_STORAGE, which is the sole permission
                    // this method checks.
                    String[] ps = new String[permissions.size()];
                    requestPermissions(permissions.toArray(ps), 102);
                }
            }

        } else {

            openImagePicker();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick keeps the previous path and preview.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            selectedImages = data.getStringArrayListExtra("select_result");

            StringBuilder sb = new StringBuilder();

            // In single-selection mode the list holds one path, so the concatenation is just that
            // path.
            for (String s : selectedImages) {
                sb.append(s);
            }

            String imgPath = sb.toString();

            LogUtils.logMessage("image" + imgPath);

            // Any slot value other than 1 or 2 falls through to slot 3.
            if (pickSlot == 1) {

                imagePath1 = imgPath;

                imageView1.setImageBitmap(loadBitmap(imagePath1));
            } else if (pickSlot == 2) {

                imagePath2 = imgPath;
                imageView2.setImageBitmap(loadBitmap(imagePath2));
            } else {

                imagePath3 = imgPath;
                imageView3.setImageBitmap(loadBitmap(imagePath3));
            }
        }
    }

    /**
     * Decodes a preview bitmap, shrinking files over 1 MiB. Integer division decides the case:
     * 1,572,864 bytes gives 1536 KiB, which is greater than 1024, while exactly 1,048,576 bytes
     * gives 1024 and is decoded at full size.
     */
    private Bitmap loadBitmap(String path) {

        File file = new File(path);

        if (!file.exists()) {

            ToastUtil.showToast(this, "图片已被损坏，请重新选择");
            finish();
        }

        Bitmap bm;
        BitmapFactory.Options options = new BitmapFactory.Options();

        //大于1MB的图片先缩小再裁剪为缩略图
        if (file.length() / 1024 > 1024) {

            // A sample size of 2 halves the width and height while decoding, so the decoded bitmap
            // has a quarter of the pixels before it is cropped to an 800 by 800 thumbnail.
            options.inSampleSize = 2;
            options.inJustDecodeBounds = false;

            bm = BitmapFactory.decodeFile(path, options);
            bm = ThumbnailUtils.extractThumbnail(bm, 800, 800);
        } else {
            bm = BitmapFactory.decodeFile(path, options);
        }

        return bm;
    }
}
