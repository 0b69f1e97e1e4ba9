/*
 * Form for one education entry: an intent carrying "index" prefills the four fields and makes save
 * overwrite that position, otherwise save appends. Save checks that graduation time and school are
 * filled, writes into the shared session list and finishes, and the caller redraws on resume.
 */
package com.syletro.smarttianyu.activity.ugc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.BaseActivity;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.Education;
import com.syletro.smarttianyu.widget.ToastUtil;

/**
 * Adds one education to UserSession.educations, or replaces the one at extra "index" (sent with
 * the row's fields by EducationEditAdapter). PersonalInfoActivity shows the list and saves it.
 */
public class EducationAddActivity extends BaseActivity implements View.OnClickListener {

    private EditText graduationTimeEdit, schoolEdit, majorEdit, degreeEdit;
    /** -1 adds a new entry. */
    private int index = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education_add);
        ((TextView) findViewById(R.id.topbar_title)).setText("教育经历");
        // Leaving by the back buttons drops the edits, since nothing is written until save.
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        graduationTimeEdit = (EditText) findViewById(R.id.graduation_time_edit);
        schoolEdit = (EditText) findViewById(R.id.school_edit);
        majorEdit = (EditText) findViewById(R.id.major_edit);
        degreeEdit = (EditText) findViewById(R.id.degree_edit);

        // getInt would give 0 without the key, so "new" is told by the key being absent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("index")) {
            index = bundle.getInt("index");
            // A missing string extra gives null, which leaves the field empty.
            graduationTimeEdit.setText(bundle.getString("graduationTime"));
            schoolEdit.setText(bundle.getString("school"));
            majorEdit.setText(bundle.getString("major"));
            degreeEdit.setText(bundle.getString("degree"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_left_back_panel:
            case R.id.topbar_left_back:
                finish();
                break;
            case R.id.btn_save:
                saveEducation();
                break;
            default:
                break;
        }
    }

    /**
     * A new Education is built each time, so editing swaps the list element for a fresh object
     * rather than changing the old one in place.
     */
    private void saveEducation() {
        Education education = new Education();
        education.setGraduationTime(graduationTimeEdit.getText().toString().trim());
        education.setGraduationSchool(schoolEdit.getText().toString().trim());
        education.setMajor(majorEdit.getText().toString().trim());
        education.setDegree(degreeEdit.getText().toString().trim());
        // Major and degree may stay empty.
        if (TextUtils.isEmpty(education.getGraduationTime()) || TextUtils.isEmpty(education.getGraduationSchool())) {
            ToastUtil.showToast("请输入毕业时间和学校");
            return;
        }
        // set throws IndexOutOfBoundsException unless index is a valid position of
        // UserSession.educations.
        if (index >= 0) {
            UserSession.getInstance().educations.set(index, education);
        } else {
            UserSession.getInstance().educations.add(education);
        }
        // No result is returned; PersonalInfoActivity re-sorts and redraws the list in its
        // onResume.
        finish();
    }
}
