/*
 * First step of registration or password reset: takes a phone number, checks its format, has the
 * server send an SMS code and then opens RegistInfoActivity with the number and mode. Registration
 * mode first asks "isRegisted" and requests a "register" code only when the number is not taken;
 * reset mode requests a "resetPwd" code directly. Whichever check runs sets the phone field from
 * the input, and the response handler that opens the next screen reads it.
 */
package com.syletro.smarttianyu.activity.ugc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.DeviceConstants;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.CommonProgressDialog;
import com.syletro.smarttianyu.widget.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/***

 注册&&找回密码第一步:验证手机号
 如果用来注册，则需要检查该手机号有没有被注册过。

 ***/
public class RegistPhoneActivity extends BaseActivity implements View.OnClickListener{

    private EditText phoneInput;
    /**
     * Set from the input by checkPhoneRegistered or requestResetCode before any request;
     * requestRegisterCode reads it without re-reading the input.
     */
    private String phone;
    /**
     * Read from MODE_KEY; MODE_DEFAULT means registration, any other value means password reset.
     */
    private int regType; //注册类型 默认注册


    private CommonProgressDialog progressDialog; //loading
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_phone);

        loadArguments();
        initViews();
    }


    public void loadArguments()
    {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        regType = bundle.getInt(DeviceConstants.MODE_KEY);
    }


    private void initViews()
    {
        View left_back = findViewById(R.id.topbar_left_back);
        left_back.setOnClickListener(this);
        View panel = findViewById(R.id.topbar_left_back_panel);
        panel.setOnClickListener(this);

        if (regType == DeviceConstants.MODE_DEFAULT)
            ((TextView)findViewById(R.id.topbar_title)).setText("注册");
        else
            ((TextView)findViewById(R.id.topbar_title)).setText("获取验证码");

        nextButton = (Button)findViewById(R.id.btn_regist_next);
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(true);

        phoneInput = (EditText) findViewById(R.id.edit_phone);
        // getLine1Number can return null or empty when the SIM does not expose the number; the
        // field then stays blank for manual entry.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String phone = tm.getLine1Number();//获取本机号码

        /**自动填充手机号**/
        if (!TextUtils.isEmpty(phone))
        {
            // Removes a "+86" country prefix, e.g. "+8613812345678" becomes "13812345678", so the
            // value fits the 11-digit check.
            if (phone.indexOf("+86") != -1)
                phone = phone.substring(3);

            phoneInput.setText(phone);
            phoneInput.setSelection(phoneInput.getText().toString().length());
        }
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.topbar_left_back_panel:
            case R.id.topbar_left_back:
                finish();
                break;
            case R.id.btn_regist_next:
                if (regType == DeviceConstants.MODE_DEFAULT)
                    checkPhoneRegistered();
                else
                    requestResetCode();
                break;
        }
    }


    /**
     * <b>功能：</b>检查该手机号是否已注册
     **/

    private void checkPhoneRegistered()
    {
        // Registration path: check the network, validate the number, then ask the server whether
        // it is registered.
        if (!AppUtils.isNetworkAvailable())
        {
            ToastUtil.showToast(R.string.network_error);
            return;
        }


        phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone))
        {
            ToastUtil.showToast("请输入手机号");
            return;
        }
        // Requires 11 digits starting with 1 whose second digit is 3 to 9: "13812345678" passes,
        // "12812345678" fails, and the 10-digit "1381234567" fails.
        if (!Pattern.matches("^1(3|4|5|6|7|8|9)\\d{9}$", phone))
        {
            Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("tel", phone);
        progressDialog = new CommonProgressDialog();
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(), null);
        ApiClient.getInstance().postJson("isRegisted", params).subscribe(new ProgressObserver(progressDialog) {
            @Override
            public void onNext(Object o) { handleResponse((String)o); }

            public void handleResponse(String response)
            {
                LogUtils.logMessage(response);

                try
                {
                    int status = ResponseParser.getMsgCode(response);
                    if (status ==0)
                    {
                        JSONObject data = new JSONObject(response);
                        JSONObject info = data.getJSONObject("response");
                        // optBoolean gives false when the key is absent, so a missing flag is
                        // treated as not registered and a code is requested.
                        boolean isRegisted = info.optBoolean("isRegisted");
                        if (!isRegisted)
                            requestRegisterCode();
                        else
                            ToastUtil.showToast("该手机号已注册");
                    }
                    else
                        ToastUtil.showToast(ResponseParser.getMsg(response));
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
     * Called once isRegisted reports false; sends the "register" code request for the stored phone
     * and opens RegistInfoActivity on status 0.
     */
    private void requestRegisterCode()
    {
        Map<String, String> params = new HashMap<>();
        params.put("tel", phone);
        params.put("usage", "register");
        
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
                        Intent intent = new Intent(RegistPhoneActivity.this, RegistInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("phone", phone);
                        // MODE_DEFAULT makes RegistInfoActivity show the registration title and
                        // forward to IdentitySelectActivity.
                        bundle.putInt(DeviceConstants.MODE_KEY, DeviceConstants.MODE_DEFAULT);  //默认注册方式
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    else
                    ToastUtil.showToast(ResponseParser.getMsg(response));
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
     * Reset path: same network and format checks, but no registration check; whether the number
     * exists is left to the server's reply.
     */
    private void requestResetCode()
    {
        if (!AppUtils.isNetworkAvailable())
        {
            ToastUtil.showToast(this, R.string.network_error);
            return;
        }

        phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone))
        {
            ToastUtil.showToast("请输入手机号");
            return;
        }
        if (!Pattern.matches("^1(3|4|5|6|7|8|9)\\d{9}$", phone))
        {
            ToastUtil.showToast("手机号码格式不正确");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("tel", phone);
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
                        Intent intent = new Intent(RegistPhoneActivity.this, RegistInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("phone", phone);
                        // RegistInfoActivity treats any mode other than MODE_DEFAULT as reset and
                        // posts the new password to "resetPwd".
                        bundle.putInt(DeviceConstants.MODE_KEY, DeviceConstants.MODE_RESET_PWD);  //重置密码方式
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    else
                        ToastUtil.showToast(ResponseParser.getMsg(response));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }
        });
    }
}
