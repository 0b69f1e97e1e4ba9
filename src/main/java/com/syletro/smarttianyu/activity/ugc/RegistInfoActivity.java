/*
 * Second step of phone registration or password reset: collects the SMS code and a password for
 * the phone number passed in. regType from the extras picks the mode; default mode validates and
 * forwards the number, code and hashed password to IdentitySelectActivity, and any other mode
 * posts them to "resetPwd" and returns to LoginActivity. A CountdownHandler disables the get-code
 * button during a countdown, started when the views are built and again after each successful
 * "validateCode" request. The handler and the activity share countdownSeconds, which the handler
 * counts down and resets.
 */
package com.syletro.smarttianyu.activity.ugc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.BaseActivity;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.DeviceConstants;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.CommonProgressDialog;
import com.syletro.smarttianyu.widget.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;

/***

 手机号注册后填写其他信息

 ***/
public class RegistInfoActivity extends BaseActivity implements View.OnClickListener{

    private EditText codeInput;
    private EditText passwordInput;

    private String phone;
    /**
     * Compared with MODE_DEFAULT; any other value is treated as password reset.
     */
    private int regType; //注册类型 默认注册


    /**
     * Created in onCreate before initViews, because initViews sends the first countdown tick.
     */
    private CountdownHandler countdownHandler;
    /**
     * Seconds left in the countdown; each tick decrements it, and it is reset to 60 when it
     * reaches zero so the next countdown starts full.
     */
    private int countdownSeconds = 60;
    private TextView getCodeButton;
    private CommonProgressDialog progressDialog; //loading


