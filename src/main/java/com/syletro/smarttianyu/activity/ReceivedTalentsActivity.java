/*
 * Lists the candidates who applied to one job, whose id comes from the "id" extra. onCreate binds
 * the list view before fetching so refreshList has a ListView to attach the adapter to.
 * fetchTalents posts getJobCandidatesByJobId. On msgcode 0 the response is parsed into talents,
 * shown and saved to TalentDao; otherwise the server's message is toasted. Tapping a row opens
 * TalentDetailActivity with that candidate's id and type 11.
 */
package com.syletro.smarttianyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.adapter.TalentAdapter;
import com.syletro.smarttianyu.database.TalentDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.Talent;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ReceivedTalentsActivity extends BaseActivity implements View.OnClickListener {
    private String jobId;
    private ListView talentListView;
    private TalentAdapter talentAdapter;
    /**
     * Replaced wholesale by loadTalents; the item click listener reads this field, so row
     * positions index the list last handed to the adapter.
     */
    private List<Talent> talents = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recived_talent);
        readIdFromIntent();
        bindViews();
        fetchTalents();
    }

    private void readIdFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            jobId = bundle.getString("id");
        }
    }

    /**
     * The first call creates and attaches the adapter. Later calls pass it the new list reference
     * before notifying, which is needed because loadTalents swaps the list object rather than
     * filling the old one.
     */
    private void refreshList() {
        if (talentAdapter == null) {
            talentAdapter = new TalentAdapter(this, talents);
            talentListView.setAdapter(talentAdapter);
        } else {
            talentAdapter.setTalents(talents);
            talentAdapter.notifyDataSetChanged();
        }
    }

    private void bindViews() {
        ((TextView) findViewById(R.id.topbar_title)).setText("收到的简历");
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);

        talentListView = (ListView) findViewById(R.id.talent_list);
        talentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ReceivedTalentsActivity.this, TalentDetailActivity.class);
                Bundle bundle = new Bundle();
                // The position maps into talents, the same list the adapter is showing.
                bundle.putString("id", talents.get(position).getId());
                bundle.putInt("type", 11);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void loadTalents(String response) throws JSONException {
        talents = ResponseParser.parseTalentCandidates(response);
        refreshList();
        // Candidates are cached only after the list is shown, and only on a successful response.
        TalentDao.getInstance().saveTalents(talents);
    }

    private void fetchTalents() {
        // Only the first page is requested; this screen never asks for further pages.
        HashMap<String, String> params = buildRequestParams(1);
        ApiClient.getInstance().postJson("getJobCandidatesByJobId", params).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String response) {
                LogUtils.logMessage("Server返回:" + response);
                try {
                    int msgcode = ResponseParser.getMsgCode(response);
                    if (msgcode == 0) {
                        loadTalents(response);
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

    /**
     * For a logged-out user this yields username "guest", the job id, start "1" and offset "50".
     * The offset is fixed, and jobId may be null when the activity started without extras.
     */
    private HashMap<String, String> buildRequestParams(int start) {
        HashMap<String, String> params = new HashMap<>();
        String username = UserSession.getInstance().getUsername();
        if (TextUtils.isEmpty(username)) {
            username = "guest";
        }
        params.put("username", username);
        params.put("jobId", jobId);
        params.put("start", String.valueOf(start));
        params.put("offset", String.valueOf(50));
        return params;
    }

    /**
     * Only the two back controls are handled; other clicks fall through.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_left_back_panel:
            case R.id.topbar_left_back:
                finish();
                break;
        }
    }
}
