/*
 * Signs a user in with a username and password through the "login" JSON call, or starts a WeChat
 * authorization request, and also opens the phone registration screen in normal or password-reset
 * mode. When the server returns result code 0, the parsed user goes into the in-memory UserSession
 * and is stored through UserDao. A background thread then waits on a CountDownLatch shared with
 * StartupTasks.FavoritesThread and closes the screen on the UI thread. A later intent arriving
 * through onNewIntent whose "type" extra equals DeviceConstants.TYPE_LOGIN_FINISH also closes it.
 */
package com.syletro.smarttianyu.activity.ugc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.SmartTYApplication;
import com.syletro.smarttianyu.activity.BaseActivity;
import com.syletro.smarttianyu.database.UserDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.startup.StartupTasks;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.DeviceConstants;
import com.syletro.smarttianyu.util.StatisticsUtils;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.model.User;
import com.syletro.smarttianyu.widget.CommonProgressDialog;
import com.syletro.smarttianyu.widget.ToastUtil;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText userNameEdit, passwdEdit; // 用户名和密码
    private Button mLogin_btn, weixinLoginBtn; // 登录按钮

    /**
     * Recreated for each login attempt; the observer reads this field when the reply arrives and
     * dismisses whichever dialog it holds then.
     */
    private CommonProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }



    @Override
    protected void onNewIntent(Intent intent) {
        // Only intents delivered to an already running instance reach handleIntent; the launching
        // intent seen in onCreate is never checked for the finish type.
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * 处理intent
     *
     * @param intent
     */
    public void handleIntent(Intent intent) {
        Bundle extra = intent.getExtras();
        if (null != extra) {
            // Only the "type" extra matters here; when it is missing it reads as 0.
            int type = extra.getInt("type", 0);
            /**收到该类型时关闭登录页*/
            if (type == DeviceConstants.TYPE_LOGIN_FINISH) {
                finish();
            }
        }
    }

    /**
     * 初始化组件
     */
    private void initViews() {

        // The back arrow and its surrounding panel share one handler, so a tap on either closes
        // the screen.
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);

        ((TextView) findViewById(R.id.topbar_title)).setText("登录");

        findViewById(R.id.regist).setOnClickListener(this);
        mLogin_btn = (Button) findViewById(R.id.btn_login);
        mLogin_btn.setOnClickListener(this);
        mLogin_btn.setEnabled(true);
        findViewById(R.id.forget_pwd).setOnClickListener(this);

        userNameEdit = (EditText) findViewById(R.id.edit_username);
        passwdEdit = (EditText) findViewById(R.id.edit_passwd);
        weixinLoginBtn = (Button) findViewById(R.id.weixin_login);
        weixinLoginBtn.setOnClickListener(this);
    }

    /**
     * 处理单击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topbar_left_back_panel:
            case R.id.topbar_left_back:
                finish();
                break;
            case R.id.btn_login:
                doLogin();
                break;
            // Registration and password reset open the same RegistPhoneActivity; only the MODE_KEY
            // extra (MODE_DEFAULT versus MODE_RESET_PWD) tells it which flow to run, and each path
            // logs its own statistics event.
            case R.id.regist: {
                Intent intent = new Intent(LoginActivity.this, RegistPhoneActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt(DeviceConstants.MODE_KEY, DeviceConstants.MODE_DEFAULT);
                intent.putExtras(bundle);
                startActivity(intent);
                StatisticsUtils.onEvent(LoginActivity.this, "login_regist");
                break;
            }
            case R.id.forget_pwd: {
                Intent intent = new Intent(LoginActivity.this, RegistPhoneActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt(DeviceConstants.MODE_KEY, DeviceConstants.MODE_RESET_PWD);
                intent.putExtras(bundle);
                startActivity(intent);
                StatisticsUtils.onEvent(LoginActivity.this, "login_resetpwd");
                break;
            }
            case R.id.weixin_login: {
                // Without the WeChat app installed the user only sees a toast and no SDK request
                // is sent.
                if (!SmartTYApplication.getInstance().wxApi.isWXAppInstalled()) {
                    ToastUtil.showToast("没有安装微信,请先安装微信!");
                    return;
                } else {
                    // Asks for the snsapi_userinfo scope with a fixed state string; this class
                    // does not handle the authorization reply and only reacts later if an intent
                    // carrying TYPE_LOGIN_FINISH arrives.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "smartty_wx_login";
                    SmartTYApplication.getInstance().wxApi.sendReq(req);

                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * 执行登录操作
     */
    private void doLogin() {
        // The event is counted before any check, so "login_login" is logged even when there is no
        // network or a field is empty.
        StatisticsUtils.onEvent(LoginActivity.this, "login_login");
        // Checks run in the order network, username, password; the first failure shows a toast and
        // stops, so nothing is sent until all three pass.
        if (!AppUtils.isNetworkAvailable()) {
            //如果没有网络则提示
            ToastUtil.showToast(R.string.network_error);
        } else {
            //获取用户在界面中输入的信息
            final String userName = userNameEdit.getText().toString().trim();
            // Both fields are trimmed, so " abc " and "abc" log in the same way, and an entry of
            // only spaces becomes empty and is rejected below.
            final String passWord = passwdEdit.getText().toString().trim();
            //如果用户名或密码为空，则提示用户
            if (TextUtils.isEmpty(userName)) {
                Toast.makeText(LoginActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(passWord)) {
                Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
            } else {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("username", userName);
                // The password is not sent as typed: the field carries the MD5 of its Base64 text,
                // so the same two steps must be applied wherever this password is checked.
                params.put("passwd", AppUtils.md5(AppUtils.base64Encode(passWord)));
                //显示进度框
                progressDialog = new CommonProgressDialog();
                // Not cancelable, so the back key cannot dismiss it while the request is pending;
                // it is closed in onSuccess.
                progressDialog.setCancelable(false);
                progressDialog.show(getFragmentManager(), null);
                ApiClient.getInstance().postJson("login", params)
                        .subscribe(new ProgressObserver(progressDialog) {
                            @Override
                            public void onNext(Object o) {
                                // Each emitted item is cast to String, so the "login" call must
                                // deliver the raw response body as text.
                                onSuccess((String) o);
                            }

                            //网络请求成功后如何处理
                            public void onSuccess(String result) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                LogUtils.logMessage(result);
                                try {
                                    // Code 0 means success; any other code shows the server's own
                                    // message through ResponseParser.getMsg, and unparsable JSON
                                    // shows a parse-error toast instead.
                                    int code = ResponseParser.getMsgCode(result);
                                    //如果返回码为0
                                    if (code == 0) {
                                        //获取从服务端返回的数据
                                        User user = ResponseParser.parseUser(result);
                                        //将user保存到内存中
                                        UserSession.getInstance().user.copy(user);
                                        // Besides the session user object just filled through
                                        // copy, the session also keeps the username on its own.
                                        UserSession.getInstance().setUsername(user.getUsername());
                                        //将user保存到数据库中，方便之后使用
                                        UserDao.getInstance().saveUser(user);
                                        // The latch is shared by the favourites thread and the
                                        // waiting thread below; finish runs only once the latch
                                        // count reaches zero.
                                        final CountDownLatch latch = new CountDownLatch(8);
                                        StartupTasks.FavoritesThread favorites = new StartupTasks.FavoritesThread(latch);
                                        favorites.start();
                                        // The favourites arrive over the network, so they are awaited
                                        // off the main thread; the screen closes on it once they are in.
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                // An interrupt is only printed and the code falls
                                                // through to finish, so the screen closes either
                                                // when the latch opens or when this thread is
                                                // interrupted.
                                                try {
                                                    //等待线程完成
                                                    latch.await();
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        finish();
                                                    }
                                                });
                                            }
                                        }.start();
                                    } else {
                                        ToastUtil.showToast(ResponseParser.getMsg(result));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.showToast("数据解析异常");
                                }
                            }
                        });
            }
        }
    }
}
