/*
 * Shows a company's own job posts in a list, first from RecruitmentDao's cache and then from a
 * getJobInfos request. A successful reply replaces the list and is saved back to the cache. A
 * radio tab switches between the list and a container that receives a ReceivedTalentsFragment the
 * first time it is shown. The top-bar add button opens EnterpriseRecruitmentAddActivity, and
 * onResume refetches when that screen returns.
 */
package com.syletro.smarttianyu.activity.ugc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.BaseActivity;
import com.syletro.smarttianyu.adapter.EnterpriseRecruitmentAdapter;
import com.syletro.smarttianyu.database.RecruitmentDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.fragment.ReceivedTalentsFragment;
import com.syletro.smarttianyu.model.Recruitment;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.ToastUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * A company's own job posts (edit and delete on each row, add in the top bar), and a second tab
 * with the resumes received for them.
 */
public class EnterpriseRecruimentActivity extends BaseActivity implements View.OnClickListener {
    private ListView recruitmentList;
    /**
     * The container for the received-resumes fragment; it and the post list are shown one at a
     * time.
     */
    private View resumePanel;
    private EnterpriseRecruitmentAdapter recruitmentAdapter;
    private ReceivedTalentsFragment talentsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_recruitment);
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.topbar_title)).setText("招聘管理");
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        findViewById(R.id.topbar_add).setOnClickListener(this);

        recruitmentList = (ListView) findViewById(R.id.ep_recruitment_list);
        resumePanel = findViewById(R.id.content);
        ((RadioGroup) findViewById(R.id.tab_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any tab other than tab_resumes shows the post list.
                showResumes(checkedId == R.id.tab_resumes);
            }
        });
    }

    /** The resume tab's fragment is made the first time the tab is shown. */
    private void showResumes(boolean show) {
        if (show && talentsFragment == null) {
            talentsFragment = new ReceivedTalentsFragment();
            // add runs once; later switches only change visibility, so the fragment keeps its
            // state between tabs.
            getSupportFragmentManager().beginTransaction().add(R.id.content, talentsFragment).commit();
        }
        recruitmentList.setVisibility(show ? View.GONE : View.VISIBLE);
        resumePanel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Shows the cached posts, then the server's, so a post added meanwhile appears. */
    @Override
    protected void onResume() {
        super.onResume();
        showRecruitments(RecruitmentDao.getInstance().findAll());
        fetchRecruitments();
    }

    private void showRecruitments(List<Recruitment> recruitments) {
        // The adapter is created on the first call, whether that call brings the cache or the
        // server's list, and later calls only swap its list.
        if (recruitmentAdapter == null) {
            recruitmentAdapter = new EnterpriseRecruitmentAdapter(this, recruitments);
            recruitmentList.setAdapter(recruitmentAdapter);
        } else {
            recruitmentAdapter.setRecruitments(recruitments);
            recruitmentAdapter.notifyDataSetChanged();
        }
    }

    /** mine=1 asks for the caller's own posts only. */
    private void fetchRecruitments() {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", UserSession.getInstance().getUsername());
        params.put("mine", "1");
        // A single request with start 1 and offset 50; no further pages are requested here.
        params.put("start", "1");
        params.put("offset", "50");
        // The raw ProgressObserver passes an Object, which is cast to String before parsing.
        ApiClient.getInstance().postJson("getJobInfos", params).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String response) {
                LogUtils.logMessage("我的招聘信息返回:" + response);
                try {
                    if (ResponseParser.getMsgCode(response) == 0) {
                        // The list parsed by job id is both shown and saved to the cache that the
                        // next onResume reads.
                        List<Recruitment> recruitments = ResponseParser.parseJobsKeyedByJobId(response);
                        showRecruitments(recruitments);
                        RecruitmentDao.getInstance().saveAll(recruitments);
                    } else {
                        // On a non-zero code the server message is shown and the cached list stays
                        // on screen.
                        ToastUtil.showToast(ResponseParser.getMsg(response));
                    }
                } catch (JSONException e) {
                    // A parse failure also leaves the cached list in place.
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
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
            case R.id.topbar_add:
                // The new post shows up through onResume's refetch when this screen returns.
                startActivity(new Intent(this, EnterpriseRecruitmentAddActivity.class));
                break;
        }
    }
}
