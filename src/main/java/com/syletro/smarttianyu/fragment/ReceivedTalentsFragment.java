/*
 * Lists jobs with their resume totals and opens a job's received talents when it is tapped. Rows
 * come from RecruitmentDao when it holds any, otherwise from the server; pull to refresh always
 * asks the server. Both requests use the same parameters and go through parseRecruitments, which
 * replaces the list, rebinds the adapter and saves the rows to RecruitmentDao. The click listener
 * looks rows up by position in the same recruitments field that the adapter shows.
 */
package com.syletro.smarttianyu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.ReceivedTalentsActivity;
import com.syletro.smarttianyu.adapter.RecruitmentTalentAdapter;
import com.syletro.smarttianyu.database.RecruitmentDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.Recruitment;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.ToastUtil;
import com.syletro.smarttianyu.widget.refreshlayout.PullRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ReceivedTalentsFragment extends BaseFragment implements PullRefreshLayout.OnRefreshListener {

    private View rootView;
    private ListView recruitmentList;

    private RecruitmentTalentAdapter recruitmentAdapter;
    /**
     * Replaced, not changed, by each load, and read by position in the click listener.
     */
    private List<Recruitment> recruitments = new ArrayList<>();

    private PullRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.page_received_talent, null);

        initViews();
        loadRecruitments();
        return rootView;
    }

    private void loadRecruitments() {
        recruitments = RecruitmentDao.getInstance().findAll();
        // An empty table counts as not fetched. Once rows are saved, later views use them until a
        // pull refresh asks again.
        if (recruitments.size() == 0) {
            LogUtils.logMessage("没有简历-人才数据，从server获取");
            fetchRecruitments();
        } else {
            showRecruitments();
        }
    }

    private void showRecruitments() {
        // A recreated view has a list without adapter, so one is made for it.
        if (recruitmentList.getAdapter() == null) {
            recruitmentAdapter = new RecruitmentTalentAdapter(getActivity(), recruitments);
            recruitmentList.setAdapter(recruitmentAdapter);
        } else {
            recruitmentAdapter.setRecruitments(recruitments);
            recruitmentAdapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        recruitmentList = (ListView) rootView.findViewById(R.id.recruitment_list);
        recruitmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Recruitment jobCandidate = recruitments.get(position);
                // A job with zero resumes shows a toast instead of opening an empty talent list.
                if (jobCandidate.getResumeTotal() == 0) {
                    ToastUtil.showToast("当前职位尚未收到简历");
                    return;
                }

                Intent intent = new Intent(getActivity(), ReceivedTalentsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", jobCandidate.getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        refreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshStyle(3);
    }

    private void parseRecruitments(String content) throws JSONException {
        recruitments = ResponseParser.parseJobCandidates(content);
        showRecruitments();
        // Rows are shown first and then stored, so the next view with a non-empty table skips the
        // request.
        RecruitmentDao.getInstance().saveAll(recruitments);
    }

    /**
     * Fetches the resume overview of the posted jobs from the server.
     */
    private void fetchRecruitments() {
        // The first load asks from start 1, the same as a refresh.
        HashMap<String, String> params = buildRequestParams(1);

        ApiClient.getInstance().postJson("getResumeOverviewForJob", params).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String content) {
                LogUtils.logMessage("getResumeOverviewForJob Server返回:" + content);
                try {
                    int msgCode = ResponseParser.getMsgCode(content);
                    // Any other code shows the server's own message as a toast and leaves the list
                    // unchanged.
                    if (msgCode == 0) {
                        parseRecruitments(content);
                    } else {
                        ToastUtil.showToast(ResponseParser.getMsg(content));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }
        });
    }

    /**
     * Puts the username, falling back to guest, then start as given and offset fixed at 50, all as
     * strings. Both callers pass 1, so every request sends start "1" and offset "50".
     */
    private HashMap<String, String> buildRequestParams(int start) {
        HashMap<String, String> params = new HashMap<>();
        String username = UserSession.getInstance().getUsername();
        if (TextUtils.isEmpty(username)) {
            username = "guest";
        }
        params.put("username", username);
        params.put("start", String.valueOf(start));
        params.put("offset", String.valueOf(50));
        return params;
    }

    @Override
    public void onRefresh() {

        // Sends the same request as the first load and replaces the shown list with the reply.
        HashMap<String, String> params = buildRequestParams(1);
        ApiClient.getInstance().postJson("getResumeOverviewForJob", params).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object object) {
                handleResponse((String) object);
            }

            public void handleResponse(String content) {
                // The spinner is stopped before parsing, so a non-zero code or a parse error still
                // ends it.
                refreshLayout.setRefreshing(false);
                LogUtils.logMessage("getResumeOverviewForJob Server返回:" + content);
                try {
                    int msgCode = ResponseParser.getMsgCode(content);
                    if (msgCode == 0) {
                        parseRecruitments(content);
                    } else {
                        ToastUtil.showToast(ResponseParser.getMsg(content));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // On error the list keeps its rows and only the spinner is stopped.
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
