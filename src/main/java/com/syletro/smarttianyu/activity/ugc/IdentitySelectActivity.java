/*
 * Lets a new user pick a personal or company account after either a phone sign-up or a WeChat
 * sign-in, then completes that sign-up with the server. parseIntent reads which flow started the
 * screen and its data into fields. The two identity buttons check regType to choose between
 * registerAccount and weixinLogin, and each sends the chosen user type. On a zero msgCode, both
 * store the user in the session and the local database, then open LoginActivity with
 * TYPE_LOGIN_FINISH; other codes show the server's message.
 */
package com.syletro.smarttianyu.activity.ugc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.BaseActivity;
import com.syletro.smarttianyu.database.UserDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.DeviceConstants;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.model.User;
import com.syletro.smarttianyu.widget.CommonProgressDialog;
import com.syletro.smarttianyu.widget.ToastUtil;
import com.syletro.smarttianyu.wxapi.WXUserInfo;

import java.util.HashMap;

import org.json.JSONException;

public class IdentitySelectActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Set only in the WeChat flow, from the wxuserinfo extra; weixinLogin reads its profile
	 * fields.
	 */
	private WXUserInfo wxUserInfo;
	/**
	 * phone and validateCode are read in both flows, and both requests send them; password is read
	 * only in the phone flow.
	 */
	private String phone, validateCode, password;
	/**
	 * Chooses the flow. It is only compared with REG_TYPE_PHONE, and any other value is treated as
	 * WeChat.
	 */
	private int regType;
	private CommonProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.identity_select);
		// parseIntent runs before initViews. Its finish() calls don't end onCreate, so the views
		// are still set up and the activity closes afterwards.
		parseIntent();
		initViews();
	}

	/**
	 * There are two flows. REG_TYPE_PHONE means phone and password registration, which needs
	 * tel, validateCode and pwd. Any other reg_type is taken as WeChat login and needs wxuserinfo.
	 * With no extras, nothing is read and every field keeps its default.
	 */
	private void parseIntent() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			regType = bundle.getInt("reg_type");
			phone = bundle.getString("tel");
			validateCode = bundle.getString("validateCode");
			if(regType == DeviceConstants.REG_TYPE_PHONE){
				password = bundle.getString("pwd");
				if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(validateCode) || TextUtils.isEmpty(password)){
					ToastUtil.showToast("注册异常");
					finish();
				}
			}else {
				wxUserInfo = bundle.getParcelable("wxuserinfo");
				if (wxUserInfo == null) {
					ToastUtil.showToast("微信登录失败");
					finish();
					return;
				}
				LogUtils.logMessage("传递微信userinfo，nickname:"+wxUserInfo.getNickname());
			}
		}
	}

	private void initViews() {
		((TextView) findViewById(R.id.topbar_title)).setText("注册");
		findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        findViewById(R.id.identity_personal).setOnClickListener(this);
        findViewById(R.id.identity_company).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_back:
		case R.id.topbar_left_back_panel:
			finish();
			break;
		case R.id.identity_personal:
			// regType chooses which request an identity button sends. Personal sends USER_TYPE_PERSONAL and
			// company sends USER_TYPE_COMPANY, in both flows.
			if(regType == DeviceConstants.REG_TYPE_PHONE){
				registerAccount(DeviceConstants.USER_TYPE_PERSONAL);
			}else{
				weixinLogin(DeviceConstants.USER_TYPE_PERSONAL);
			}
			break;
		case R.id.identity_company:
			if(regType == DeviceConstants.REG_TYPE_PHONE){
				registerAccount(DeviceConstants.USER_TYPE_COMPANY);
			}else{
				weixinLogin(DeviceConstants.USER_TYPE_COMPANY);
			}
			break;
		}
	}
	
	/**
	 * Posts the WeChat profile, the chosen user type and any phone and code from the intent to
	 * weixinLogin. On success the server's user is parsed, copied into the session's user object,
	 * named in the session and saved through UserDao before LoginActivity opens. A transport error
	 * shows a WeChat-login toast after the base observer's own handling.
	 */
	private void weixinLogin(final int type){
        progressDialog = new CommonProgressDialog();
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(), null);
		HashMap<String, Object> params = new HashMap<>();
		params.put("nickname", wxUserInfo.getNickname());
		params.put("headimgurl", wxUserInfo.getHeadimgurl());
		params.put("unionid", wxUserInfo.getUnionid());
		params.put("sex", AppUtils.genderLabel(wxUserInfo.getSex()));
		params.put("city", wxUserInfo.getCity());
        params.put("type", type);
		params.put("tel", phone);
		params.put("validateCode", validateCode);

        ApiClient.getInstance().postJson("weixinLogin", params).subscribe(new ProgressObserver(progressDialog) {
            @Override
            public void onNext(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                LogUtils.logMessage("Server返回:" + response);
                // The user can't cancel the dialog, so this dismiss is what closes it when a
                // response arrives.
                if (progressDialog != null) progressDialog.dismiss();
                try {
                    int msgCode = ResponseParser.getMsgCode(response);
                    if (msgCode == 0) {
                        User user = ResponseParser.parseUser(response);
                        UserSession.getInstance().user.copy(user);
                        // The session name is taken from the parsed user, so later requests that
                        // read UserSession's username use the server's name.
                        UserSession.getInstance().setUsername(user.getUsername());
                        UserDao.getInstance().saveUser(user);//保存用户到数据库
                        Intent intent = new Intent(IdentitySelectActivity.this, LoginActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", DeviceConstants.TYPE_LOGIN_FINISH);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        String msg = ResponseParser.getMsg(response);
                        ToastUtil.showToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.showToast("微信登录失败");
            }
        });
	}
	
	/**
	 * Posts phone, code, password and user type to register. The success response isn't parsed for
	 * a user. Instead, the session user is filled locally with the phone as both user name and
	 * phone number plus the chosen type, then saved, and LoginActivity opens as in the WeChat
	 * flow. The password is sent but not stored on the session user.
	 */
	private void registerAccount(final int type){
        progressDialog = new CommonProgressDialog();
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(), null);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("tel", phone);
		params.put("validateCode", validateCode);
		params.put("passwd", password);
		params.put("type", type);

        ApiClient.getInstance().postJson("register", params).subscribe(new ProgressObserver(progressDialog) {
            @Override
            public void onNext(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                LogUtils.logMessage("Server返回:" + response);
                if (progressDialog != null) progressDialog.dismiss();
                try {
                    int msgCode = ResponseParser.getMsgCode(response);
                    if (msgCode == 0) {
                        // The phone number becomes the user name. For example, signing up with a
                        // number makes that number the name that later requests send.
                        UserSession.getInstance().user.setUsername(phone);
                        UserSession.getInstance().user.setType(type);
                        UserSession.getInstance().user.setPhone(phone);
                        UserSession.getInstance().setUsername(phone);
                        UserDao.getInstance().saveUser(UserSession.getInstance().user);//保存用户到数据库
                        Intent intent = new Intent(IdentitySelectActivity.this, LoginActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", DeviceConstants.TYPE_LOGIN_FINISH);
                        intent.putExtras(bundle);
                        startActivity(intent);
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
}
