/*
 * Collects a phone number for a user who arrives with a WXUserInfo parcel and passes it on
 * together with a verification code. The parcel is read from the launching intent and forwarded
 * unchanged to IdentitySelectActivity. Tapping the get-code text first asks the server whether the
 * number is registered. Only for an unregistered number does it request a code, and a successful
 * request starts a 60-second countdown driven by CountdownHandler messages on the main looper. The
 * next button only checks that both fields are non-empty before moving on.
 */
package com.syletro.smarttianyu.activity.ugc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.BaseActivity;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.CommonProgressDialog;
import com.syletro.smarttianyu.widget.ToastUtil;
import com.syletro.smarttianyu.wxapi.WXUserInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistWXPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private TextView getCodeText;
    private Button nextButton;

    /**
     * Written by both checkPhoneRegistered and submitPhoneAndCode, and read by sendVerifyCode, so
     * the code request posts the same number that passed the registration check.
     */
    private String phone;
    private String validateCode;
    /**
     * This default instance survives only when the intent carries no extras at all; otherwise it
     * is replaced by the "wxuserinfo" parcel.
     */
    private WXUserInfo wxUserInfo = new WXUserInfo();

    /**
     * Seconds left, shown on the get-code text. It drops by one per tick and is reset to 60 once
     * it reaches 0.
     */
    private int countdownSeconds = 60;
    private CountdownHandler countdownHandler;

    private CommonProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_wx_phone);
        // Bound to the looper of the thread running onCreate, which is the main thread, so
        // handleMessage may update views.
        countdownHandler = new CountdownHandler(Looper.myLooper(), new WeakReference<>(this));

        readIntentExtras();
        initViews();
    }

    private void readIntentExtras(){
        Bundle bundle = getIntent().getExtras();
        // If extras exist but lack "wxuserinfo", getParcelable yields null, and the user gets a
        // toast before the activity finishes. Without any extras, the default WXUserInfo is kept.
        if(bundle != null){
            wxUserInfo = bundle.getParcelable("wxuserinfo");
            if(wxUserInfo == null){
                ToastUtil.showToast("微信登录失败");
                finish();
            }
        }
    }

    private void initViews(){
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        nextButton = (Button)findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        verifyCodeEdit = (EditText)findViewById(R.id.edit_verify_code);
        phoneEdit = (EditText)findViewById(R.id.edit_phone);
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // May return null or empty, in which case the phone field stays blank.
        String tel = telephonyManager.getLine1Number();
        if(!TextUtils.isEmpty(tel)) {
            // Drops the first three characters whenever "+86" occurs in the number; for example
            // "+8613812345678" becomes "13812345678".
            if(tel.indexOf("+86") != -1){
                tel = tel.substring(3);
            }
            phoneEdit.setText(tel);
            // Puts the cursor after the prefilled number.
            phoneEdit.setSelection(phoneEdit.getText().toString().length());
        }

        getCodeText = (TextView)findViewById(R.id.get_verifycode);
        getCodeText.setOnClickListener(this);

        TextView topbarTitle = (TextView)findViewById(R.id.topbar_title);
        topbarTitle.setText("注册");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.get_verifycode:
                checkPhoneRegistered();
                break;
            case R.id.topbar_left_back:
            case R.id.topbar_left_back_panel:
                finish();
                break;
            case R.id.btn_next:
                submitPhoneAndCode();

        }
    }

    /**
     * Only emptiness is checked here, not the format regex used before sending a code. The number
     * and code travel as "tel" and "validateCode" extras, with wxUserInfo under the same key that
     * readIntentExtras reads. This activity stays on the back stack.
     */
    private void submitPhoneAndCode(){
        phone = phoneEdit.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            ToastUtil.showToast("请输入手机号");
            return;
        }

        validateCode = verifyCodeEdit.getText().toString().trim();
        if(TextUtils.isEmpty(validateCode)){
            ToastUtil.showToast("请输入验证码");
            return;
        }

        Intent intent = new Intent(this, IdentitySelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("wxuserinfo", wxUserInfo);
        bundle.putString("tel", phone);
        bundle.putString("validateCode", validateCode);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * First step of getting a code. It validates the number, posts it to "isRegisted", and calls
     * sendVerifyCode only when the server says the number is not registered.
     */
    private void checkPhoneRegistered(){
        phone = phoneEdit.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            ToastUtil.showToast("请输入手机号");
            return;
        }

        // Eleven digits: a 1, then a digit from 3 to 9, then nine more. "13812345678" passes,
        // while "12812345678" and any 10-digit number fail.
        String reg ="^1(3|4|5|6|7|8|9)\\d{9}$";//手机号正则表达式
        if(!Pattern.matches(reg,phone)){
            Toast.makeText(this, "手机号码格式不正确",Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> args = new HashMap<>();
        args.put("tel", phone);
        // A non-cancelable dialog, handed to ProgressObserver for the lifetime of the request.
        progressDialog = new CommonProgressDialog();
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(), null);
        ApiClient.getInstance().postJson("isRegisted", args).subscribe(new ProgressObserver(progressDialog) {
            @Override
            public void onNext(Object o) {
                onResponse((String)o);
            }

            public void onResponse(String response){
                LogUtils.logMessage(response);
                try{
                    int code = ResponseParser.getMsgCode(response);
                    if(code == 0){
                        JSONObject obj = new JSONObject(response);
                        JSONObject data = obj.getJSONObject("response");
                        // optBoolean gives false when the key is missing, so a reply without the
                        // flag is treated as unregistered and a code is sent.
                        boolean isRegisted = data.optBoolean("isRegisted");
                        if(!isRegisted){
                            sendVerifyCode();
                        }else{
                            ToastUtil.showToast("该手机号已注册");
                        }

                    }else{
                        ToastUtil.showToast(ResponseParser.getMsg(response));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }
        });
    }

    /**
     * Called only from the registration-check callback, after the number has been validated. It
     * replaces the progressDialog field, so the dismiss in its onResponse targets this request's
     * dialog.
     */
    private void sendVerifyCode(){
        Map<String, String> args = new HashMap<>();
        args.put("tel", phone);
        args.put("usage", "register");

        progressDialog = new CommonProgressDialog();
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(), null);

        ApiClient.getInstance().postJson("validateCode", args).subscribe(new ProgressObserver(progressDialog){
            @Override
            public void onNext(Object o) {
                onResponse((String)o);
            }

            public void onResponse(String response){
                if(RegistWXPhoneActivity.this.progressDialog != null){
                    RegistWXPhoneActivity.this.progressDialog.dismiss();
                }
                LogUtils.logMessage(response);
                try{
                    int code = ResponseParser.getMsgCode(response);
                    if(code == 0){
                        ToastUtil.showToast("验证码已发送");
                        // The guard stops a repeated successful request from starting a second
                        // tick chain, which would count down twice per second.
                        if(!countdownHandler.hasMessages(1)){
                            countdownHandler.sendEmptyMessage(1);
                        }
                    }else{
                        ToastUtil.showToast(ResponseParser.getMsg(response));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so no delayed message touches views after the activity is destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    /**
     * An inner class, so it reads the activity's fields directly. Each message with what 1 is one
     * countdown tick.
     */
    private class CountdownHandler extends Handler {
        private WeakReference<RegistWXPhoneActivity> activityRef;

        public CountdownHandler(Looper looper, WeakReference<RegistWXPhoneActivity> act){
            super(looper);
            activityRef = act;
        }

        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case 1:
                    // The first tick shows 60 and posts the next tick 1000 ms later. The sixtieth
                    // tick shows 1 and leaves 0, so the next tick, about 60 s after the first,
                    // restores the text, re-enables the view and resets the counter for the next
                    // send.
                    if(countdownSeconds>=1){
                        getCodeText.setText("重新发送("+countdownSeconds+")");
                        getCodeText.setTextColor(Color.parseColor("#ABABAB"));
                        getCodeText.setEnabled(false);
                        countdownSeconds--;
                        this.sendEmptyMessageDelayed(1, 1000);
                    }else{
                        getCodeText.setText("获取验证码");
                        getCodeText.setTextColor(Color.parseColor("#231814"));
                        getCodeText.setEnabled(true);
                        countdownSeconds = 60;
                    }
                    break;
            }
        }
    }
}
