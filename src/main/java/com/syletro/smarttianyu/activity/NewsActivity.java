/*
 * Lists industry news in pages of 20. A cached copy from NewsDao is shown when one exists;
 * otherwise the list is fetched from the server. First load and pull-to-refresh both request from
 * start 1, replace newsList and overwrite the cache. Load-more requests the next block, appends it
 * and adds it to the cache. All three share buildRequestParams, and each turns off the list's
 * load-more switch when a page comes back with fewer than 20 items.
 */
package com.syletro.smarttianyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.adapter.NewsAdapter;
import com.syletro.smarttianyu.database.NewsDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.location.LocationManager;
import com.syletro.smarttianyu.model.News;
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

public class NewsActivity extends BaseActivity implements View.OnClickListener , LoadMoreListView.OnLoadMoreListener , PullRefreshLayout.OnRefreshListener  {

    private LoadMoreListView listView;
    private NewsAdapter      adapter;
    private PullRefreshLayout refreshLayout;
    /**
     * Backs both the adapter and item clicks. First load and refresh replace it; load-more appends
     * to it.
     */
    private List<News> newsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        initViews();

        loadNewsData();

    }

    private void loadNewsData() {
        // getNewsPage(0) reads the cached first page. The server is used if session flag 5 was
        // never set (fetchNewsFromServer sets it after a good fetch) or if the cache is empty.
        newsList = NewsDao.getInstance().getNewsPage(0);
        if (UserSession.getInstance().checkedItems.get(5)==null || newsList.size()==0) {
            LogUtils.logMessage("没有热点资讯数据，从server获取");
            fetchNewsFromServer();
        } else {
            LogUtils.logMessage("本地有热点资讯数据，直接展示");
            showNewsList();
        }

    }

    private void initViews() {
        ((TextView)findViewById(R.id.topbar_title)).setText("热点资讯");
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        listView = (LoadMoreListView) findViewById(R.id.article_list);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewsActivity.this, NewsDetailActivity.class);
                Bundle bundle = new Bundle();
                // position indexes newsList directly, so newsList must match the rows the adapter
                // shows.
                bundle.putString("id", newsList.get(position).getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        refreshLayout = (PullRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshStyle(3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.topbar_left_back://返回
            case R.id.topbar_left_back_panel:
                finish();
                break;
            default:
                break;
        }
    }

    private void showNewsList(){
        // The first call creates and attaches the adapter; later calls give it the current list
        // and redraw.
        if (adapter == null) {
            adapter = new NewsAdapter(NewsActivity.this, newsList);
            listView.setAdapter(adapter);
        } else {
            adapter.setNews(newsList);
            adapter.notifyDataSetChanged();
        }
    }

    private void fetchNewsFromServer(){
        // Start 1 requests the first page.
        HashMap paramsMap = buildRequestParams(1);
        ApiClient.getInstance().postJson("getIndustryInfos" , paramsMap).subscribe(new ProgressObserver(){
            @Override
            public void onNext(Object s) {
                handleResponse((String)s);
            }

            public void handleResponse(String response){
                LogUtils.logMessage("Server返回:" + response);
                try {
                    if (ResponseParser.getMsgCode(response)==0) {
                        newsList = ResponseParser.parseNewsList(response);
                        showNewsList();
                        // A short page, say 12 items, means the server has nothing further, so
                        // load-more is turned off; a full 20 leaves it on.
                        if (newsList.size()<20) {
                            listView.setCanBeLoaded(false);
                        } else {
                            listView.setCanBeLoaded(true);
                        }
                        // The cache is cleared before saving so it holds only this fresh first
                        // page. Flag 5 then tells loadNewsData that news has been fetched.
                        NewsDao.getInstance().deleteAll();
                        NewsDao.getInstance().saveNewsList(newsList);
                        UserSession.getInstance().checkedItems.put(5,true);
                    } else {
                        // A non-zero code shows the server's message and keeps the current list
                        // and cache.
                        ToastUtil.showToast(ResponseParser.getMsg(response));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    @Override
    public void onRefresh() {
        HashMap paramsMap = buildRequestParams(1);
        ApiClient.getInstance().postJson("getIndustryInfos", paramsMap).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object s) {
                handleResponse((String) s);
            }

            public void handleResponse(String response) {
                // The spinner is stopped before parsing so it ends on success, on an error code
                // and on a parse failure alike.
                refreshLayout.setRefreshing(false);
                LogUtils.logMessage("Server返回:" + response);
                try {
                    if (ResponseParser.getMsgCode(response) == 0) {
                        newsList = ResponseParser.parseNewsList(response);
                        showNewsList();
                        if (newsList.size()<20) {
                            listView.setCanBeLoaded(false);
                        } else {
                            listView.setCanBeLoaded(true);
                        }
                        NewsDao.getInstance().deleteAll();
                        NewsDao.getInstance().saveNewsList(newsList);
                    } else {
                        ToastUtil.showToast(ResponseParser.getMsg(response));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A failed request also stops the spinner.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onLoadMore() {
        LogUtils.logMessage("article开始加载更多数据");
        // The next start is one past the items already held: with 20 loaded, start is 21, counting
        // from 1 as the first page does.
        HashMap paramsMap = buildRequestParams(newsList.size()+1);
        ApiClient.getInstance().postJson("getIndustryInfos" , paramsMap).subscribe(new ProgressObserver(){
            @Override
            public void onNext(Object s) {
                handleResponse((String)s);
            }

            public void handleResponse(String response){
                // The loading state ends first, whatever the outcome.
                listView.onLoadComplete();
                LogUtils.logMessage("Server返回:" + response);
                try {
                    if (ResponseParser.getMsgCode(response)== 0) {
                        List<News> loadMoreList = ResponseParser.parseNewsList(response);
                        // Fewer than 20 items means this was the last page, so the user is told
                        // and load-more is turned off.
                        if (loadMoreList.size()<20) {
                            listView.setCanBeLoaded(false);
                            ToastUtil.showToast(R.string.no_more_data);
                        } else {
                            listView.setCanBeLoaded(true);
                        }
                        // An empty page changes nothing. A non-empty page is appended, and only
                        // the new items are saved, so the cached earlier pages are kept.
                        if (loadMoreList.size()!=0){

                            if (loadMoreList.size() > 0) {
                                newsList.addAll(loadMoreList);
                                adapter.setNews(newsList);
                                adapter.notifyDataSetChanged();
                            }
                            NewsDao.getInstance().saveNewsList(loadMoreList);
                        }
                    } else {
                        ToastUtil.showToast(ResponseParser.getMsg(response));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Errors also end the list's loading state.
                listView.onLoadComplete();
            }
        });
    }

    /**
     * Builds the shared request body. guest is used when the username is empty, city comes from
     * LocationManager, and offset is fixed at 20, the page size the short-page checks compare
     * against.
     */
    private HashMap<String, String> buildRequestParams(int start){
        HashMap<String,String> params = new HashMap<>();
        String username = UserSession.getInstance().getUsername();
        params.put("username", TextUtils.isEmpty(username)?"guest":username);
        params.put("city", LocationManager.getInstance().city);
        params.put("start", String.valueOf(start));//分页起始下标,一般初始化为1
        params.put("offset", String.valueOf(20));//每页条数
        return params;
    }
}
