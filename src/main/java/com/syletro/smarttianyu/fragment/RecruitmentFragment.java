/*
 * Shows a paged list of job postings for the current city, backed by a local cache. When the view
 * is created, the cached rows are shown only if flag 7 in the session's checkedItems is set and
 * the cache is not empty; otherwise the first page is requested. First-page loads (initial,
 * pull-to-refresh and reload) go through handleJobs, which replaces the list, decides whether more
 * can load and rewrites the cache. Load-more appends the next page to both the list and the cache.
 * Pages hold 20 rows, requests use a 1-based start index, and pull-to-refresh is enabled only
 * while the first row is the top visible row.
 */
package com.syletro.smarttianyu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.adapter.RecruitmentAdapter;
import com.syletro.smarttianyu.activity.RecruitmentDetailActivity;
import com.syletro.smarttianyu.database.RecruitmentListDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.location.LocationManager;
import com.syletro.smarttianyu.model.Recruitment;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.LoadMoreListView;
import com.syletro.smarttianyu.widget.ToastUtil;
import com.syletro.smarttianyu.widget.refreshlayout.PullRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * @title:招聘列表
 */
public class RecruitmentFragment extends BaseFragment implements LoadMoreListView.OnLoadMoreListener, PullRefreshLayout.OnRefreshListener {

    private View rootView;
    private LoadMoreListView listView;
    private RecruitmentAdapter adapter;
    private PullRefreshLayout refreshLayout;
    private TextView emptyView;

    /**
     * This is the list the adapter shows. First-page loads replace the reference, and load-more
     * appends to it in place.
     */
    private List<Recruitment> jobs = new ArrayList<>();

