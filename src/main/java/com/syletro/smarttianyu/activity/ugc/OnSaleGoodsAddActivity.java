/*
 * Adds a new on-sale goods item or edits an existing one, with brand, product type, model and
 * three photos sent as one multipart upload. Any extras on the launching intent switch on edit
 * mode and supply the goods parcel that pre-fills the form. Tapping a photo slot records the slot,
 * asks for storage read permission on Android M and later, then opens a single-image selector
 * whose result fills that slot. On save, selected images are compressed into copies, uploaded with
 * "addGoods" or "updateGoods", then deleted; a zero result code updates the goods from the
 * response and writes them through OnSaleGoodsDao.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.BaseActivity;
import com.syletro.smarttianyu.database.OnSaleGoodsDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.CommonAlertDialog;
import com.syletro.smarttianyu.widget.ToastUtil;
import com.syletro.smarttianyu.model.OnSaleGoods;
import com.syletro.smarttianyu.widget.CommonProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;

/**
 * 商品信息编辑页
 */
public class OnSaleGoodsAddActivity extends BaseActivity implements View.OnClickListener {
    private ImageView img1View, img2View, img3View;
    private EditText brandEdit, productEdit, modelEdit;
    private CommonAlertDialog.Builder imageDialog;

    private CommonProgressDialog progressDialog;
    /**
     * Set only by loadGoods; decides whether all three photos are required, which server method is
     * called, and whether the local record is updated or inserted.
     */
    private boolean isEditMode = false;
    /**
     * Starts as an empty object for a new item; in edit mode loadGoods replaces it with the parcel
     * from the intent, whose id becomes the "goodsId" parameter.
     */
    private OnSaleGoods goods = new OnSaleGoods();

