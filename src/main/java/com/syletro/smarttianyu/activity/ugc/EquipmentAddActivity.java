/*
 * Lets the user create or edit a rent/sale equipment listing: a form with up to three images, two
 * wheel pickers and text fields, which is checked, sent as a multipart upload and, on success,
 * written to the local EquipmentDao. onCreate loads the stored record when extras are present,
 * which switches to edit mode, and only then builds and pre-fills the views. An image tap records
 * a slot (11, 12 or 13), passes the storage-permission check and opens the single-image selector,
 * and onActivityResult stores the picked path for that slot. createPicker sets pickerType and
 * wheelView, which wheelListener and confirmPicker then read. submit compresses the chosen images,
 * picks the API method from the type label and mode, and deletes the compressed copies after both
 * success and error.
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
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.BaseActivity;
import com.syletro.smarttianyu.database.EquipmentDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.location.LocationManager;
import com.syletro.smarttianyu.model.Equipment;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.DeviceConstants;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.CommonAlertDialog;
import com.syletro.smarttianyu.widget.CommonProgressDialog;
import com.syletro.smarttianyu.widget.ToastUtil;
import com.syletro.smarttianyu.widget.wheelview.WheelScrollListener;
import com.syletro.smarttianyu.widget.wheelview.WheelView;
import com.syletro.smarttianyu.widget.wheelview.adapters.ArrayWheelAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;

public class EquipmentAddActivity extends BaseActivity implements View.OnClickListener{

    /**
     * True whenever the launching intent carries any extras bundle. It decides add versus update
     * methods, whether the rent/sale type can change, and whether the DAO inserts or updates.
     */
    private boolean isEditMode=false;
    private LayoutInflater inflater=null;
    /**
     * A blank Equipment for a new listing, or the DAO record in edit mode. After a successful save
     * it is filled from the form before it is stored.
     */
    private Equipment equipment=new Equipment();

    /**
     * Local path picked for slot 11. It stays null until a pick returns, and submit only attaches
     * images whose path is non-empty, so in edit mode an untouched slot sends no file.
     */
    private String imagePath;//多选图片地址
    private String imagePath2;//多选图片地址
    private String imagePath3;//多选图片地址
    /**
     * Last selector result, passed back as default_list so the selector reopens with it
     * preselected. All three slots share it.
     */
    private ArrayList<String> selectedImages;

    //picker相关
    private String[] rentSaleTypes;
    private String[] newOldDegrees;
    /**
     * 1 for the rent/sale type picker, 2 for the new/old degree picker. createPicker sets it, and
     * the scroll listener and confirmPicker read it to choose the array and the TextView.
     */
    private int pickerType;
    /**
     * Replaced each time createPicker inflates a picker, so it always refers to the picker
     * currently shown.
     */
    private WheelView wheelView;
    /**
     * Holds at most one picker, because it is cleared before a picker is added and again when the
     * picker is confirmed.
     */
    private LinearLayout multiPurposePanel;

    private ImageView imageView;
    private ImageView imageView2;
    private ImageView imageView3;
    private TextView priceTypeText;
    private TextView typeText;
    private EditText titleEdit;
    private EditText categoryEdit;
    private EditText brandEdit;
    private EditText modelEdit;
    private TextView newOldDegreeText;
    private EditText priceEdit;
    private EditText cityEdit;
    private EditText contactEdit;
    private EditText phoneEdit;
    private EditText descEdit;

    private CommonProgressDialog progressDialog;
    private CommonAlertDialog.Builder permissionDialog;
    /**
     * Slot number (11, 12 or 13) kept across the permission request and the selector activity.
     * onActivityResult uses it to pick the target field, and any value other than 11 or 12 goes to
     * the third slot.
     */
    private int imageSlot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_add);
        // Must run before initViews, which reads isEditMode and equipment to pre-fill the form.
        loadEquipment();
        initViews();
    }

    private void loadEquipment(){
        Bundle args=getIntent().getExtras();
        if(args!=null){
            String id = args.getString("id");
            // The id extra is looked up and the result replaces the blank Equipment.
            equipment=EquipmentDao.getInstance().findById(id);
            isEditMode=true;
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void initViews(){

        // The wheel reports an index into these arrays, and that index is turned back into a label
        // when a picker is confirmed or stops scrolling.
        rentSaleTypes = getResources().getStringArray(R.array.rs_type);
        newOldDegrees = getResources().getStringArray(R.array.newold_degree);

        TextView title=(TextView) findViewById(R.id.topbar_title);
        title.setText("详情");
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);

        findViewById(R.id.btn_add_equipment).setOnClickListener(this);

        inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        multiPurposePanel=(LinearLayout)findViewById(R.id.multi_purpose_panel);
        typeText=(TextView)findViewById(R.id.rs_type_text);
        titleEdit=(EditText)findViewById(R.id.title_edit);
        categoryEdit=(EditText)findViewById(R.id.category_edit);
        brandEdit=(EditText)findViewById(R.id.brand_edit);
        modelEdit=(EditText)findViewById(R.id.model_edit);
        newOldDegreeText=(TextView) findViewById(R.id.newold_degree_text);
        priceEdit=(EditText)findViewById(R.id.price_edit);
        cityEdit =(EditText)findViewById(R.id.city_edit);
        contactEdit=(EditText)findViewById(R.id.contact_edit);
        phoneEdit=(EditText)findViewById(R.id.phone_edit);
        descEdit=(EditText)findViewById(R.id.desc_edit);
        priceTypeText=(TextView) findViewById(R.id.price_type);

        imageView=(ImageView)findViewById(R.id.equipment_img);
        imageView2=(ImageView)findViewById(R.id.equipment_img2);
        imageView3=(ImageView)findViewById(R.id.equipment_img3);

        typeText.setOnClickListener(this);
        newOldDegreeText.setOnClickListener(this);

        imageView.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);

        // Edit mode pre-fills every field from the stored record. Each image view is loaded only
        // when its URL is non-empty, so an empty slot keeps its layout default.
        if(isEditMode){
            //填充已有数据
            if(!TextUtils.isEmpty(equipment.getImg())){
                ImageLoader.getInstance().displayImage(equipment.getImg(),imageView);
            }
            if(!TextUtils.isEmpty(equipment.getImg2())){
                ImageLoader.getInstance().displayImage(equipment.getImg2(),imageView2);
            }
            if(!TextUtils.isEmpty(equipment.getImg3())){
                ImageLoader.getInstance().displayImage(equipment.getImg3(),imageView3);
            }
            titleEdit.setText(equipment.getTitle());
            // The stored type maps back to a label: LEASE_TYPE shows the lease label and any other
            // value shows the sale label. This mirrors what onNext writes after a successful save.
            typeText.setText(equipment.getType()== DeviceConstants.LEASE_TYPE?DeviceConstants.LEASE_LABEL:DeviceConstants.SALE_LABEL);
            categoryEdit.setText(equipment.getProduct());
            brandEdit.setText(equipment.getBrand());
            modelEdit.setText(equipment.getModel());
            newOldDegreeText.setText(equipment.getNewOldDegree());
            priceEdit.setText(equipment.getPrice());
            cityEdit.setText(equipment.getCity());
            contactEdit.setText(equipment.getContact());
            phoneEdit.setText(equipment.getPhone());
            descEdit.setText(equipment.getDesc());
            // Only lease records get the per-day unit here. Otherwise the layout's default text
            // stays until updatePriceType runs from a picker.
            if(equipment.getType() == DeviceConstants.LEASE_TYPE){
                priceTypeText.setText("元/天");
            }
        }else{
            //默认填充当前定位城市
            cityEdit.setText(LocationManager.getInstance().city);
        }
        // Puts the cursor at the end of any pre-filled title.
        titleEdit.setSelection(titleEdit.getText().toString().length());
    }

    @Override
    public void onClick(View v) {
        // Both back targets close the screen. The three image views map to slots 11 to 13. The
        // done id belongs to the inflated picker layout, whose button createPicker wires to this
        // listener.
        switch (v.getId()){
            case R.id.topbar_left_back_panel:
            case R.id.topbar_left_back: finish();break;
            case R.id.equipment_img:pickImage(11);break;
            case R.id.equipment_img2:pickImage(12);break;
            case R.id.equipment_img3:pickImage(13);break;
            case R.id.rs_type_text:
                // The type label decides which update method and which id key (deviceRentId or
                // deviceSaleId) submit sends, so it is fixed once a listing exists.
                if(isEditMode){
                    ToastUtil.showToast("发布类型不能更改");break;
                }
                multiPurposePanel.removeAllViews();
                multiPurposePanel.addView(createPicker(1));
                break;
            case R.id.newold_degree_text:
                multiPurposePanel.removeAllViews();
                multiPurposePanel.addView(createPicker(2));
                break;
            case R.id.btn_add_equipment:submit();break;
            case R.id.done:confirmPicker();break;
        }
    }

    /**
     * Checks run in order, and the first failure shows a toast and returns before any dialog or
     * network work. A new listing needs at least one image, while edit mode may send none.
     */
    private void submit(){
        if(!isEditMode && TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(imagePath2) && TextUtils.isEmpty(imagePath3)){
            ToastUtil.showToast("请选择设备的图片");return;
        }
        final String type=typeText.getText().toString().trim();
        if(TextUtils.isEmpty(type)){
            ToastUtil.showToast("请选择租售类型");return;
        }
        final String title=titleEdit.getText().toString().trim();
        if(TextUtils.isEmpty(title)){
            ToastUtil.showToast("请输入设备标题");return;
        }
        final String category=categoryEdit.getText().toString().trim();
        if(TextUtils.isEmpty(category)){
            ToastUtil.showToast("请输入设备类型");return;
        }
        final String brand=brandEdit.getText().toString().trim();
        if(TextUtils.isEmpty(brand)){
            ToastUtil.showToast("请输入设备品牌");return;
        }
        final String model=modelEdit.getText().toString().trim();
        if(TextUtils.isEmpty(model)){
            ToastUtil.showToast("请输入设备型号");return;
        }
        final String degree=newOldDegreeText.getText().toString().trim();
        if(TextUtils.isEmpty(degree)){
            ToastUtil.showToast("请选择设备新旧程度");return;
        }
        final String price =priceEdit.getText().toString().trim();
        if(TextUtils.isEmpty(price)){
            ToastUtil.showToast("请输入价格");return;
        }
        final String city= cityEdit.getText().toString().trim();
        if(TextUtils.isEmpty(city)){
            ToastUtil.showToast("请输入城市");return;
        }
        final String contact=contactEdit.getText().toString().trim();
        if(TextUtils.isEmpty(contact)){
            ToastUtil.showToast("请输入联系人");return;
        }
        final String phone=phoneEdit.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            ToastUtil.showToast("请输入联系电话");return;
        }
        final String desc=descEdit.getText().toString().trim();
        if(TextUtils.isEmpty(desc)){
            ToastUtil.showToast("请输入描述信息");return;
        }
        // A non-cancelable progress dialog, also handed to ProgressObserver so the upload owns it
        // until it ends.
        progressDialog=new CommonProgressDialog();
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(), null);
        HashMap<String,Object> params=new HashMap<>();

        // All three paths are passed to compression. A result is attached and later deleted only
        // when its source path is non-empty.
        final String compressPath=AppUtils.compressImageToDcim(imagePath);
        final String compressPath2=AppUtils.compressImageToDcim(imagePath2);
        final String compressPath3=AppUtils.compressImageToDcim(imagePath3);

        // Any label other than LEASE_LABEL counts as sale. Example: a new listing with the lease
        // label calls addDeviceRent, while editing a sale listing calls updateDeviceSale and sends
        // its id as deviceSaleId.
        String method;
        if(!isEditMode){
            if(DeviceConstants.LEASE_LABEL.equals(type)){
                method="addDeviceRent";
            }else{
                method="addDeviceSale";
            }
        }else{
            if(DeviceConstants.LEASE_LABEL.equals(type)){
                method="updateDeviceRent";
                params.put("deviceRentId",equipment.getId());
            }else{
                method="updateDeviceSale";
                params.put("deviceSaleId",equipment.getId());
            }
        }

        // The compressed copies go out as File parts under the keys image, image2 and image3, not
        // the original picks.
        if(!TextUtils.isEmpty(imagePath))params.put("image",new File(compressPath));
        if(!TextUtils.isEmpty(imagePath2))params.put("image2",new File(compressPath2));
        if(!TextUtils.isEmpty(imagePath3))params.put("image3",new File(compressPath3));

        params.put("method",method);
        // The session user must be set, because its username goes with every request.
        params.put("username", UserSession.getInstance().user.getUsername());
        params.put("title",title);
        params.put("brand",brand);
        params.put("product",category);
        params.put("model",model);
        params.put("newOldDegree",degree);
        params.put("price",price);
        params.put("contact",contact);
        params.put("contactPhone",phone);
        params.put("city",city);
        params.put("description",desc);

        // onNext dismisses the dialog, deletes the compressed copies and only then parses the
        // message code, so the cleanup happens even if parsing fails.
        ApiClient.getInstance().uploadMultipart(params).subscribe(new ProgressObserver<String>(progressDialog){
            @Override
            public void onNext(String response) {
                if(progressDialog!=null)progressDialog.dismiss();
                LogUtils.logMessage(response);
                //删除本地压缩图片
                if(!TextUtils.isEmpty(imagePath)){
                    new File(compressPath).delete();
                }
                if(!TextUtils.isEmpty(imagePath2)){
                    new File(compressPath2).delete();
                }
                if(!TextUtils.isEmpty(imagePath3)){
                    new File(compressPath3).delete();
                }
                try {
                    int msgCode=ResponseParser.getMsgCode(response);
                    // Code 0 means success: the form values are copied into equipment, image URLs
                    // are taken from the response, the record is inserted or updated, and the
                    // screen closes. Any other code shows the server's message and keeps the form
                    // open for another try.
                    if(msgCode==0){
                        equipment.setTitle(title);
                        // Stored as LEASE_TYPE for lease and SALE_TYPE for sale, the same
                        // encoding read back in initViews.
                        equipment.setType(DeviceConstants.LEASE_LABEL.equals(type)?DeviceConstants.LEASE_TYPE:DeviceConstants.SALE_TYPE);
                        equipment.setProduct(category);
                        equipment.setBrand(brand);
                        equipment.setModel(model);
                        equipment.setNewOldDegree(degree);
                        equipment.setPrice(price);
                        equipment.setCity(city);
                        equipment.setContact(contact);
                        equipment.setPhone(phone);
                        equipment.setDesc(desc);
                        ResponseParser.applyDeviceImages(response,equipment);
                        if(!isEditMode){
                            ToastUtil.showToast("租售信息保存成功，等待审核");
                            EquipmentDao.getInstance().insert(equipment);
                        }else{
                            ToastUtil.showToast("租售信息更新成功");
                            EquipmentDao.getInstance().update(equipment);
                        }
                        finish();
                    }else{
                        ToastUtil.showToast(ResponseParser.getMsg(response));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                //删除本地压缩图片
                if(!TextUtils.isEmpty(imagePath)){
                    new File(compressPath).delete();
                }
                if(!TextUtils.isEmpty(imagePath2)){
                    new File(compressPath2).delete();
                }
                if(!TextUtils.isEmpty(imagePath3)){
                    new File(compressPath3).delete();
                }
            }
        });
    }

    /**
     * pickerType is set first because the done button and the scroll listener depend on it. The
     * wheel starts on the entry that matches the current label.
     */
    private View createPicker(int type){
        pickerType=type;
        hideKeyboard();
        View menuView = inflater.inflate(R.layout.wheel_single_picker, null);
        // The done button sends control back through onClick to confirmPicker.
        menuView.findViewById(R.id.done).setOnClickListener(this);
        wheelView = (WheelView) menuView.findViewById(R.id.single_picker);
        // Each call builds a new wheel from scratch before its adapter and listener are attached.
        wheelView.reset();
        ArrayWheelAdapter<String> arrayWheelAdapter=null;
        switch (type){
            case 1: arrayWheelAdapter=new ArrayWheelAdapter<>(this,rentSaleTypes);break;
            case 2:arrayWheelAdapter=new ArrayWheelAdapter<>(this,newOldDegrees);break;
        }
        arrayWheelAdapter.setTextColor(Color.BLACK);
        wheelView.setViewAdapter(arrayWheelAdapter);
        wheelView.setCyclic(false);
        wheelView.addScrollingListener(wheelListener);
        switch (type){
            case 1:
                String label=typeText.getText().toString().trim();
                // An empty or unknown label returns index 0, so a first-time pick starts on the
                // first array entry.
                wheelView.setCurrentItem(indexOfType(label));
                break;
            case 2:
                String degree=newOldDegreeText.getText().toString().trim();
                wheelView.setCurrentItem(indexOfDegree(degree));
                break;
        }
        return menuView;
    }

    //隐藏软键盘
    private void hideKeyboard(){
        InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden so it does not cover the picker panel.
        if(imm.isActive()){
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
        }
    }

    /**
     * Linear search by exact string match. It returns 0 when nothing matches, so an empty label
     * selects the first entry.
     */
    private int indexOfType(String label){
        for(int i=0;i<rentSaleTypes.length;i++){
            if(rentSaleTypes[i].equals(label))return i;
        }
        return 0;
    }

    /**
     * Same rule as indexOfType, applied to the degree array.
     */
    private int indexOfDegree(String degree){
        for(int i = 0; i< newOldDegrees.length; i++){
            if(newOldDegrees[i].equals(degree))return i;
        }
        return 0;
    }

    /**
     * Writes the value as soon as scrolling stops, so the text follows the wheel before done is
     * pressed. Scroll start does nothing.
     */
    private WheelScrollListener wheelListener=new WheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            switch (pickerType){
                // Choosing a type also updates the price unit, which keeps the unit in line with
                // the label that submit will send.
                case 1:typeText.setText(rentSaleTypes[wheelView.getCurrentItem()]);updatePriceType(rentSaleTypes[wheelView.getCurrentItem()]); break;
                case 2:newOldDegreeText.setText(newOldDegrees[wheelView.getCurrentItem()]);break;
            }
        }
    };

    /**
     * Writes the same value as the scroll listener. This covers a confirm with no scroll, where
     * the wheel still sits on the preselected index. It then removes the picker.
     */
    private void confirmPicker(){
        switch (pickerType){
            case 1:typeText.setText(rentSaleTypes[wheelView.getCurrentItem()]);updatePriceType(rentSaleTypes[wheelView.getCurrentItem()]);break;
            case 2:newOldDegreeText.setText(newOldDegrees[wheelView.getCurrentItem()]);break;
        }
        multiPurposePanel.removeAllViews();
    }

    /**
     * The lease label shows "元/天" and any other label shows "元". This matches the per-day unit set
     * for lease records in initViews.
     */
    private void updatePriceType(String type){
       if(DeviceConstants.LEASE_LABEL.equals(type)){
            priceTypeText.setText("元/天");
       }else {
           priceTypeText.setText("元");
       }
    }

    //选择图片
    private void openImageSelector() {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", 1);
        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_SINGLE);
        // 默认选择
        if (selectedImages != null && selectedImages.size() > 0) {
            intent.putExtra("default_list", selectedImages);
        }
        startActivityForResult(intent, 12);
    }

    //  6.0获取权限后的回调函数
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.logMessageWithTag("p","MinePage收到权限通知:"+requestCode);
        if(requestCode==102){//上传头像权限序号
            if (permissions == null || permissions.length == 0 || grantResults == null || grantResults.length == 0) {
                ToastUtil.showToast("上传头像需要访问SD卡权限");
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                LogUtils.logMessage("授权结果:" + permissions[i] + grantResults[i]);
            }
            for (int j = 0; j < permissions.length; j++) {
                String permission = permissions[j];
                if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) { //读取SD权限获取结果
                    if (grantResults[j] != PackageManager.PERMISSION_GRANTED) { //授权失败
                        ToastUtil.showToast("上传头像需要访问SD卡权限");
                        return;
                    } else {
                        openImageSelector();
                    }

                }
            }
        }}

    /**
     * The slot is stored first because the selector may open only later, from the permission
     * callback.
     */
    private void pickImage(int slot){
        imageSlot=slot;
        //6.0及以上需要先申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogUtils.logMessage("手机系统版大于等于AndroidM 先申请权限");
            ArrayList<String> needPermission = new ArrayList<>();
            //SD卡权限（换头像）
            if (checkSelfPermission( Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                needPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // If the permission is already granted, the selector opens right away.
            if (needPermission.size() == 0) { //不需要申请授权
                openImageSelector();
            } else {
                //此函数返回false时，提示用户到设置页开启SD卡权限
                if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                        && AppUtils.requestedBefore(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    permissionDialog = new CommonAlertDialog.Builder(this);
                    permissionDialog.setMessage("亲，上传头像需要访问SD卡权限，请在设置中允许\"" + getResources().
                            getString(R.string.app_name) + "\"访问SD卡").setCancelable(true).setPositiveButton("确定",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Uri packageURI = Uri.parse("package:" + getPackageName());
                                    //到设置页面进行权限的开启
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    startActivity(intent);
                                }
                            }).setNegativeButton("取消", null);

                    permissionDialog.show(getSupportFragmentManager(), "permissiontips");

                } else {
                    // Any other case asks the system, and the answer arrives in
                    // onRequestPermissionsResult under code 102.
                    requestPermissions(needPermission.toArray(new String[needPermission.size()]), 102);
                }
            }
        }else{
            // Below Android M, storage access is granted at install, so the selector opens
            // directly.
            openImageSelector();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12 && resultCode == RESULT_OK) {
            // 获取返回的图片列表
            selectedImages = data.getStringArrayListExtra("select_result");
            //Only One
            StringBuilder stringBuffer = new StringBuilder();
            // Joins all returned paths into one string. With max_select_count set to 1 this is a
            // single path.
            for (String path : selectedImages) {
                stringBuffer.append(path);
            }
            String result=stringBuffer.toString();
            LogUtils.logMessageWithTag("image",result);

            // Slot 11 fills the first image and 12 the second, and anything else fills the third.
            if(imageSlot==11){
                imagePath=result;
                imageView.setImageBitmap(decodeBitmap(imagePath));
            }else if(imageSlot==12){
                imagePath2=result;
                imageView2.setImageBitmap(decodeBitmap(imagePath2));
            }else{
                imagePath3=result;
                imageView3.setImageBitmap(decodeBitmap(imagePath3));
            }
        }
    }

    /**
     * Integer division decides the branch. Example: 1,572,864 bytes gives 1536 KB, which is over
     * 1024, so the file is decoded at half size and then scaled and center-cropped to an 800x800
     * thumbnail. 1,049,599 bytes gives 1024, which is not over 1024, so the file is decoded at
     * full size.
     */
    private Bitmap decodeBitmap(String path){
        File file=new File(path);
        if(!file.exists()){
            ToastUtil.showToast("图片已被损坏，请重新选择");
            finish();
        }
        BitmapFactory.Options opts=new BitmapFactory.Options();
        Bitmap bm;
        if(file.length()/1024>1024){
            opts.inSampleSize=2;
            // Pixel data is decoded, not only the bounds.
            opts.inJustDecodeBounds=false;
            bm = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path,opts), 800, 800);
        }else{
            bm=BitmapFactory.decodeFile(path,opts);
        }
        return bm;
    }
}