    public RecruitmentFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.page_recruitment, null);
        initViews();
        loadCachedJobs();
        return rootView;
    }

    //获取数据库缓存的
    private void loadCachedJobs() {
        // jobs holds these cached rows even when the server path is taken below, so the list has
        // contents until a reply replaces them.
        jobs = RecruitmentListDao.getInstance().loadPage(0);
        // Both conditions must hold. Rows in the cache are not used unless flag 7 is set, and in
        // this class only loadJobsFromServer sets it, on a nonzero message code.
        if (UserSession.getInstance().checkedItems.get(7) != null && jobs.size() != 0) {//有数据
            updateList();
        } else {
            LogUtils.logMessage("没有展品信息数据，从server获取");
            loadJobsFromServer();
        }
    }

    //用当前数据更新list
    private void updateList() {
        // A recreated view has a list without adapter, so one is made for it.
        if (listView.getAdapter() == null) {
            adapter = new RecruitmentAdapter(getActivity(), jobs);
            listView.setAdapter(adapter);
        } else {
            adapter.setRecruitments(jobs);
            adapter.notifyDataSetChanged();
        }
        // Visibility is toggled by hand here, because this list has no empty view registered with
        // it.
        if (jobs.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        //empty view
        emptyView = (TextView) rootView.findViewById(R.id.empty_info);
        emptyView.setText("当前城市暂无招聘信息");
        listView = (LoadMoreListView) rootView.findViewById(R.id.recruitment_list);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), RecruitmentDetailActivity.class);
                Bundle bundle = new Bundle();
                // position indexes jobs, which updateList and onLoadMore keep as the adapter's
                // list.
                bundle.putString("id", jobs.get(position).getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        refreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshStyle(3);
        listView.setSelfOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Refresh is allowed only when row 0 is the first visible row, so a downward drag
                // mid-list scrolls the list instead of reloading it.
                if (firstVisibleItem == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
    }

    private void handleJobs(String datas) throws JSONException {
        jobs = ResponseParser.parseJobList(datas);
        updateList();
        // A page shorter than the 20 rows requested in buildParams means the server has no more.
        // For example, 13 rows switch load-more off, while exactly 20 leave it on.
        if (jobs.size() < 20) {
            listView.setCanBeLoaded(false);
        } else {
            listView.setCanBeLoaded(true);
        }
        //更新缓存
        RecruitmentListDao.getInstance().deleteAll();
        // The cache was emptied just before this, so it mirrors only this fresh first page until
        // load-more appends to it.
        RecruitmentListDao.getInstance().saveAll(jobs);
    }

    private void loadJobsFromServer() {
        HashMap<String, String> params = buildParams(1);
        ApiClient.getInstance()
                .postJson("getJobInfos", params)
                .subscribe(new ProgressObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String datas) {
                        LogUtils.logMessage("Server返回:" + datas);
                        try {
                            if (ResponseParser.getMsgCode(datas) == 0) {
                                handleJobs(datas);
                            } else {
                                // On a nonzero code this sets flag 7, so the next view creation
                                // shows cached rows instead of requesting again, provided the
                                // cache has any.
                                UserSession.getInstance().checkedItems.put(7, true);
                                ToastUtil.showToast(ResponseParser.getMsg(datas));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast("数据解析异常");
                        }
                    }
                });
    }

    //加载更多
    @Override
    public void onLoadMore() {
        LogUtils.logMessage("article开始加载更多数据");
        // The start index is 1-based: with 20 rows loaded, the request starts at 21 and asks for
        // 20 more.
        HashMap<String, String> params = buildParams(jobs.size() + 1);
        ApiClient.getInstance()
                .postJson("getJobInfos", params)
                .subscribe(new ProgressObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String datas) {
                        // This is called before parsing, so the loading state ends on every reply,
                        // whether it succeeds, fails or cannot be parsed. onError covers failed
                        // requests.
                        listView.onLoadComplete();
                        LogUtils.logMessage("Server返回:" + datas);
                        try {
                            if (ResponseParser.getMsgCode(datas) == 0) {
                                List<Recruitment> nextPage = ResponseParser.parseJobList(datas);
                                // The same 20-row rule applies here, and a short page also shows
                                // the no-more-data toast.
                                if (nextPage.size() < 20) {
                                    listView.setCanBeLoaded(false);
                                    ToastUtil.showToast(R.string.no_more_data);
                                } else {
                                    listView.setCanBeLoaded(true);
                                }
                                // An empty page changes neither the list nor the cache.
                                if (nextPage.size() != 0) {
                                    jobs.addAll(nextPage);
                                    // The adapter gets the same enlarged list back and then
                                    // redraws.
                                    adapter.setRecruitments(jobs);
                                    adapter.notifyDataSetChanged();
                                    //更新缓存
                                    RecruitmentListDao.getInstance().saveAll(nextPage);
                                }
                            } else {
                                ToastUtil.showToast(ResponseParser.getMsg(datas));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast("数据解析异常");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After the base handling, the list leaves its loading state so it is not
                        // stuck after a failed request.
                        super.onError(e);
                        listView.onLoadComplete();
                    }
                });
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        HashMap<String, String> params = buildParams(1);
        ApiClient.getInstance()
                .postJson("getJobInfos", params)
                .subscribe(new ProgressObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String datas) {
                        // The indicator is stopped before parsing, so it stops on every reply.
                        // onError stops it for failed requests.
                        refreshLayout.setRefreshing(false);
                        LogUtils.logMessage("Server返回:" + datas);
                        try {
                            if (ResponseParser.getMsgCode(datas) == 0) {
                                // Unlike loadJobsFromServer, a nonzero code here does not set flag
                                // 7.
                                handleJobs(datas);
                            } else {
                                ToastUtil.showToast(ResponseParser.getMsg(datas));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast("数据解析异常");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshLayout.setRefreshing(false);
                    }
                });

    }

    /**
     * start is the 1-based index of the first row wanted. offset is fixed at 20, the page size
     * that the 20-row checks elsewhere rely on. The city is read from LocationManager on every
     * call, so each request uses the current city.
     */
    private HashMap<String, String> buildParams(int start) {
        HashMap<String, String> params = new HashMap<>();
        String username = UserSession.getInstance().getUsername();
        params.put("username", TextUtils.isEmpty(username) ? "guest" : username);
        params.put("city", LocationManager.getInstance().city);
        params.put("start", String.valueOf(start));
        params.put("offset", String.valueOf(20));
        return params;
    }



    /**
     * This always asks the server and skips the cache check. The reply replaces the list and the
     * cache through handleJobs.
     */
    public void reload() {
        loadJobsFromServer();
    }
}
