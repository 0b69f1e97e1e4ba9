/*
 * Shows one candidate's profile. The "id" and "type" extras choose whether the record comes from
 * TalentDao (type 11) or TalentListDao (any other type). onCreate loads the record once and fills
 * the views. The age and years of experience come from AppUtils.getAgeYears, and the education and
 * work histories are parsed from the record's fields by ResponseParser into two embedded lists.
 * Tapping the phone number opens the dialer with that number.
 */
package com.syletro.smarttianyu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.adapter.EducationAdapter;
import com.syletro.smarttianyu.adapter.ExperienceAdapter;
import com.syletro.smarttianyu.database.TalentDao;
import com.syletro.smarttianyu.database.TalentListDao;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.model.Education;
import com.syletro.smarttianyu.model.Experience;
import com.syletro.smarttianyu.model.Talent;
import com.syletro.smarttianyu.widget.FillingListView;

import java.util.ArrayList;
import java.util.List;

public class TalentDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Decides which DAO loadTalent reads; it is 0 when the extra is missing.
	 */
	private int talentType;
	private String talentId;
	/**
	 * This initial instance is always replaced in onCreate by the object that loadTalent gets from
	 * the DAO.
	 */
	private Talent talent = new Talent();
	/**
	 * The default photo is shown while the avatar loads and when its URI is empty.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.photo_default_not_login)
			.showImageForEmptyUri(R.drawable.photo_default_not_login).build();

	private ImageView avatarView;
	private TextView nameView;
	private TextView ageView;
	private TextView sexView;
	private TextView experienceView;
	private TextView degreeView;

	private TextView expectedPostView;
	private TextView categoryView;
	private TextView cityView;
	private TextView expectedSalaryView;

	private TextView phoneView;

	private FillingListView educationList;
	private EducationAdapter educationAdapter;
	private TextView educationEmptyView;
	private List<Education> educations = new ArrayList<>();

	private FillingListView experienceList;
	private ExperienceAdapter experienceAdapter;
	private TextView experienceEmptyView;
	private List<Experience> experiences = new ArrayList<>();
	private TextView updateDateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talent_detail);
		loadArguments();
		loadTalent();
		initViews();
	}

	private void loadArguments() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			talentId = bundle.getString("id");
			// getInt gives 0 when "type" is absent, which falls to TalentListDao.
			talentType = bundle.getInt("type");
		}
	}

	private void loadTalent() {
		// type 11 is looked up in TalentDao, every other type in TalentListDao
		if (talentType == 11) {
			talent = TalentDao.getInstance().getTalent(talentId);
		} else {
			talent = TalentListDao.getInstance().findById(talentId);
		}
	}

	private void initViews() {
		((TextView) findViewById(R.id.topbar_title)).setText("人才详情");
		findViewById(R.id.topbar_left_back).setOnClickListener(this);
		findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);

		avatarView = (ImageView) findViewById(R.id.avatar);
		nameView = (TextView) findViewById(R.id.name);
		ageView = (TextView) findViewById(R.id.age);
		sexView = (TextView) findViewById(R.id.sex);
		experienceView = (TextView) findViewById(R.id.experience);
		degreeView = (TextView) findViewById(R.id.degree);
		updateDateView = (TextView) findViewById(R.id.update_date);

		expectedPostView = (TextView) findViewById(R.id.expected_post);
		categoryView = (TextView) findViewById(R.id.category);
		cityView = (TextView) findViewById(R.id.city);
		expectedSalaryView = (TextView) findViewById(R.id.expected_salary);

		phoneView = (TextView) findViewById(R.id.phone);
		phoneView.setOnClickListener(this);

		ImageLoader.getInstance().displayImage(talent.getAvatar(), avatarView, imageOptions);
		nameView.setText(talent.getName());
		// The birth date becomes whole years through AppUtils.getAgeYears; the same helper turns
		// the work start date into years of experience.
		ageView.setText(AppUtils.getAgeYears(talent.getBirth()) + "岁");
		sexView.setText(talent.getSex());
		experienceView.setText(AppUtils.getAgeYears(talent.getDateOfWork()) + "年经验");
		degreeView.setText(talent.getDegree());
		// An empty update date is shown as "不详".
		String updateDate = !TextUtils.isEmpty(talent.getUpdateDate()) ? talent.getUpdateDate() : "不详";
		updateDateView.setText("更新时间:" + updateDate);
		expectedPostView.setText(talent.getExpectedPost());
		categoryView.setText(talent.getCategory());
		cityView.setText(talent.getLiveCity());
		expectedSalaryView.setText(talent.getExpectedSalary());
		phoneView.setText(talent.getTel());

		// The education list is parsed from the record's stored educations value; when there are
		// no rows, the list's empty view shows in its place.
		educations = ResponseParser.parseEducations(talent.getEducations());
		educationAdapter = new EducationAdapter(this, educations);
		educationList = (FillingListView) findViewById(R.id.edu_list);
		// The embedded lists are made non-focusable so they do not take focus from the rest of the
		// page.
		educationList.setFocusable(false);
		educationList.setAdapter(educationAdapter);
		educationEmptyView = (TextView) findViewById(R.id.education_empty);
		educationList.setEmptyView(educationEmptyView);

		experiences = ResponseParser.parseExperiences(talent.getExperiences());
		experienceAdapter = new ExperienceAdapter(this, experiences);
		experienceList = (FillingListView) findViewById(R.id.experience_list);
		experienceList.setFocusable(false);
		experienceList.setAdapter(experienceAdapter);
		experienceEmptyView = (TextView) findViewById(R.id.experience_empty);
		experienceList.setEmptyView(experienceEmptyView);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.topbar_left_back_panel:
		case R.id.topbar_left_back:
			finish();
			break;
		case R.id.phone:
			Intent dialIntent = new Intent();
			dialIntent.setAction(Intent.ACTION_DIAL);
			// ACTION_DIAL opens the dialer with the candidate's number filled in and does not
			// place the call.
			dialIntent.setData(Uri.parse("tel:" + talent.getTel()));
			startActivity(dialIntent);
			break;
		default:
			break;
		}
	}
}
