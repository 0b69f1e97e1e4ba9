/*
 * Edits the logged-in user's resume. onCreate fills ten text fields from the session user and
 * loads the education and experience lists into UserSession, where the adapters and the add
 * screens share them. onResume sorts both lists and redraws them, which picks up changes the add
 * screens made. Save posts every field plus both lists to updateUserInfo. On success the reply is
 * copied into the session user and stored through UserDao, and the screen closes.
 */
package com.syletro.smarttianyu.activity.ugc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.BaseActivity;
import com.syletro.smarttianyu.adapter.EducationEditAdapter;
import com.syletro.smarttianyu.adapter.ExperienceEditAdapter;
import com.syletro.smarttianyu.database.UserDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.User;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.CommonProgressDialog;
import com.syletro.smarttianyu.widget.FillingListView;
import com.syletro.smarttianyu.widget.ToastUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 我的简历: the personal user's resume with editable education and experience lists. The lists
 * are UserSession.educations/experiences, which the add screens change by index.
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * All are trimmed when sent, and none is checked for being empty.
     */
    private EditText nameEdit, sexEdit, birthEdit, degreeEdit, workDateEdit, expectedPostEdit,
            categoryEdit, expectedSalaryEdit, liveCityEdit, emailEdit;
    /**
     * Each adapter holds the very list object in UserSession, so in-place changes show after
     * notifyDataSetChanged. Assigning a new list to the session field later would leave the
     * adapter on the old one.
     */
    private EducationEditAdapter educationAdapter;
    private ExperienceEditAdapter experienceAdapter;
    /**
     * Set only when a save starts; each save makes a new dialog.
     */
    private CommonProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        ((TextView) findViewById(R.id.topbar_title)).setText("我的简历");
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_add_education).setOnClickListener(this);
        findViewById(R.id.btn_add_experience).setOnClickListener(this);

        // The session user must be set, as every field below reads from it.
        User user = UserSession.getInstance().user;
        ((TextView) findViewById(R.id.phone)).setText("手机号：" + user.getPhone());
        nameEdit = fill(R.id.name_edit, user.getName());
        sexEdit = fill(R.id.sex_edit, user.getSex());
        birthEdit = fill(R.id.birth_edit, user.getBirth());
        degreeEdit = fill(R.id.degree_edit, user.getDegree());
        workDateEdit = fill(R.id.work_date_edit, user.getDataOfWork());
        expectedPostEdit = fill(R.id.expected_post_edit, user.getExpectedJob());
        categoryEdit = fill(R.id.category_edit, user.getExpectedJobType());
        expectedSalaryEdit = fill(R.id.expected_salary_edit, user.getExpectedSalary());
        liveCityEdit = fill(R.id.live_city_edit, user.getLiveCity());
        emailEdit = fill(R.id.email_edit, user.getEmail());

        // The working copies start from what the last login or save stored.
        UserSession.getInstance().educations = UserSession.getInstance().getEducations();
        UserSession.getInstance().experiences = UserSession.getInstance().getExperiences();
        // Created after the assignments above, so the adapters get the reloaded lists.
        educationAdapter = new EducationEditAdapter(this, UserSession.getInstance().educations);
        ((FillingListView) findViewById(R.id.edu_list)).setAdapter(educationAdapter);
        experienceAdapter = new ExperienceEditAdapter(this, UserSession.getInstance().experiences);
        ((FillingListView) findViewById(R.id.experience_list)).setAdapter(experienceAdapter);
    }

    /**
     * Finds the EditText, sets its text and returns it so it can be kept in a field.
     */
    private EditText fill(int id, String text) {
        EditText edit = (EditText) findViewById(id);
        edit.setText(text);
        return edit;
    }

    /** The add/edit screens return no result, so the lists are re-sorted and redrawn here. */
    @Override
    protected void onResume() {
        super.onResume();
        // Sorting happens in place, so the positions in both lists can change on each resume.
        Collections.sort(UserSession.getInstance().educations, AppUtils.EDUCATION_COMPARATOR);
        Collections.sort(UserSession.getInstance().experiences, AppUtils.EXPERIENCE_COMPARATOR);
        // Both adapters redraw after each resume, even when nothing changed.
        educationAdapter.notifyDataSetChanged();
        experienceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_left_back_panel:
            case R.id.topbar_left_back:
                finish();
                break;
            case R.id.btn_add_education:
                // No extras, so the add screen appends a new entry.
                startActivity(new Intent(this, EducationAddActivity.class));
                break;
            case R.id.btn_add_experience:
                startActivity(new Intent(this, ExperienceAddActivity.class));
                break;
            case R.id.btn_save:
                saveResume();
                break;
            default:
                break;
        }
    }

    private void saveResume() {
        Map<String, Object> params = new HashMap<>();
        params.put("username", UserSession.getInstance().getUsername());
        params.put("name", nameEdit.getText().toString().trim());
        params.put("sex", sexEdit.getText().toString().trim());
        params.put("birth", birthEdit.getText().toString().trim());
        params.put("degree", degreeEdit.getText().toString().trim());
        // The key is dateOfWork, while the getter is named getDataOfWork.
        params.put("dateOfWork", workDateEdit.getText().toString().trim());
        params.put("expectedPost", expectedPostEdit.getText().toString().trim());
        params.put("category", categoryEdit.getText().toString().trim());
        params.put("expectedSalary", expectedSalaryEdit.getText().toString().trim());
        params.put("liveCity", liveCityEdit.getText().toString().trim());
        params.put("email", emailEdit.getText().toString().trim());
        // The arrays travel as JSON text inside the request object.
        params.put("educations", ResponseParser.educationsToJsonArray(UserSession.getInstance().educations));
        params.put("experiences", ResponseParser.experiencesToJsonArray(UserSession.getInstance().experiences));

        progressDialog = new CommonProgressDialog();
        // Not cancelable, so back or an outside tap cannot hide it while the request runs.
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(), null);

        ApiClient.getInstance().postJson("updateUserInfo", params).subscribe(new ProgressObserver<String>(progressDialog) {
            @Override
            public void onNext(String response) {
                LogUtils.logMessage("更新简历:" + response);
                try {
                    if (ResponseParser.getMsgCode(response) == 0) {
                        // The reply is the stored user, as login returns it: parseUser also stores
                        // its educations and experiences in the session prefs.
                        UserSession.getInstance().user.copy(ResponseParser.parseUser(response));
                        // The local user record is updated only after a successful reply.
                        UserDao.getInstance().updateUser(UserSession.getInstance().user);
                        ToastUtil.showToast("保存成功");
                        // Only success closes the screen; on any failure the entered values remain
                        // for another try.
                        finish();
                    } else {
                        // A non-zero code shows the server message.
                        ToastUtil.showToast(ResponseParser.getMsg(response));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that fails to parse is reported, and nothing is stored.
                    ToastUtil.showToast("数据解析异常");
                }
            }
        });
    }
}
