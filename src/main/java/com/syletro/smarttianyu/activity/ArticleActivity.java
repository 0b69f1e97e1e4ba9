/*
 * Shows a paged list of study articles, taken from the local ArticleDao cache or else from the
 * server's getStudyInfos call, in pages of 20. Every path shares the articles field: the initial
 * load, the fetch and pull-to-refresh replace it, load-more appends to it, and refreshAdapter
 * pushes it to the adapter, creating the adapter on first use. The fetch and refresh paths clear
 * the cache and store the new first page, while load-more adds its rows to the cache. Tapping a
 * row opens ArticleDetailActivity with request code 91, and the id and favourite value it returns
 * update the matching row.
 */
package com.syletro.smarttianyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.adapter.ArticleAdapter;
import com.syletro.smarttianyu.database.ArticleDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.Article;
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

public class ArticleActivity extends BaseActivity implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener, PullRefreshLayout.OnRefreshListener{
    private LoadMoreListView articleList;
    private ArticleAdapter articleAdapter;
    /**
     * Current rows in display order; item clicks index into it by list position, so it must match
     * what the adapter was last given.
     */
    private List<Article> articles = new ArrayList<>();
    private PullRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        initViews();
        // initViews has to run first because loadArticles may call refreshAdapter, which needs
        // articleList.
        loadArticles();
    }

    private void loadArticles(){
        //从本地读取
        articles = ArticleDao.getInstance().listPage(0);
        // The cached first page is used only when the session flag under key 6 is set and the
        // cache is non-empty; fetchArticlesFromServer sets that flag after a successful response,
        // so until then the server is asked.
        if (UserSession.getInstance().checkedItems.get(6) == null || articles.size() == 0) {
            //本地没有这个页面数据，从 server 获取
            LogUtils.logMessage("没有文章数据，从server获取");
            fetchArticlesFromServer();
        } else {
            //直接展示本地的
            LogUtils.logMessage("本地有文章数据，直接展示");
            refreshAdapter();
        }
    }

    private void initViews(){
        TextView titleView = (TextView) findViewById(R.id.topbar_title);
        titleView.setText("学习天地");
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);

        articleList = (LoadMoreListView) findViewById(R.id.article_list);
        articleList.setOnRefreshListener(this);
        articleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ArticleActivity.this, ArticleDetailActivity.class);
                Bundle bundle = new Bundle();
                // Only the id is passed; the detail screen reloads the article from the local
                // cache by that id.
                bundle.putString("id", articles.get(position).getId());
                intent.putExtras(bundle);
                // Request code 91 must match the check in onActivityResult.
                startActivityForResult(intent,91);
            }
        });

        refreshLayout = (PullRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshStyle(3);
    }

    /**
     * The first call builds the adapter around the list; later calls hand it the field again,
     * since a server reload points the field at a new list object.
     */
    private void refreshAdapter(){
        if(articleAdapter == null){
            articleAdapter = new ArticleAdapter(this, articles);
            articleList.setAdapter(articleAdapter);
        } else{
            articleAdapter.setArticles(articles);
            articleAdapter.notifyDataSetChanged();
        }
    }

    private void fetchArticlesFromServer(){
        // start 1 asks for the first page of 20.
        HashMap<String,String> params = buildRequestParams(1);
        ApiClient.getInstance().postJson("getStudyInfos", params)
                .subscribe(new ProgressObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String response) {
                        LogUtils.logMessage("Server返回:" + response);
                        try {
                            if (ResponseParser.getMsgCode(response) == 0) {
                                articles = ResponseParser.parseArticles(response);
                                refreshAdapter();
                                // A page shorter than 20 is taken as the last one and turns
                                // load-more off, so 12 rows disables it and 20 rows keeps it on.
                                if (articles.size() < 20) {
                                    articleList.setCanBeLoaded(false);
                                } else {
                                    articleList.setCanBeLoaded(true);
                                }
                                //把这20条记入本地
                                ArticleDao.getInstance().clearAll();
                                ArticleDao.getInstance().insertAll(articles);
                                // With this flag set, later loadArticles calls use the cache while
                                // it holds rows.
                                UserSession.getInstance().checkedItems.put(6, true);
                            } else {
                                // A non-zero code shows the server's message and leaves the list
                                // and cache unchanged.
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
        // Always asks for the first page again, so a refresh drops any extra pages added by
        // load-more.
        HashMap<String, String> params = buildRequestParams(1);
        ApiClient.getInstance().postJson("getStudyInfos", params)
                .subscribe(new ProgressObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String response) {
                        // The spinner stops before parsing, so it also stops on an error code or a
                        // parse failure.
                        refreshLayout.setRefreshing(false);
                        LogUtils.logMessage("Server返回:" + response);
                        try {
                            if (ResponseParser.getMsgCode(response) == 0) {
                                // Like fetchArticlesFromServer, this replaces the list and
                                // rewrites the cache with this page, but it does not set the
                                // session flag under key 6.
                                articles = ResponseParser.parseArticles(response);
                                refreshAdapter();
                                if (articles.size() < 20) {
                                    articleList.setCanBeLoaded(false);
                                } else {
                                    articleList.setCanBeLoaded(true);
                                }
                                //把这20条记入本地
                                ArticleDao.getInstance().clearAll();
                                ArticleDao.getInstance().insertAll(articles);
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
                        // On a network failure only the spinner stops; the rows shown stay as they
                        // are.
                        refreshLayout.setRefreshing(false);
                        //保持原样
                    }
                });
    }

    @Override
    public void onLoadMore() {
        LogUtils.logMessage("article开始加载更多数据");
        // The next start is one past the rows already shown: with 20 loaded it sends 21, and with
        // 40 it sends 41.
        HashMap<String,String> params = buildRequestParams(articles.size() + 1);
        ApiClient.getInstance().postJson("getStudyInfos", params)
                .subscribe(new ProgressObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String response) {
                        // Loading ends before parsing, and onError ends it too, so the list's
                        // loading state never stays on.
                        articleList.onLoadComplete();
                        LogUtils.logMessage("Server返回:" + response);
                        try {
                            if (ResponseParser.getMsgCode(response) == 0) {
                                List<Article> newArticles = ResponseParser.parseArticles(response);
                                // Fewer than 20 new rows ends paging and tells the user there is
                                // no more data.
                                if (newArticles.size() < 20) {
                                    articleList.setCanBeLoaded(false);
                                    ToastUtil.showToast(R.string.no_more_data);
                                } else {
                                    articleList.setCanBeLoaded(true);
                                }
                                //记入本地
                                if (newArticles.size() != 0) {
                                    if (newArticles.size() > 0) {
                                        // New rows are appended to the shown list, and only they
                                        // are added to the cache, so the cache holds every page
                                        // loaded so far.
                                        articles.addAll(newArticles);
                                        articleAdapter.setArticles(articles);
                                        articleAdapter.notifyDataSetChanged();
                                    }
                                    ArticleDao.getInstance().insertAll(newArticles);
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
                        articleList.onLoadComplete();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_left_back:
            case R.id.topbar_left_back_panel:
                finish();
                break;
        }
    }


    /**
     * username falls back to guest when it is null or empty; start is the row to begin from, 1 for
     * the first page; offset is the page size 20 that the shorter-than-20 checks rely on.
     */
    private HashMap<String,String> buildRequestParams(int start){
        HashMap<String,String> params = new HashMap<>();
        String username = UserSession.getInstance().getUsername();
        params.put("username", TextUtils.isEmpty(username)?"guest":username);
        params.put("start", String.valueOf(start));
        params.put("offset", String.valueOf(20));
        return params;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logMessage("收到fav状态改变通知"+requestCode + data);
        // The result code is not read, because the detail screen reports a change with
        // RESULT_CANCELED; data is null when the favourite value did not change, so that case is
        // skipped.
        if (requestCode == 91 && data != null) {
            String id = data.getStringExtra("id");
            int fav = data.getIntExtra("fav", 0);
            // Linear search by id: only the first match is updated and redrawn, and an id not in
            // the list is ignored.
            for(int i =0;i<articles.size();i++){
                Article article = articles.get(i);
                if(article.getId().equals(id)){
                    article.setFavourite(fav);
                    refreshAdapter();
                    break;
                }
            }
        }
    }
}
