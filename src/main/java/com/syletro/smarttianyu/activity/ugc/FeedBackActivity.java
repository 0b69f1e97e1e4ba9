/*
 * Lets the user type free-text feedback and post it to the server's feedback endpoint. The send
 * button is enabled only while the box holds text. A tap hides the keyboard and posts the text
 * under the session's user name. On success the input area is swapped for a result view; an error
 * code shows the server's message.
 */
package com.syletro.smarttianyu.activity.ugc;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.BaseActivity;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.CommonProgressDialog;
import com.syletro.smarttianyu.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener{
	private EditText contentInput;
	private TextView textCount;
	private Button commitButton;
	/**
	 * Only one of these is shown at a time: inputArea until a send succeeds, then resultView.
	 */
	private View inputArea,resultView;
	
	private CommonProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initViews();
	}

	private void initViews() {
        ((TextView) findViewById(R.id.topbar_title)).setText("意见反馈");
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        resultView = findViewById(R.id.feedback_result);
        inputArea = findViewById(R.id.feedback_input_area);
        textCount = (TextView) findViewById(R.id.text_num);
        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);
        // Disabled until the first character is typed, so an empty box can't be sent.
        commitButton.setEnabled(false);
        contentInput = (EditText) findViewById(R.id.feedback_content);
        contentInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
                // The enabled state and the background change together, so the button always looks
                // the way it behaves.
                if(s.length() > 0){
                    commitButton.setBackgroundResource(R.drawable.common_btn_selector);
                    commitButton.setEnabled(true);
                }else{
                    commitButton.setBackgroundResource(R.mipmap.common_btn_disable);
                    commitButton.setEnabled(false);
                }
				// Shows the current length against 200; for example, 37 characters read 37/200.
				// This listener only reports the length.
				textCount.setText(s.length() + "/200");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_back_panel:
            case R.id.topbar_left_back:
                finish();
                break;
		case R.id.btn_commit:
            // The keyboard is hidden before the request starts and the progress dialog appears.
            hideKeyboard();
            submitFeedback();
			break;
		default:
			break;
		}
	}
	
	private void submitFeedback(){
		HashMap<String, Object> params = new HashMap<>();
		String userName = UserSession.getInstance().getUsername();
        // A null or empty session name is sent as an empty string, so feedback can be posted
        // without a user name.
        params.put("username", TextUtils.isEmpty(userName)?"":userName);
        params.put("text", contentInput.getText().toString());
        progressDialog = new CommonProgressDialog();
        // The user can't dismiss this dialog; handleResponse closes it once an answer arrives.
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(), null);

        ApiClient.getInstance().postJson("feedback", params).subscribe(new ProgressObserver(progressDialog) {
            @Override
            public void onNext(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                if (progressDialog != null) progressDialog.dismiss();
                LogUtils.logMessage(response);
                try {
                    int msgCode = ResponseParser.getMsgCode(response);
                    // Zero means the feedback was accepted. Any other code keeps the typed text in
                    // place and shows the server's message, so the user can send again.
                    if(msgCode == 0){
                        inputArea.setVisibility(View.GONE);
                        resultView.setVisibility(View.VISIBLE);
                    }else{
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
	 * Asks the input method service to hide the soft keyboard for the focused view's window, but
	 * only while the input method is active.
	 */
	private void hideKeyboard(){
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(FeedBackActivity.this.getCurrentFocus()
                    .getWindowToken(), 0);
		}
	}
}
