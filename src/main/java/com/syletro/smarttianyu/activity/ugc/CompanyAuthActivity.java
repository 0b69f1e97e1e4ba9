/*
 * Collects and submits company verification for the session user: a contact name, an ID number,
 * the company name and address, an optional phone with an SMS code, and three photos. On creation
 * loadCompanyInfo fetches any earlier submission, and fillCompanyInfo fills the form, locking it
 * once it is approved. Photo taps go through pickImage, which may ask for storage permission, and
 * then openImagePicker; onActivityResult stores the picked path in the slot named by pickTarget.
 * submitAuth validates the fields, compresses the photos and sends everything in one multipart
 * upload, while requestVerifyCode asks for an SMS code and starts CountdownHandler's one-second
 * resend countdown.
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
import java.util.List;
import java.util.regex.Pattern;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyAuthActivity extends BaseActivity implements View.OnClickListener{
    private EditText contractEdit;
    private EditText idCardEdit;
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private EditText companyNameEdit;
    private EditText companyAddressEdit;
    private TextView verifyCodeButton;

    private View phonePanel;
    private View uploadButtonPanel;
    private ImageView idCardFrontView;
    private ImageView idCardBackView;
    private ImageView licenseView;
    private TextView infoText;

    /**
     * Local file paths of the photos picked on this screen. They stay null until the user picks,
     * and submitAuth refuses to send until all three are set; image URLs loaded from the server
     * never fill them.
     */
    private String idCardFrontPath;
    private String idCardBackPath;
    private String licensePath;

    /**
     * Paths of the compressed copies made in submitAuth, kept in fields so the success handler can
     * delete those copies after the upload.
     */
    private String uploadFrontPath;
    private String uploadBackPath;
    private String uploadLicensePath;

    private CommonAlertDialog.Builder permissionDialog;

    /**
     * Result list of the most recent pick, whichever slot it was for, handed back to the picker as
     * its default selection.
     */
    private ArrayList<String> selectedImages;

    /**
     * 1 means ID front, 2 means ID back, and any other value means the business licence. It is set
     * before any permission prompt, so it still names the slot when the picker result arrives.
     */
    private int pickTarget;
    private CommonProgressDialog progressDialog;

    private CountdownHandler countdownHandler;
    /**
     * Shared with CountdownHandler: values 60 down to 1 are shown on the resend button, and
     * reaching 0 restores the button and resets the value to 60.
     */
    private int countdownSeconds = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_company);
        // Looper.myLooper() is the looper of the thread running onCreate, the UI thread, so
        // handleMessage may touch views directly.
        countdownHandler = new CountdownHandler(Looper.myLooper(),new WeakReference<Context>(this));
        initViews();
        // Runs after initViews because fillCompanyInfo writes into the views that initViews looks
        // up.
        loadCompanyInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the resend countdown, which would otherwise keep this screen alive.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    private void initViews(){
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        ((TextView) findViewById(R.id.topbar_title)).setText("个人认证");
        findViewById(R.id.btn_auth).setOnClickListener(this);
        infoText = (TextView)findViewById(R.id.info_text);
        verifyCodeButton = ((TextView)findViewById(R.id.get_verifycode));
        verifyCodeButton.setOnClickListener(this);
        contractEdit = (EditText)findViewById(R.id.edit_contract);
        idCardEdit = (EditText)findViewById(R.id.edit_idcard);
        phoneEdit = (EditText)findViewById(R.id.edit_phone);
        companyNameEdit = (EditText)findViewById(R.id.edit_company_name);
        companyAddressEdit = (EditText)findViewById(R.id.edit_company_address);
        verifyCodeEdit = (EditText)findViewById(R.id.edit_verify_code);

        idCardFrontView =  (ImageView)findViewById(R.id.idcard_front);
        idCardFrontView.setOnClickListener(this);
        idCardBackView = (ImageView)findViewById(R.id.idcard_back);
        idCardBackView.setOnClickListener(this);
        licenseView = (ImageView)findViewById(R.id.license_img);
        licenseView.setOnClickListener(this);

        phonePanel = findViewById(R.id.phone_panel);
        // The phone and code fields appear only when the session user has no phone. submitAuth
        // requires them only while they are shown.
        if(!TextUtils.isEmpty(UserSession.getInstance().user.getPhone())){
            phonePanel.setVisibility(View.GONE);
        }
        uploadButtonPanel = findViewById(R.id.upload_btn_panel);
    }

    /**
     * Called only from loadCompanyInfo when the server returns a non-empty ID number. Approved
     * submissions hide the upload panel, show the "passed" text and lock the inputs. Otherwise the
     * form stays editable and the phone panel is hidden, so a resubmission sends no phone or code.
     * The photo fields stay null in both cases, so resubmitting still requires picking all three
     * photos again.
     */
    private void fillCompanyInfo(String contractTxt,String idcard, String companyTxt,
                                 String companyAdressTxt, String frontImageUrl, String backImageUrl,
                                 String licenseUrl , boolean isPassed){

        contractEdit.setText(contractTxt);
        // Moves the cursor to the end of the filled name.
        contractEdit.setSelection(contractEdit.getText().length());
        idCardEdit.setText(idcard);
        companyNameEdit.setText(companyTxt);
        companyAddressEdit.setText(companyAdressTxt);

        ImageLoader.getInstance().displayImage(frontImageUrl,idCardFrontView);
        ImageLoader.getInstance().displayImage(backImageUrl,idCardBackView);
        ImageLoader.getInstance().displayImage(licenseUrl,licenseView);
        if(isPassed) {
            uploadButtonPanel.setVisibility(View.GONE);
            infoText.setText("已通过认证");
            infoText.setVisibility(View.VISIBLE);
            setInputsEnabled(false);
        }else{
            infoText.setVisibility(View.VISIBLE);
            phonePanel.setVisibility(View.GONE);
        }

    }

    /**
     * The shown code calls this only with false. Making the photo views unclickable also blocks
     * the route to pickImage.
     */
    private void setInputsEnabled(boolean enabled){

        contractEdit.setEnabled(enabled);
        idCardEdit.setEnabled(enabled);
        companyNameEdit.setEnabled(enabled);
        companyAddressEdit.setEnabled(enabled);
        idCardFrontView.setClickable(enabled);
        idCardBackView.setClickable(enabled);
        licenseView.setClickable(enabled);
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.get_verifycode:
                requestVerifyCode();
                break;
            case R.id.idcard_front:
                // The numbers passed here are the pickTarget values that onActivityResult uses to
                // choose a slot.
                pickImage(1);
                break;
            case R.id.idcard_back:
                pickImage(2);
                break;
            case R.id.license_img:
                pickImage(3);
                break;
            case R.id.btn_auth:
                submitAuth();
                break;
            case R.id.topbar_left_back:
            case R.id.topbar_left_back_panel:
                finish();
                break;
            default:break;
        }
    }

    /**
     * Single-select mode with a count of one and a camera entry. The request code 11 is the one
     * onActivityResult checks.
     */
    private void openImagePicker(){
        // 启动图片选择器
        Intent intent = new Intent(CompanyAuthActivity.this, MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        // 最大可选择图片数量
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
        // 选择模式
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
        // 默认选择
        if(selectedImages != null && selectedImages.size() > 0){
            intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, selectedImages);
        }
        startActivityForResult(intent, 11);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.logMessageWithTag("p","MinePage收到权限通知:"+requestCode);
        switch (requestCode){
            // 102 is the request code pickImage passes to requestPermissions.
            case 102:{
                // If request is cancelled, the result arrays are empty.
                if (permissions != null && permissions.length!= 0
                        && grantResults != null && grantResults.length != 0) {

                    for(int i =0;i < permissions.length;i++){
                        LogUtils.logMessage("授权结果:"+permissions[i]+grantResults[i]);
                    }

                    // Only READ_EXTERNAL_STORAGE is requested, so the picker opens at most once
                    // here, and only if that entry was granted.
                    for(int i = 0;i < permissions.length;i++){
                        if(Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])){
                            if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                                ToastUtil.showToast("上传头像需要访问SD卡权限");
                                return;
                            }else{
                                openImagePicker();
                            }
                        }
                    }

                } else {
                    ToastUtil.showToast("上传头像需要访问SD卡权限");
                }
                return;
            }
        }
    }

    /**
     * Below Android M, storage permission comes with the install, so the picker opens at once.
     * From M on there are three branches: already granted opens the picker; when no rationale
     * would be shown and AppUtils.requestedBefore reports true, a dialog points to the app's
     * settings page instead of asking again; otherwise the system prompt is shown and its answer
     * arrives in onRequestPermissionsResult.
     */
    private void pickImage(int target){
        pickTarget = target;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogUtils.logMessage("手机系统版大于等于AndroidM 先申请权限");
            List<String> permissions = new ArrayList<>();

            if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if(permissions.size() == 0){
                openImagePicker();
            }else if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                    && AppUtils.requestedBefore(Manifest.permission.READ_EXTERNAL_STORAGE)){
                permissionDialog = new CommonAlertDialog.Builder(CompanyAuthActivity.this);
                String appName = getResources().getString(R.string.app_name);
                permissionDialog
                        .setMessage("亲，上传头像需要访问SD卡权限，请在设置中允许\""+appName+"\"访问SD卡")
                        .setCancelable(true)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //引导用户至设置页手动开启
                                Uri packageURI = Uri.parse("package:"+ CompanyAuthActivity.this.getPackageName());
                                Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                startActivity(settingsIntent);
                            }
                        })
                        .setNegativeButton("取消",null);
                permissionDialog.show(getSupportFragmentManager(),"permissiontips");
            }else{
                requestPermissions(permissions.toArray(new String[permissions.size()]), 102);
            }
        }else{
            openImagePicker();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a different request code leaves all stored paths unchanged.
        if(requestCode == 11 && resultCode == RESULT_OK){

            //获取选择器返回的数据
            selectedImages = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            // The picker is limited to one image, so the joined string is the single chosen path.
            // Two paths would be concatenated into one invalid path.
            StringBuilder sb = new StringBuilder();
            for(String p : selectedImages){
                sb.append(p);
            }

            String pickPath = sb.toString();
            LogUtils.logMessage("image"+pickPath);
            if(pickTarget == 1){
                idCardFrontPath = pickPath;
                // loadBitmap finishes this screen and returns null if the file is missing, so the
                // path is stored even when the preview fails.
                idCardFrontView.setImageBitmap(loadBitmap(idCardFrontPath));
            }else if(pickTarget == 2){
                idCardBackPath = pickPath;
                idCardBackView.setImageBitmap(loadBitmap(idCardBackPath));
            }else{
                licensePath = pickPath;
                licenseView.setImageBitmap(loadBitmap(licensePath));
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog and posts the username. A response with code 0 holds
     * the fields of an earlier submission under "response". A parse failure shows a toast instead.
     */
    private void loadCompanyInfo(){

        progressDialog = new CommonProgressDialog();
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(),null);

        HashMap<String,Object> map = new HashMap<>();
        map.put("username",UserSession.getInstance().user.getUsername());

        ApiClient.getInstance().postJson("getConfirmCorporationUserInfoResult",map)
                .subscribe(new ProgressObserver(progressDialog){
                    @Override
                    public void onNext(Object o) {
                        handleResponse((String)o);
                    }

                    public void handleResponse(String response){
                        if(progressDialog != null){
                            progressDialog.dismiss();
                        }
                        LogUtils.logMessage(response);
                        try {
                            // Code 0 is the success code. Parsing errors from here or from
                            // JSONObject end in the catch below.
                            int code = ResponseParser.getMsgCode(response);
                            if(code == 0){
                                JSONObject json = new JSONObject(response);
                                JSONObject jO = json.getJSONObject("response");

                                String contractTxt = jO.optString("contactName");
                                String idcard = jO.optString("contactIdCard");
                                String companyTxt = jO.optString("companyName");
                                String companyAdressTxt = jO.optString("companyAddress");
                                String frontImageUrl = jO.optString("contactFrontImg");
                                String backImageUrl = jO.optString("contactBackImg");
                                String licenseUrl = jO.optString("businessLicenseImg");
                                // optString gives "" and optBoolean gives false for missing keys,
                                // so an incomplete reply fills blanks instead of throwing.
                                boolean isPassed = jO.optBoolean("passed",false);

                                // An empty ID number is taken to mean nothing was submitted
                                // before, and the form is left as initViews set it.
                                if(!TextUtils.isEmpty(idcard)){
                                    fillCompanyInfo(contractTxt,idcard,companyTxt,companyAdressTxt,
                                            frontImageUrl,backImageUrl,licenseUrl,isPassed);
                                }
                            }else{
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
     * Checks run in form order, and the first failure shows a toast and returns before anything is
     * sent. Nothing is sent or compressed until every required value is present.
     */
    private void submitAuth(){
        String contractTxt = contractEdit.getText().toString();
        if(TextUtils.isEmpty(contractTxt)){
            ToastUtil.showToast("请输入姓名");
            return ;
        }
        String idcard = idCardEdit.getText().toString();
        if(TextUtils.isEmpty(idcard)){
            ToastUtil.showToast("请输入身份证");
            return ;
        }
        // Two accepted ID formats. The 18-character form has a six-digit area code starting 1-9, a
        // four-digit year, a two-digit month and day, three digits and a check character (a digit
        // or X). The 15-character form in the next pattern has a two-digit year and three trailing
        // digits.
        String regex1 = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}[\\dXx]$";
        String regex2 = "^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$";
        if(!Pattern.matches(regex1,idcard) && !Pattern.matches(regex2,idcard)){
            ToastUtil.showToast("请输入正确的身份证号");
            return ;
        }

        String companyTxt = companyNameEdit.getText().toString();
        if(TextUtils.isEmpty(companyTxt)){
            ToastUtil.showToast("请输入公司名称");
            return ;
        }
        String companyAddressTxt = companyAddressEdit.getText().toString();
        if(TextUtils.isEmpty(companyAddressTxt)){
            ToastUtil.showToast("请输入公司地址");
            return ;
        }

        String phone = phoneEdit.getText().toString();
        String verifyCode = verifyCodeEdit.getText().toString();
        // The phone and verification code are required only while their panel is shown: initViews
        // hides it when the session has a phone, and fillCompanyInfo when an earlier submission
        // exists.
        if(phonePanel.getVisibility() == View.VISIBLE){
            if(TextUtils.isEmpty(phone)){
                ToastUtil.showToast("请输入手机号");
                return ;
            }

            if(TextUtils.isEmpty(verifyCode)){
                ToastUtil.showToast("请输入验证码");
                return ;
            }
        }

        // Only photos picked on this screen count, because the images shown from an earlier
        // submission never set these paths.
        if(TextUtils.isEmpty(idCardFrontPath)){
            ToastUtil.showToast("请选择身份证正面照片");
            return ;
        }
        if(TextUtils.isEmpty(idCardBackPath)){
            ToastUtil.showToast("请选择身份证背面照片");
            return ;
        }
        if(TextUtils.isEmpty(licensePath)){
            ToastUtil.showToast("请选择营业执照照片");
            return ;
        }

        // Each request creates a new dialog and overwrites the field, and the response handler
        // dismisses whichever dialog the field holds at that time.
        progressDialog = new CommonProgressDialog();
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(),null);

        HashMap<String,Object> map = new HashMap<>();
        // The multipart upload carries the method name inside the map, unlike postJson, which
        // takes it as an argument.
        map.put("method","confirmCorporationUserInfo");
        map.put("username", UserSession.getInstance().user.getUsername());
        map.put("contactName",contractTxt);
        map.put("contactIdCard",idcard);
        map.put("companyName",companyTxt);
        map.put("companyAddress",companyAddressTxt);

        // Uses the same visibility test as the validation above, so the phone and code are sent
        // exactly when they were required.
        if(phonePanel.getVisibility() == View.VISIBLE){
            map.put("tel",phone);
            map.put("validateCode",verifyCode);
        }

        // Compression happens only after validation passes, so failed checks leave no copies
        // behind.
        uploadFrontPath = AppUtils.compressImageToDcim(idCardFrontPath);
        uploadBackPath = AppUtils.compressImageToDcim(idCardBackPath);
        uploadLicensePath = AppUtils.compressImageToDcim(licensePath);


        map.put("contactFrontImg", new File(uploadFrontPath));
        map.put("contactBackImg", new File(uploadBackPath));
        map.put("businessLicenseImg", new File(uploadLicensePath));

        ApiClient.getInstance().uploadMultipart(map)
                .subscribe(new ProgressObserver(progressDialog){
                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String response){
                        if(progressDialog != null){
                            progressDialog.dismiss();
                        }
                        LogUtils.logMessage(response);

                        try {
                            int code = ResponseParser.getMsgCode(response);
                            // On success the compressed copies are deleted. They stay on disk when
                            // the server returns an error or the reply cannot be parsed, and the
                            // form stays editable either way.
                            if(code == 0){
                                ToastUtil.showToast("企业认证信息提交完毕，等外审核");
                                infoText.setVisibility(View.VISIBLE);
                                new File(uploadFrontPath).delete();
                                new File(uploadBackPath).delete();
                                new File(uploadLicensePath).delete();
                            }else{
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
     * Validates the phone number, then posts it with usage "register" to the validateCode
     * endpoint. A code 0 reply starts the countdown on the resend button.
     */
    private void requestVerifyCode(){
        String phone = phoneEdit.getText().toString();

        if(TextUtils.isEmpty(phone)){
            ToastUtil.showToast("请输入手机号");
            return ;
        }
        // Accepts 11 digits: a 1, then a digit from 3 to 9, then nine more digits. For example,
        // 13800000000 passes and 12800000000 fails.
        String regex1 = "^1(3|4|5|6|7|8|9)\\d{9}$";

        if (!Pattern.matches(regex1, phone)) {
            Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String,Object> map = new HashMap<>();
        map.put("tel",phone);
        map.put("usage","register");

        progressDialog = new CommonProgressDialog();
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(),null);

        ApiClient.getInstance().postJson("validateCode",map)
                .subscribe(new ProgressObserver(progressDialog){
                    @Override
                    public void onNext(Object o) {
                        handleResponse((String)o);
                    }

                    public void handleResponse(String response){
                        if(progressDialog != null){
                            progressDialog.dismiss();
                        }
                        LogUtils.logMessage(response);

                        try {
                            int code = ResponseParser.getMsgCode(response);
                            if(code == 0){
                                ToastUtil.showToast("验证码已发送");
                                //开始倒计时
                                countdownHandler.sendEmptyMessage(1);
                            }else{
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
     * Files of 1024 KB or less decode at full size. Larger ones decode at half width and height
     * and are then scaled and center-cropped to 800×800. For example, a 3 MB, 4000×3000 photo
     * gives size 3072, decodes to 2000×1500 and comes back at 800×800. A missing file shows a
     * toast, finishes the screen and returns null.
     */
    private Bitmap loadBitmap(String path){
        //在本地加载照片
        Bitmap bitmap = null;
        File file = new File(path);
        if(!file.exists()){
            ToastUtil.showToast(CompanyAuthActivity.this,"图片已被损坏，请重新选择");
            finish();
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Integer division rounds down, so a file of 1024 × 1024 + 1023 bytes gives 1024 and still
        // takes the full-size branch.
        long size = file.length()/(1024);
        if(size>1024){
            options.inSampleSize = 2;
            options.inJustDecodeBounds=false;
            Bitmap b1 =BitmapFactory.decodeFile(path, options);
            bitmap = ThumbnailUtils.extractThumbnail(b1,800,800);
        }else{
            bitmap = BitmapFactory.decodeFile(path, options);
        }

        return bitmap;
    }

    /**
     * A non-static inner class, so it reads the activity's countdownSeconds and verifyCodeButton
     * directly. Starting from 60, the button shows 60, 59 and so on down to 1, one second apart,
     * and the message after the one that showed 1 restores the label and enables the button.
     */
    private class CountdownHandler extends Handler {

        private WeakReference<? extends Context> contextRef;

        public CountdownHandler(Looper looper, WeakReference<? extends Context> contextRef) {
            super(looper);
            this.contextRef = contextRef;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled, and any other message is ignored.
            switch (msg.what) {
                case 1:
                    if (countdownSeconds >= 1) {
                        verifyCodeButton.setText("重新发送(" + countdownSeconds + ")");
                        verifyCodeButton.setTextColor(Color.parseColor("#ABABAB"));
                        verifyCodeButton.setEnabled(false);
                        --countdownSeconds;
                        // The button stays disabled while the countdown runs, so it cannot start a
                        // second request or countdown.
                        sendEmptyMessageDelayed(1, 1000);
                    } else {
                        verifyCodeButton.setText("获取验证码");
                        verifyCodeButton.setTextColor(Color.parseColor("#231814"));
                        verifyCodeButton.setEnabled(true);
                        countdownSeconds = 60;
                    }
            }
        }
    }

}
