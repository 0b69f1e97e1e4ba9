/*
 * Shows a form for creating or editing a job posting. When the intent carries extras, they prefill
 * the form and switch the screen to edit mode. Wheel pickers shown in a shared panel fill the
 * degree, salary, category and experience fields, and six toggle chips record welfare choices. On
 * submit the fields are checked in a fixed order, and the first failure shows a toast and stops.
 * The form is then posted to addJobInfo or updateJobInfo behind a progress dialog. On message code
 * 0 the posting is saved through RecruitmentDao and the screen closes.
 */
package com.syletro.smarttianyu.activity.ugc;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.BaseActivity;
import com.syletro.smarttianyu.database.RecruitmentDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.location.LocationManager;
import com.syletro.smarttianyu.model.Recruitment;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.CommonProgressDialog;
import com.syletro.smarttianyu.widget.ToastUtil;
import com.syletro.smarttianyu.widget.wheelview.WheelView;
import com.syletro.smarttianyu.widget.wheelview.WheelScrollListener;
import com.syletro.smarttianyu.widget.wheelview.adapters.ArrayWheelAdapter;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 企业版发布招聘界面
 */
public class EnterpriseRecruitmentAddActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Picker type codes kept in pickerType; each one selects which list feeds the wheel and which
	 * text view receives the chosen entry.
	 */
	private static final int WHEEL_PICKER_DEGREE = 1;
	private static final int WHEEL_PICKER_SALARY = 2;
	private static final int WHEEL_PICKER_CATEGORY = 3;
	private static final int WHEEL_PICKER_EXPERIENCE = 4;

	private String[] degreeList, salaryList, experienceList, jobTypes;
	private int pickerType;
	private WheelView wheelView;
	private EditText titleEdit, areaEdit, jobDescEdit;
	private EditText phoneEdit, emailEdit;
	private TextView experienceText, degreeText, salaryText;
	private TextView categoryText;
	/**
	 * Filled from the extras, then overwritten from the form by submit; the response callback
	 * reads these same fields to build the saved Recruitment.
	 */
	private String jobId, title, degree, experience, area, category, salary;
	private String description, welfare, phone, email;
	private LinearLayout panelLayout;
	private LayoutInflater inflater=null;
	/**
	 * Set whenever the intent has any extras bundle, while initViews decides whether to prefill by
	 * whether jobId is non-empty.
	 */
	private boolean editMode = false;

	/**
	 * Four parallel arrays indexed 0 to 5: welfareIds[i] is the chip view id, welfareSelected[i]
	 * is 0 or 1, welfareViews[i] is the bound chip and welfareNames[i] is the text sent to the
	 * server.
	 */
	private int[] welfareIds = new int[] {R.id.welfare0, R.id.welfare1, R.id.welfare2,
			R.id.welfare3, R.id.welfare4, R.id.welfare5};
	private int[] welfareSelected = new int[] {0, 0, 0, 0, 0, 0};
	private TextView[] welfareViews = new TextView[6];

	private String[] welfareNames = new String[] {"五险一金", "周末双休", "带薪休假", "公司旅游", "绩效奖金", "餐补差补"};

	private CommonProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recruitment_add);
		readIntentExtras();
		initViews();
	}

	/**
	 * Every extra is optional; a missing key leaves its field null, except welfare, which gets a
	 * default.
	 */
	private void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			jobId = extras.getString("id");
			title = extras.getString("title");
			category = extras.getString("category");
			area = extras.getString("area");
			salary = extras.getString("salary");
			degree = extras.getString("degree");
			experience = extras.getString("experience");
			// A post cached without welfare has none stored (null), read as "".
			welfare = extras.getString("welfare", "");
			description = extras.getString("desc");
			email = extras.getString("email");
			phone = extras.getString("phone");
			editMode = true;
		}
	}

	private void initViews() {
		degreeList = getResources().getStringArray(R.array.degree_list);
		salaryList = getResources().getStringArray(R.array.salary_list);
		jobTypes = getResources().getStringArray(R.array.job_type);
		experienceList = getResources().getStringArray(R.array.experience_type);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		panelLayout = (LinearLayout) findViewById(R.id.multi_purpose_panel);
		findViewById(R.id.topbar_left_back).setOnClickListener(this);
		findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
		findViewById(R.id.btn_add_recruitment).setOnClickListener(this);
		((TextView)findViewById(R.id.topbar_title)).setText("招聘信息");
		titleEdit = (EditText) findViewById(R.id.title_edit);
		categoryText = (TextView) findViewById(R.id.category_text);
		areaEdit = (EditText) findViewById(R.id.area_edit);
		salaryText = (TextView) findViewById(R.id.salary_text);
		degreeText = (TextView) findViewById(R.id.degree_text);
		experienceText = (TextView) findViewById(R.id.experience_text);
		jobDescEdit = (EditText) findViewById(R.id.edit_job_desc);
		emailEdit = (EditText) findViewById(R.id.email_edit);
		phoneEdit = (EditText) findViewById(R.id.phone_edit);

		// Binds the chips in index order so that welfareViews[i] matches welfareIds[i], which
		// toggleWelfare and restoreWelfareSelection depend on.
		for(int i=0; i<welfareViews.length; i++) {
			welfareViews[i] = (TextView) findViewById(welfareIds[i]);
			welfareViews[i].setOnClickListener(this);
		}
		categoryText.setOnClickListener(this);
		salaryText.setOnClickListener(this);
		degreeText.setOnClickListener(this);
		experienceText.setOnClickListener(this);
		findViewById(R.id.add_recruitment_panel).setOnClickListener(this);
		if(!TextUtils.isEmpty(jobId)) {
			titleEdit.setText(title);
			categoryText.setText(category);
			areaEdit.setText(area);
			salaryText.setText(salary);
			degreeText.setText(degree);
			experienceText.setText(experience);
			jobDescEdit.setText(description);
			emailEdit.setText(email);
			phoneEdit.setText(phone);
			// Must run after the chip loop above, since it styles the welfareViews entries bound
			// there.
			restoreWelfareSelection();
		} else {
			// A new posting starts with the work area set to the city held by LocationManager.
			areaEdit.setText(LocationManager.getInstance().city);
		}

		// Puts the cursor at the end of any prefilled title.
		titleEdit.setSelection(titleEdit.getText().toString().length());
	}

	@Override
	public void onClick(View v) {
		// Each picker trigger clears the panel before adding a picker, so at most one picker is
		// shown; tapping the form background only clears it.
		switch (v.getId()) {
			case R.id.topbar_left_back_panel:
			case R.id.topbar_left_back:
				finish();
				break;
			case R.id.degree_text:
				panelLayout.removeAllViews();
				panelLayout.addView(createPicker(WHEEL_PICKER_DEGREE));
				break;
			case R.id.salary_text:
				panelLayout.removeAllViews();
				panelLayout.addView(createPicker(WHEEL_PICKER_SALARY));
				break;
			case R.id.add_recruitment_panel:
				panelLayout.removeAllViews();
				break;
			case R.id.category_text:
				panelLayout.removeAllViews();
				panelLayout.addView(createPicker(WHEEL_PICKER_CATEGORY));
				break;
			case R.id.experience_text:
				panelLayout.removeAllViews();
				panelLayout.addView(createPicker(WHEEL_PICKER_EXPERIENCE));
				break;
			case R.id.welfare0:
			case R.id.welfare1:
			case R.id.welfare2:
			case R.id.welfare3:
			case R.id.welfare4:
			case R.id.welfare5:
				toggleWelfare(v.getId());
				break;
			case R.id.btn_add_recruitment:
				submit();
				break;
			// The done button lives in the inflated picker layout; createPicker registers this
			// activity as its listener.
			case R.id.done:
				confirmPicker();
				break;
			default:
				break;
		}
	}

	/**
	 * Trims each field and stops at the first empty one with a toast, so later fields are not read
	 * until earlier ones pass.
	 */
	private void submit() {
		title = titleEdit.getText().toString().trim();
		if(TextUtils.isEmpty(title)) {
			ToastUtil.showToast("招聘岗位不能为空");
			return;
		}
		area = areaEdit.getText().toString().trim();
		if(TextUtils.isEmpty(area)) {
			ToastUtil.showToast("工作地点不能为空");
			return;
		}
		phone = phoneEdit.getText().toString().trim();
		if(TextUtils.isEmpty(phone)) {
			ToastUtil.showToast("联系电话不能为空");
			return;
		}
		email = emailEdit.getText().toString().trim();
		if(TextUtils.isEmpty(email)) {
			ToastUtil.showToast("联系邮箱不能为空");
			return;
		} else {
			String pattern = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			boolean matchResult = Pattern.matches(pattern, email);
			if(!matchResult) {
				ToastUtil.showToast("邮箱格式不正确");
				return;
			}
		}
		// Salary, category, degree and experience are set only by the pickers or the prefill, so
		// they are empty only when neither has filled them.
		salary = salaryText.getText().toString().trim();
		if(TextUtils.isEmpty(salary)) {
			ToastUtil.showToast("月薪不能为空");
			return;
		}
		category = categoryText.getText().toString().trim();
		if(TextUtils.isEmpty(category)) {
			ToastUtil.showToast("工作时间不能为空");
			return;
		}
		degree = degreeText.getText().toString().trim();
		if(TextUtils.isEmpty(degree)) {
			ToastUtil.showToast("学历要求不能为空");
			return;
		}
		experience = experienceText.getText().toString().trim();
		if(TextUtils.isEmpty(experience)) {
			ToastUtil.showToast("经验要求不能为空");
			return;
		}
		// Description may be empty; welfare is rebuilt from the current chip states.
		description = jobDescEdit.getText().toString().trim();
		welfare = buildWelfareString();

		progressDialog = new CommonProgressDialog();
		// Made non-cancelable and handed to ProgressObserver as well, so onNext dismisses it
		// itself on a response.
		progressDialog.setCancelable(false);
		progressDialog.show(getFragmentManager(), null);

		// Final so the callback can log which call answered.
		final String method = editMode ? "updateJobInfo" : "addJobInfo";
		HashMap params = new HashMap<>();
		params.put("username", UserSession.getInstance().user.getUsername());
		params.put("title", title);
		params.put("degree", degree);
		params.put("experience", experience);
		params.put("area", area);
		params.put("category", category);
		params.put("salary", salary);
		params.put("description", description);
		params.put("phone", phone);
		params.put("email", email);
		params.put("welfare", welfare);
		// Only updates carry jobId; a new posting gets its id from the response.
		if(editMode) {
			params.put("jobId", jobId);
		}
		// These three values are fixed and do not come from the form.
		params.put("validDate", "2020-05-21");
		params.put("age", "20-50");
		params.put("numbers", "10");

		ApiClient.getInstance().postJson(method, params)
				.subscribe(new ProgressObserver(progressDialog){
					@Override
					public void onNext(Object result) {
						String response = (String) result;
						if(progressDialog != null)
							progressDialog.dismiss();
						LogUtils.logMessage(method + "招聘信息返回:" + response);
						try {
							int msgCode = ResponseParser.getMsgCode(response);
							if(msgCode == 0) {
								if(editMode) {
									ToastUtil.showToast("更新成功");
								} else {
									ToastUtil.showToast("保存成功");
								}
								Recruitment recruitment = new Recruitment();
								// For a new posting the id comes from the response, so the locally
								// saved copy matches the server's record.
								String id = editMode ? jobId : ResponseParser.getJobId(response);
								recruitment.setId(id);
								recruitment.setTitle(title);
								recruitment.setDegree(degree);
								recruitment.setExperience(experience);
								recruitment.setArea(area);
								recruitment.setCategory(category);
								recruitment.setSalary(salary);
								recruitment.setDescription(description);
								recruitment.setWelfare(welfare);
								recruitment.setPhone(phone);
								recruitment.setEmail(email);
								RecruitmentDao.getInstance().save(recruitment);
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
	 * Joins the selected welfare names, each followed by a space. With chips 0 and 2 selected the
	 * result is "五险一金 带薪休假 " with a trailing space; with none selected it is the empty string.
	 */
	private String buildWelfareString() {
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<welfareSelected.length; i++) {
			if(welfareSelected[i] == 1) {
				sb.append(welfareNames[i]).append(" ");
			}
		}
		return sb.toString();
	}

	/**
	 * Matches by substring against the welfare string, so it reads the space-joined format that
	 * buildWelfareString writes. It only marks chips as selected and never clears one.
	 */
	private void restoreWelfareSelection() {
		for(int i=0; i<welfareNames.length; i++) {
			if(welfare.contains(welfareNames[i])) {
				welfareViews[i].setBackgroundResource(R.drawable.welfare_select_bg);
				welfareViews[i].setTextColor(Color.parseColor("#009EA8"));
				welfareSelected[i] = 1;
			}
		}
	}

	/**
	 * Flips the matching chip between 0 and 1 and swaps its background and text color to match; a
	 * vid outside welfareIds changes nothing.
	 */
	private void toggleWelfare(int vid) {
		for(int i=0; i<welfareIds.length; i++) {
			if(vid == welfareIds[i]) {
				if(welfareSelected[i] == 0) {
					welfareSelected[i] = 1;
					welfareViews[i].setBackgroundResource(R.drawable.welfare_select_bg);
					welfareViews[i].setTextColor(Color.parseColor("#009EA8"));
				} else {
					welfareSelected[i] = 0;
					welfareViews[i].setBackgroundResource(R.drawable.welfare_bg);
					welfareViews[i].setTextColor(Color.parseColor("#636267"));
				}
			}
		}
	}

	/**
	 * Writes the entry under the wheel into its text field as soon as scrolling stops, so the
	 * field updates even if done is never pressed; the mapping is the same as in confirmPicker.
	 */
	private WheelScrollListener scrollListener = new WheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			switch (pickerType) {
				case WHEEL_PICKER_DEGREE:
					degreeText.setText(degreeList[wheelView.getCurrentItem()]);
					break;
				case WHEEL_PICKER_SALARY:
					salaryText.setText(salaryList[wheelView.getCurrentItem()]);
					break;
				case WHEEL_PICKER_CATEGORY:
					categoryText.setText(jobTypes[wheelView.getCurrentItem()]);
					break;
				case WHEEL_PICKER_EXPERIENCE:
					experienceText.setText(experienceList[wheelView.getCurrentItem()]);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Sets pickerType first, because the scroll listener and confirmPicker both read it together
	 * with the wheelView assigned here. The wheel starts on the entry matching the field's current
	 * text, or on a per-list default index when there is no match, for example an empty field on a
	 * new posting.
	 */
	private View createPicker(int wheelType) {
		pickerType = wheelType;
		hideKeyboard();
		View wheelKit = inflater.inflate(R.layout.wheel_single_picker, null);
		wheelKit.findViewById(R.id.done).setOnClickListener(this);
		wheelView = (WheelView) wheelKit.findViewById(R.id.single_picker);
		wheelView.reset();
		ArrayWheelAdapter adapter = null;
		switch (wheelType) {
			case WHEEL_PICKER_DEGREE:
				adapter = new ArrayWheelAdapter(this, degreeList);
				break;
			case WHEEL_PICKER_SALARY:
				adapter = new ArrayWheelAdapter(this, salaryList);
				break;
			case WHEEL_PICKER_CATEGORY:
				adapter = new ArrayWheelAdapter(this, jobTypes);
				break;
			case WHEEL_PICKER_EXPERIENCE:
				adapter = new ArrayWheelAdapter(this, experienceList);
				break;
		}
		adapter.setTextColor(Color.BLACK);
		wheelView.setViewAdapter(adapter);
		wheelView.setCyclic(false);
		// The listener goes on the newly inflated wheel each time, and the wheel is dropped when
		// the panel is cleared.
		wheelView.addScrollingListener(scrollListener);

		switch (wheelType) {
			case WHEEL_PICKER_DEGREE:
				String degreeText = this.degreeText.getText().toString().trim();
				wheelView.setCurrentItem(findDegreeIndex(degreeText));
				break;
			case WHEEL_PICKER_SALARY:
				String salaryText = this.salaryText.getText().toString().trim();
				wheelView.setCurrentItem(findSalaryIndex(salaryText));
				break;
			case WHEEL_PICKER_CATEGORY:
				String jobTypeText = categoryText.getText().toString().trim();
				wheelView.setCurrentItem(findJobTypeIndex(jobTypeText));
				break;
			case WHEEL_PICKER_EXPERIENCE:
				String expText = experienceText.getText().toString().trim();
				wheelView.setCurrentItem(findExperienceIndex(expText));
				break;
		}
		return wheelKit;
	}

	/**
	 * Hides the soft keyboard using the window token of the focused view, so the picker panel is
	 * not covered.
	 */
	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Falls back to index 3 when the text is not an entry of degreeList; the other find methods
	 * fall back to 1, 0 and 1.
	 */
	private int findDegreeIndex(String degreeText) {
		for(int i=0; i<degreeList.length; i++) {
			if(degreeList[i].equals(degreeText)) {
				return i;
			}
		}
		return 3;
	}

	private int findSalaryIndex(String salary) {
		for(int i=0; i<salaryList.length; i++) {
			if(salaryList[i].equals(salary)) {
				return i;
			}
		}
		return 1;
	}

	private int findJobTypeIndex(String jobTypeText) {
		for(int i=0; i<jobTypes.length; i++) {
			if(jobTypes[i].equals(jobTypeText)) {
				return i;
			}
		}
		return 0;
	}

	private int findExperienceIndex(String expText) {
		for(int i=0; i<experienceList.length; i++) {
			if(experienceList[i].equals(expText)) {
				return i;
			}
		}
		return 1;
	}

	/**
	 * Copies the current wheel entry into the field chosen by pickerType, then closes the picker
	 * by clearing the panel.
	 */
	private void confirmPicker() {
		switch (pickerType) {
			case WHEEL_PICKER_DEGREE:
				degreeText.setText(degreeList[wheelView.getCurrentItem()]);
				break;
			case WHEEL_PICKER_SALARY:
				salaryText.setText(salaryList[wheelView.getCurrentItem()]);
				break;
			case WHEEL_PICKER_CATEGORY:
				categoryText.setText(jobTypes[wheelView.getCurrentItem()]);
				break;
			case WHEEL_PICKER_EXPERIENCE:
				experienceText.setText(experienceList[wheelView.getCurrentItem()]);
				break;
			default:
				break;
		}
		panelLayout.removeAllViews();
	}
}
