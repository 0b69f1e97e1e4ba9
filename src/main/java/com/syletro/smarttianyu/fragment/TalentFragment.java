/*
 * Shows a paged list of talent profiles for the current city, backed by a local cache. When the
 * view is created, the cached rows are shown only if flag 8 in the session's checkedItems is set
 * and the cache has rows; otherwise the first page is requested. First-page loads (initial,
 * pull-to-refresh and reload) go through handleTalents, which replaces the list, decides whether
 * more can load and rewrites the cache. Load-more appends the next page to both. Opening a profile
 * needs a logged-in account whose type is not USER_TYPE_PERSONAL. A guest instead sees a dialog
 * whose confirm button reaches onClick, which opens the login screen.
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
import com.syletro.smarttianyu.adapter.TalentAdapter;
import com.syletro.smarttianyu.activity.TalentDetailActivity;
import com.syletro.smarttianyu.activity.ugc.LoginActivity;
import com.syletro.smarttianyu.database.TalentListDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.location.LocationManager;
import com.syletro.smarttianyu.model.Talent;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.DeviceConstants;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.CommonAlertDialog;
import com.syletro.smarttianyu.widget.LoadMoreListView;
import com.syletro.smarttianyu.widget.ToastUtil;
import com.syletro.smarttianyu.widget.refreshlayout.PullRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * @title:人才列表
 */
public class TalentFragment extends BaseFragment implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener, PullRefreshLayout.OnRefreshListener {

    private View rootView;
    private LoadMoreListView listView;
    private TalentAdapter adapter;
    private PullRefreshLayout refreshLayout;
    /**
     * A new builder is stored here each time showLoginDialog runs.
     */
    private CommonAlertDialog.Builder loginDialog;
    private TextView emptyView;

    /**
     * This is the list the adapter shows. First-page loads replace the reference, and load-more
     * appends to it in place.
     */
    private List<Talent> talents = new ArrayList<>();

    public TalentFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // It reuses the recruitment layout, which is why the list and empty view are found under
        // the recruitment ids.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.page_recruitment, null);
        initViews();
        loadCachedTalents();
        return rootView;
    }

    //获取数据库缓存的
    private void loadCachedTalents() {
        // talents keeps these cached rows even when the server path is taken below, until a reply
        // replaces them.
        talents = TalentListDao.getInstance().loadPage(0);
        // Flag 8 is put by loadTalentsFromServer after a successful load. So once the server has
        // answered, a later view creation uses the cache as long as it has rows.
        if (UserSession.getInstance().checkedItems.get(8) != null && talents.size() != 0) {//有数据
            updateList();
        } else {
            LogUtils.logMessage("没有人才数据，从server获取");
            loadTalentsFromServer();
        }
    }

    //用当前数据更新list
    private void updateList() {
        // A recreated view has a list without adapter, so one is made for it.
        if (listView.getAdapter() == null) {
            adapter = new TalentAdapter(getActivity(), talents);
            listView.setAdapter(adapter);
        } else {
            adapter.setTalents(talents);
            adapter.notifyDataSetChanged();
        }
        if (talents.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        //empty view
        emptyView = (TextView) rootView.findViewById(R.id.empty_info);
        // Visibility is set by hand in updateList, because this text is not registered as the
        // list's empty view.
        emptyView.setText("当前城市暂无人才信息");
        listView = (LoadMoreListView) rootView.findViewById(R.id.recruitment_list);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty or null user name counts as not logged in, and the login dialog is
                // shown instead of the details.
                if (TextUtils.isEmpty(UserSession.getInstance().getUsername())) {//还未登录
                    showLoginDialog();
                } else {
                    // Accounts of type USER_TYPE_PERSONAL only get a toast. Any other account type opens
                    // the detail screen.
                    if (UserSession.getInstance().user.getType() == DeviceConstants.USER_TYPE_PERSONAL) {
                        ToastUtil.showToast("个人账户不能查看人才详情");
                    } else {//企业用户不用验证
                        Intent intent = new Intent(getActivity(), TalentDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // position indexes talents, which updateList and onLoadMore keep as the
                        // adapter's list.
                        bundle.putString("id", talents.get(position).getId());
                        bundle.putInt("type", 10);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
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

    private void handleTalents(String datas) throws JSONException {
        talents = ResponseParser.parseTalents(datas);
        updateList();
        // A page shorter than the 20 rows requested in buildParams switches load-more off. For
        // example, 7 rows disable it, while exactly 20 keep it on.
        if (talents.size() < 20) {
            listView.setCanBeLoaded(false);
        } else {
            listView.setCanBeLoaded(true);
        }
        //更新缓存
        TalentListDao.getInstance().deleteAll();
        // The cache was emptied just before this, so it holds only this first page until load-more
        // appends to it.
        TalentListDao.getInstance().saveAll(talents);
    }

    private void loadTalentsFromServer() {
        HashMap<String, String> params = buildParams(1);
        ApiClient.getInstance()
                .postJson("getJobEmployees", params)
                .subscribe(new ProgressObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String datas) {
                        LogUtils.logMessage("Server返回:" + datas);
                        try {
                            if (ResponseParser.getMsgCode(datas) == 0) {
                                handleTalents(datas);
                                // The flag is set only after handleTalents returns without a parse
                                // exception, so a failed parse leaves the next view creation
                                // asking the server again.
                                UserSession.getInstance().checkedItems.put(8, true);
                            } else {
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
        // The start index is 1-based: with 40 rows loaded, the request starts at 41 and asks for
        // 20 more.
        HashMap<String, String> params = buildParams(talents.size() + 1);
        ApiClient.getInstance()
                .postJson("getJobEmployees", params)
                .subscribe(new ProgressObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String datas) {
                        // This is called before parsing, so the loading state ends on every reply.
                        // onError covers failed requests.
                        listView.onLoadComplete();
                        LogUtils.logMessage("Server返回:" + datas);
                        try {
                            if (ResponseParser.getMsgCode(datas) == 0) {
                                List<Talent> nextPage = ResponseParser.parseTalents(datas);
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
                                    talents.addAll(nextPage);
                                    adapter.setTalents(talents);
                                    adapter.notifyDataSetChanged();
                                    //更新缓存
                                    TalentListDao.getInstance().saveAll(nextPage);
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
                .postJson("getJobEmployees", params)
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
                                // A successful refresh rewrites the list and the cache but does
                                // not set flag 8.
                                handleTalents(datas);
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
     * start is the 1-based index of the first row wanted. offset is fixed at 20, the page size the
     * 20-row checks rely on. The city is read from LocationManager on every call.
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

    @Override
    public void onClick(View v) {
        // Only the dialog's positive button routes here, since the negative button gets a null
        // listener. Any other id is ignored.
        switch (v.getId()) {
            case R.id.positiveButton:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
        }
    }

    private void showLoginDialog() {
        loginDialog = new CommonAlertDialog.Builder(getActivity());
        loginDialog.setMessage("查看人才详情需要用企业账户登录").setCancelable(true).setPositiveButton("确定", this).setNegativeButton("取消", null);
        // The dialog is shown through the activity's support fragment manager under the tag
        // "guesttips".
        loginDialog.show(getActivity().getSupportFragmentManager(), "guesttips");
    }

    /**
     * This always asks the server and skips the cache check. A successful reply replaces the list
     * and the cache and sets flag 8.
     */
    public void reload() {
        loadTalentsFromServer();
    }
}