    private Button eyeButton;   //密码显示切换按钮
    private Button commitButton;
    /**
     * 0 means the password is masked, 1 means it is shown; flipped by togglePasswordVisibility.
     */
    private int passwordVisible = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_info);
        // Looper.myLooper() in onCreate is the main looper, so handleMessage runs on the UI thread
        // and may update the button.
        countdownHandler = new CountdownHandler(Looper.myLooper(), new WeakReference<RegistInfoActivity>(this));
        loadArguments();
        initViews();
    }

    private void initViews()
    {
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        commitButton = (Button)findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);

        codeInput = (EditText)findViewById(R.id.edit_verify_code);
        passwordInput = (EditText) findViewById(R.id.edit_passwd);
        getCodeButton = (TextView)findViewById(R.id.get_verifycode);
        getCodeButton.setOnClickListener(this);

        // In registration mode the commit button reads "下一步" because the flow continues on another
        // screen instead of submitting here.
        if (regType == DeviceConstants.MODE_DEFAULT)
        {
            ((TextView)findViewById(R.id.topbar_title)).setText("注册");
            commitButton.setText("下一步");
        }
        else
        {
            ((TextView)findViewById(R.id.topbar_title)).setText("找回密码");
            passwordInput.setHint("请输入新密码(6-32位字母数字组合)");
        }
        eyeButton = (Button)findViewById(R.id.eye_btn);
        eyeButton.setOnClickListener(this);

        //发送初始化倒计时
        countdownHandler.sendEmptyMessage(1);
    }



    /**
     * Expects extras carrying "phone" and MODE_KEY, as RegistPhoneActivity supplies them;
     * Bundle.getInt yields 0 if the key is absent.
     */
    private void loadArguments()
    {
        Bundle bundle = getIntent().getExtras();
        phone = bundle.getString("phone");
        regType = bundle.getInt(DeviceConstants.MODE_KEY);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.get_verifycode:
                requestVerifyCode();
                break;
            case R.id.topbar_left_back_panel:
            case R.id.topbar_left_back:
                finish();
                break;
            case R.id.btn_commit:
                if (regType == DeviceConstants.MODE_DEFAULT)
                    submitRegister();
                else
                    submitResetPassword();
                break;
            case R.id.eye_btn:
                togglePasswordVisibility();
                break;
        }
    }



    /**
     * Validates locally and makes no request; the number, code and hashed password travel as
     * extras to IdentitySelectActivity with reg_type set to phone registration.
     */
    private void submitRegister()
    {
        String verifyCode = codeInput.getText().toString().trim();
        String pwd = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode))
        {
            ToastUtil.showToast(this, "请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(pwd))
        {
            ToastUtil.showToast(this, "请输入密码");
            return;
        }
        // The lookaheads require at least one digit and one ASCII letter anywhere, and .{6,32}
        // bounds the length: "abc123" passes, "abcdef" fails (no digit), "a1b2c" fails (5
        // characters). Input was trimmed, so edge spaces do not count.
        if (!Pattern.matches("^(?=.*\\d)(?=.*[a-zA-Z]).{6,32}$", pwd))
        {
            ToastUtil.showToast(this, "密码至少需要包含字母和数字,长度6~32位");
            return;
        }

        Intent intent = new Intent(RegistInfoActivity.this, IdentitySelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("reg_type", DeviceConstants.REG_TYPE_PHONE);
        bundle.putString("tel", phone);
        bundle.putString("validateCode", verifyCode);
        // The password is Base64-encoded and then MD5-hashed; submitResetPassword applies the same
        // transform, so both paths send the password in the same form.
        bundle.putString("pwd", AppUtils.md5(AppUtils.base64Encode(pwd)));
        intent.putExtras(bundle);
        startActivity(intent);
    }



    /**
     * Checks the network first, applies the same input checks as submitRegister, then posts tel,
     * validateCode and passwd to "resetPwd".
     */
    private void submitResetPassword()
    {
        if (!AppUtils.isNetworkAvailable())
        {
            ToastUtil.showToast(R.string.network_error);
            return;
        }

        String verifyCode = codeInput.getText().toString().trim();
        String pwd = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode))
        {
            ToastUtil.showToast("请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(pwd))
        {
            ToastUtil.showToast("请输入密码");
            return;
        }
        if (!Pattern.matches("^(?=.*\\d)(?=.*[a-zA-Z]).{6,32}$", pwd))
        {
            ToastUtil.showToast(this,"密码至少需要包含字母和数字,长度6~32位");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("tel", phone);
        params.put("validateCode", verifyCode);
        params.put("passwd", AppUtils.md5(AppUtils.base64Encode(pwd)));

        progressDialog = new CommonProgressDialog();
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(), null);

        ApiClient.getInstance().postJson("resetPwd", params).subscribe(new ProgressObserver(progressDialog) {
            @Override
            public void onNext(Object o) { handleResponse((String)o);}

            public void handleResponse(String response)
            {
                if (progressDialog != null)
                    progressDialog.dismiss();

                LogUtils.logMessage(response);

                try
                {
                    int status = ResponseParser.getMsgCode(response);
                    if (status ==0)
                    {
                        ToastUtil.showToast("重置密码成功");
                        Intent intent = new Intent(RegistInfoActivity.this, LoginActivity.class);
                        // With FLAG_ACTIVITY_CLEAR_TOP, if a LoginActivity is already in the back
                        // stack, the activities above it, this one included, are closed and that
                        // instance comes forward.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else
                    {
                        ToastUtil.showToast(ResponseParser.getMsg(response));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }
        });
    }


    /**
     * The "usage" value follows regType, "register" or "resetPwd"; on status 0 a new countdown
     * starts.
     */
    private void requestVerifyCode()
    {
        Map<String, String> params = new HashMap<>();
        params.put("tel", phone);
        if (regType == DeviceConstants.MODE_DEFAULT)
            params.put("usage", "register");

        else
            params.put("usage", "resetPwd");

        progressDialog = new CommonProgressDialog();
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(), null);
        ApiClient.getInstance().postJson("validateCode", params).subscribe(new ProgressObserver(progressDialog) {
            @Override
            public void onNext(Object o) {
                handleResponse((String)o);
            }

            public void handleResponse(String response)
            {
                if (progressDialog != null)
                    progressDialog.dismiss();

                LogUtils.logMessage(response);

                try
                {
                    int status = ResponseParser.getMsgCode(response);
                    if (status ==0)
                    {
                        ToastUtil.showToast("验证码已发送");
                        // The button is disabled while counting, so a tap on it reaches this
                        // request after a countdown has ended and reset countdownSeconds to 60.
                        countdownHandler.sendEmptyMessage(1);
                    }
                    else
                    {
                        ToastUtil.showToast(ResponseParser.getMsg(response));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }
        });
    }



    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops pending delayed ticks so none run after the activity is destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Drives the resend countdown through message 1, rescheduling itself once a second.
     */
    private class CountdownHandler extends Handler
    {
        private WeakReference<RegistInfoActivity> activityRef;

        public CountdownHandler(Looper looper, WeakReference<RegistInfoActivity> ref)
        {
            super(looper);
            this.activityRef = ref;
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    // From 60, ticks show 60, 59, … 1 one second apart with the button disabled;
                    // the 61st tick finds 0, re-enables the button, restores its label and resets
                    // the count to 60.
                    if (countdownSeconds >= 1)
                    {
                        getCodeButton.setText("重新发送(" + countdownSeconds + ")");
                        getCodeButton.setTextColor(Color.parseColor("#ABABAB"));
                        getCodeButton.setEnabled(false);
                        countdownSeconds--;
                        sendEmptyMessageDelayed(1, 1000);
                    }
                    else
                    {
                        getCodeButton.setText("获取验证码");
                        getCodeButton.setTextColor(Color.parseColor("#231814"));
                        getCodeButton.setEnabled(true);
                        countdownSeconds = 60;
                    }
                    break;
            }
        }
    }


    /**
     * <b>功能：</b>密码可以见切换按钮
     **/

    private void togglePasswordVisibility()
    {
        // Switches the field between plain and masked text and swaps the eye icon; afterwards the
        // cursor is moved to the end so it sits after the last character.
        if (passwordVisible == 0)
        {
            //设置EditText的密码为可见的
            eyeButton.setBackgroundResource(R.mipmap.eye_open);
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordVisible = 1;
        } else
        {
            //设置EditText的密码为不可见的
            eyeButton.setBackgroundResource(R.mipmap.eye_closed);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordVisible = 0;
        }

        /**调整光标**/
        passwordInput.setSelection(passwordInput.length());
    }
}