    /**
     * Holds the selector's last result and is handed back as its default selection, so the next
     * picker opens with the previously chosen image marked, whichever slot that image was for.
     */
    private ArrayList<String> selectedImages;
    /**
     * Slot number set by pickImage and read in onActivityResult, because the selector's reply does
     * not say which image view asked for it.
     */
    private int imageIndex;//图片索引
    /**
     * Paths of images chosen during this visit; each stays null until the user picks one, which is
     * how edit mode tells which photos to send again.
     */
    private String imagePath1, imagePath2, imagePath3;//商品图片地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_add);
        // loadGoods must run first because initViews reads isEditMode and goods to fill the form.
        loadGoods();
        initViews();
    }

    private void loadGoods() {
        Bundle data = getIntent().getExtras();
        // Any extras at all count as edit mode, with the goods taken from the "goods" parcelable.
        if (data != null) {
            goods = data.getParcelable("goods");
            isEditMode = true;
        }
    }

    private void initViews() {
        ((TextView) findViewById(R.id.topbar_title)).setText("编辑商品");
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        findViewById(R.id.btn_save_goods).setOnClickListener(this);

        img1View = (ImageView) findViewById(R.id.img1);
        img2View = (ImageView) findViewById(R.id.img2);
        img3View = (ImageView) findViewById(R.id.img3);
        brandEdit = (EditText) findViewById(R.id.brand_edit);
        productEdit = (EditText) findViewById(R.id.product_edit);
        modelEdit = (EditText) findViewById(R.id.model_edit);

        img1View.setOnClickListener(this);
        img2View.setOnClickListener(this);
        img3View.setOnClickListener(this);

        if (isEditMode) {
            ImageLoader.getInstance().displayImage(goods.getImg1(), img1View);
            ImageLoader.getInstance().displayImage(goods.getImg2(), img2View);
            ImageLoader.getInstance().displayImage(goods.getImg3(), img3View);

            brandEdit.setText(goods.getBrand());
            productEdit.setText(goods.getProduct());
            modelEdit.setText(goods.getModel());

            // Puts the cursor after the pre-filled brand text so typing continues at its end.
            brandEdit.setSelection(brandEdit.getText().toString().length());//设置光标显示的位置
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
            case R.id.btn_save_goods:
                saveGoods();
                break;
            default:
                break;
        }
    }

    /**
     * 保存在售商品
     */
    private void saveGoods() {
        // A new item needs all three photos, but edit mode requires none; then only slots the user
        // picked again are sent.
        if (!isEditMode && (TextUtils.isEmpty(imagePath1) || TextUtils.isEmpty(imagePath2) || TextUtils.isEmpty(imagePath3))) {
            ToastUtil.showToast("请选择商品照片");
            return;
        }

        // Text checks follow in the order brand, product, model; the first empty one shows its
        // toast and stops the save.
        final String brand = brandEdit.getText().toString().trim();
        if (TextUtils.isEmpty(brand)) {
            ToastUtil.showToast("请输入商品品牌");
            return;
        }

        final String product = productEdit.getText().toString().trim();
        if (TextUtils.isEmpty(product)) {
            ToastUtil.showToast("请输入商品类型");
            return;
        }

        final String model = modelEdit.getText().toString().trim();
        if (TextUtils.isEmpty(model)) {
            ToastUtil.showToast("请输入商品型号");
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        if (isEditMode) {
            params.put("method", "updateGoods");//发到服务器的参数
            params.put("goodsId", goods.getId());//发到服务器的参数
        } else {
            params.put("method", "addGoods");
        }

        params.put("username", UserSession.getInstance().user.getUsername());
        params.put("brand", brand);
        params.put("product", product);
        params.put("model", model);

        // The compressed copies, not the originals, are uploaded, and these same paths are deleted
        // in both onSuccess and onError.
        final String newImagePath1 = AppUtils.compressImageToDcim(imagePath1);
        final String newImagePath2 = AppUtils.compressImageToDcim(imagePath2);
        final String newImagePath3 = AppUtils.compressImageToDcim(imagePath3);

        // The check is on the original path, so a slot the user never filled adds no file part to
        // the request.
        if (!TextUtils.isEmpty(imagePath1)) {
            params.put("img1", new File(newImagePath1));
        }

        if (!TextUtils.isEmpty(imagePath2)) {
            params.put("img2", new File(newImagePath2));
        }

        if (!TextUtils.isEmpty(imagePath3)) {
            params.put("img3", new File(newImagePath3));
        }
        //进度框，正在保存
        progressDialog = new CommonProgressDialog();
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(), null);

        ApiClient.getInstance().uploadMultipart(params)
                .subscribe(new ProgressObserver(progressDialog) {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((String) o);
                    }

                    public void onSuccess(String result) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // The compressed copies are removed before the result code is read,
                        // whether or not the server accepted the item.
                        LogUtils.logMessage("新增在售商品信息:" + result);
                        //清理上传的图片文件
                        if (!TextUtils.isEmpty(newImagePath1)) {
                            new File(newImagePath1).delete();
                        }
                        if (!TextUtils.isEmpty(newImagePath2)) {
                            new File(newImagePath2).delete();
                        }
                        if (!TextUtils.isEmpty(newImagePath3)) {
                            new File(newImagePath3).delete();
                        }
                        try {
                            int code = ResponseParser.getMsgCode(result);
                            if (code == 0) {
                                goods.setProduct(product);
                                goods.setBrand(brand);
                                goods.setModel(model);
                                // Texts come from the form and image fields from the server reply
                                // through applyGoodsImages before the record is updated or
                                // inserted locally and the screen closes.
                                ResponseParser.applyGoodsImages(result, goods);
                                if (isEditMode) {
                                    OnSaleGoodsDao.getInstance().updateGoods(goods);
                                } else {
                                    OnSaleGoodsDao.getInstance().insertGoods(goods);
                                }
                                finish();
                            } else {
                                ToastUtil.showToast(ResponseParser.getMsg(result));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast("数据解析异常");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The parent handler runs first, then the compressed copies are deleted
                        // just as after a reply.
                        super.onError(e);
                        //清理上传的图片文件
                        if (!TextUtils.isEmpty(newImagePath1)) {
                            new File(newImagePath1).delete();
                        }
                        if (!TextUtils.isEmpty(newImagePath2)) {
                            new File(newImagePath2).delete();
                        }
                        if (!TextUtils.isEmpty(newImagePath3)) {
                            new File(newImagePath3).delete();
                        }
                    }
                });
    }

    /**
     * Opens the selector with the camera option, single-choice mode and a limit of one image; the
     * choice returns through onActivityResult with request code 11.
     */
    private void openImageSelector() {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示相机
        intent.putExtra("show_camera", true);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", 1);
        // 单选模式
        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_SINGLE);
        // 默认选择
        if (selectedImages != null && selectedImages.size() > 0) {
            intent.putExtra("default_list", selectedImages);
        }
        startActivityForResult(intent, 11);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.logMessageWithTag("p", "MinePage收到权限通知:" + requestCode);
        // 102 is the code pickImage uses for its request; empty arrays, as when the request is
        // interrupted, are treated the same as a refusal.
        if (requestCode == 102) {
            if (permissions == null || permissions.length == 0 || grantResults == null
                    || grantResults.length == 0) {
                ToastUtil.showToast("上传头像需要访问SD卡权限");
                return;
            }

            for (int i = 0; i < permissions.length; i++) {
                LogUtils.logMessage("授权结果:" + permissions[i] + grantResults[i]);
            }

            // Only the READ_EXTERNAL_STORAGE entry decides the outcome: granted opens the
            // selector, denied shows the toast.
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        ToastUtil.showToast("上传头像需要访问SD卡权限");
                        return;
                    } else {
                        //获得权限，打开图片选择

                        openImageSelector();
                    }
                }
            }
        }
    }


    /**
     * 从本地选取图片
     */
    private void pickImage(int index) {

        imageIndex = index;

        // Runtime permissions exist only from Android M on; older versions open the selector
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogUtils.logMessage("手机系统版本大于等于AndroidM 先申请权限");
            //需要申请的权限
            ArrayList<String> needPermissions = new ArrayList<String>();
            //判断是否需要请求存储卡权限
            int hasStoragePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            // If storage is already readable the selector opens at once. Otherwise the permission
            // is requested when a rationale is due or AppUtils.requestedBefore reports no earlier
            // request; in the remaining case the user is pointed to the app's settings page
            // through a dialog.
            if (needPermissions.size() == 0) {
                openImageSelector();
                return;
            }

            //需要向用户解释为什么要请求该权限时，或从未请求过时，直接请求
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                    || !AppUtils.requestedBefore(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                String[] permissionsArray = new String[needPermissions.size()];
                needPermissions.toArray(permissionsArray);
                requestPermissions(permissionsArray, 102);
                return;
            }

            //否则提示用户到设置中开启权限
            imageDialog = new CommonAlertDialog.Builder(this);
            String appName = getResources().getString(R.string.app_name);
            imageDialog.setMessage("亲，上传头像需要访问SD卡权限，请在设置中允许\"" + appName + "\"访问SD卡")
                    .setCancelable(true).setPositiveButton("确定", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //跳转到系统设置页面让用户主动设置权限
                    Uri uri = Uri.parse("package:" + getPackageName());
                    // The "package:" URI opens this app's own details page in system settings,
                    // where the storage permission can be switched on.
                    Intent intent = new Intent(
                            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                    startActivity(intent);
                }
            }).setNegativeButton("取消", null);

            imageDialog.show(getSupportFragmentManager(), "permissiontips");
        } else {
            openImageSelector();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                selectedImages = data.getStringArrayListExtra("select_result");
                StringBuilder nameBuilder = new StringBuilder();
                // In single mode with a limit of one the list holds one path, so joining it yields
                // that path.
                for (String f : selectedImages) {
                    nameBuilder.append(f);
                }

                String image = nameBuilder.toString();
                LogUtils.logMessage("image" + image);

                // imageIndex picks the slot; any value other than 1 or 2 fills the third.
                if (imageIndex == 1) {
                    imagePath1 = image;
                    img1View.setImageBitmap(loadBitmap(imagePath1));
                } else if (imageIndex == 2) {
                    imagePath2 = image;
                    img2View.setImageBitmap(loadBitmap(imagePath2));
                } else {
                    imagePath3 = image;
                    img3View.setImageBitmap(loadBitmap(imagePath3));
                }
            }
        }
    }

    private Bitmap loadBitmap(String imagePath) {
        File imageFile = new File(imagePath);
        // A missing file shows a toast and closes the screen.
        if (!imageFile.exists()) {
            ToastUtil.showToast(OnSaleGoodsAddActivity.this, "图片已被损坏，请重新选择");
            finish();
        }

        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Integer division makes the threshold 1025 KB: a file of 1,049,599 bytes gives 1024 and
        // is decoded at full size, while one of 1,049,600 bytes gives 1025 and is downsampled.
        if (imageFile.length() / 1024 > 1024) {
            // inSampleSize 2 halves width and height, so a 4000x3000 photo decodes as 2000x1500;
            // extractThumbnail then scales that to 1067x800 and center-crops it to 800x800.
            options.inSampleSize = 2;
            options.inJustDecodeBounds = false;
            //生成缩略图
            bitmap = BitmapFactory.decodeFile(imagePath, options);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 800, 800);
        } else {
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        }

        return bitmap;
    }
}
