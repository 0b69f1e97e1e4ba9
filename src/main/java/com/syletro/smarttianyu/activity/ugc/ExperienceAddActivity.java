/*
 * Form for one work-experience entry. An intent carrying "index" prefills company, position,
 * start, end and description, and makes save overwrite that position; otherwise save appends to
 * the shared session list. Company, start and end must be filled before it writes and finishes
 * without a result.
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
import com.syletro.smarttianyu.model.Experience;
import com.syletro.smarttianyu.widget.ToastUtil;

/**
 * Adds one work experience to UserSession.experiences, or replaces the one at extra "index" (sent
 * with the row's fields by ExperienceEditAdapter). PersonalInfoActivity shows the list and saves it.
 */
public class ExperienceAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only company, start and end are required; position and description may be empty.
     */
    private EditText compnameEdit, positionEdit, inTimeEdit, outTimeEdit, descEdit;
    /** -1 adds a new entry. */
    private int index = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_add);
        ((TextView) findViewById(R.id.topbar_title)).setText("工作经历");
        // The back buttons finish without writing, so unsaved edits are lost.
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        compnameEdit = (EditText) findViewById(R.id.compname_edit);
        positionEdit = (EditText) findViewById(R.id.position_edit);
        inTimeEdit = (EditText) findViewById(R.id.intime_edit);
        outTimeEdit = (EditText) findViewById(R.id.outtime_edit);
        descEdit = (EditText) findViewById(R.id.desc_edit);

        // getInt would give 0 without the key, so "new" is told by the key being absent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("index")) {
            index = bundle.getInt("index");
            // A missing string extra gives null, which leaves that field empty.
            compnameEdit.setText(bundle.getString("compname"));
            positionEdit.setText(bundle.getString("position"));
            inTimeEdit.setText(bundle.getString("intime"));
            outTimeEdit.setText(bundle.getString("outtime"));
            descEdit.setText(bundle.getString("desc"));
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
                saveExperience();
                break;
            default:
                break;
        }
    }

    private void saveExperience() {
        // A fresh Experience replaces the old element on edit instead of changing it in place.
        Experience experience = new Experience();
        experience.setCompname(compnameEdit.getText().toString().trim());
        experience.setPosition(positionEdit.getText().toString().trim());
        experience.setInTime(inTimeEdit.getText().toString().trim());
        experience.setOutTime(outTimeEdit.getText().toString().trim());
        experience.setDesc(descEdit.getText().toString().trim());
        // Both times are needed: they are stored as "in~out" and read back only as two parts.
        if (TextUtils.isEmpty(experience.getCompname()) || TextUtils.isEmpty(experience.getInTime())
                || TextUtils.isEmpty(experience.getOutTime())) {
            // When a required field is missing, nothing is written and the form stays open.
            ToastUtil.showToast("请输入公司名称和起止时间");
            return;
        }
        // set throws IndexOutOfBoundsException unless index is a valid position of
        // UserSession.experiences.
        if (index >= 0) {
            UserSession.getInstance().experiences.set(index, experience);
        } else {
            UserSession.getInstance().experiences.add(experience);
        }
        // PersonalInfoActivity re-sorts and redraws the list when it resumes.
        finish();
    }
}
