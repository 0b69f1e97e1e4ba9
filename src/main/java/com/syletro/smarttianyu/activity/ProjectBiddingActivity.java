/*
 * Lists project tender entries with pull-to-refresh and load-more paging, backed by a local
 * ProjectBiddingDao cache. On the first open in a session (no entry 4 in checkedItems) or with an
 * empty cache, it fetches the first page of 20 from getTenders; otherwise it shows the cache.
 * Refresh fetches the first page again and replaces both the list and the cache. Load more asks
 * for the next 20 rows and appends them to the list and the cache. All three paths share the
 * projects list, which showList pushes into the adapter and which the item click reads by
 * position.
 */
package com.syletro.smarttianyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.adapter.ProjectBiddingAdapter;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.database.ProjectBiddingDao;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.model.ProjectBidding;
import com.syletro.smarttianyu.widget.LoadMoreListView;
import com.syletro.smarttianyu.widget.ToastUtil;
import com.syletro.smarttianyu.widget.refreshlayout.PullRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ProjectBiddingActivity extends BaseActivity implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener, PullRefreshLayout.OnRefreshListener {
	private LoadMoreListView listView;
	private ProjectBiddingAdapter adapter;
	private PullRefreshLayout refreshLayout;
	private TextView emptyView;

	/**
	 * Replaced as a whole by fetchTenders and onRefresh, and grown by onLoadMore. The item click
	 * indexes into it, so it must stay in step with the adapter.
	 */
	private List<ProjectBidding> projects = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_bidding);
		initViews();
		loadData();
	}

	private void loadData(){
		// Reads the cached rows with the argument 0.
		projects = ProjectBiddingDao.getInstance().getProjectBiddings(0);
		// Entry 4 in checkedItems is set only by a successful fetchTenders. A null entry means no
		// fetch has succeeded in this session, so the server is asked even when the cache has
		// rows.
		if(UserSession.getInstance().checkedItems.get(4) == null || projects.size()==0){
			//未获取过数据
			LogUtils.logMessage("首次，从Server获取数据");
			fetchTenders();
		}else {
			showList();
		}
	}

	@Override
	public void onLoadMore() {
		LogUtils.logMessage("project开始加载更多数据");
		HashMap<String,String> params = new HashMap<>();
		String username = UserSession.getInstance().getUsername();
		params.put("username", (TextUtils.isEmpty(username))?"guest":username);
		// start is 1-based: with 20 rows loaded, start is "21" and the request asks for the next
		// page of 20.
		params.put("start", String.valueOf(projects.size()+1));
		params.put("offset", String.valueOf(20));
		ApiClient.getInstance().postJson("getTenders",params)
				.subscribe(new ProgressObserver() {
					@Override
					public void onNext(Object o) {
						handleResponse((String) o);
					}

					public void handleResponse(String response){
						// The loading footer is ended on any response, including an error code or
						// a parse failure, and onError ends it too, so another load can start.
						listView.onLoadComplete();
						try {
							int msgCode = ResponseParser.getMsgCode(response);
							if(msgCode==0){
								List<ProjectBidding> list = ResponseParser.parseBiddings(response);
								// A page shorter than 20 is taken as the last one and stops
								// further loads, with a toast. A full page keeps loading enabled.
								if(list.size()<20){
									listView.setCanBeLoaded(false);
									ToastUtil.showToast(R.string.no_more_data);
								}else {
									listView.setCanBeLoaded(true);
								}
								// An empty page leaves the list and the cache untouched. A
								// non-empty page is appended to both, and the cache is added to
								// without being cleared.
								if(list.size()!=0){
									projects.addAll(list);
									adapter.setBiddings(projects);
									showList();
									ProjectBiddingDao.getInstance().saveProjectBiddings(list);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showToast("数据解析异常");
						}
					}

					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);
						listView.onLoadComplete();
					}
				});
	}

	private void fetchTenders(){
		HashMap<String,String> params = new HashMap<>();
		String username = UserSession.getInstance().getUsername();
		params.put("username", (TextUtils.isEmpty(username))?"guest":username);
		params.put("start","1");
		params.put("offset",String.valueOf(20));
		ApiClient.getInstance().postJson("getTenders",params)
				.subscribe(new ProgressObserver() {
					@Override
					public void onNext(Object o) {
						handleResponse((String) o);
					}

					public void handleResponse(String response){
						LogUtils.logMessage(response);
						try {
							int msgCode = ResponseParser.getMsgCode(response);
							if(msgCode==0){
								// The first page replaces any rows loaded before.
								projects = ResponseParser.parseBiddings(response);
								showList();
								// The same paging rule as load more applies: fewer than 20 rows
								// means nothing more to load.
								if(projects.size()<20){
									listView.setCanBeLoaded(false);
								}else {
									listView.setCanBeLoaded(true);
								}
								//保存至List表
								ProjectBiddingDao.getInstance().clearProjectBiddings();
								ProjectBiddingDao.getInstance().saveProjectBiddings(projects);
								// Marks the data as fetched, so later opens in the same session
								// show the cache instead of calling the server.
								UserSession.getInstance().checkedItems.put(4,true) ;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showToast("数据解析异常");
						}
					}
				});
	}

	private void showList(){
		// The adapter is created on the first call. Later calls hand it the current list and
		// notify it, which matters because fetch and refresh replace the list object.
		if(adapter==null){
			adapter = new ProjectBiddingAdapter(this,projects);
			listView.setAdapter(adapter);
		}else {
			adapter.setBiddings(projects);
			adapter.notifyDataSetChanged();
		}
		// The empty message is shown only when the current list has no rows.
		if(projects.size()==0){
			emptyView.setVisibility(View.VISIBLE);
		}else {
			emptyView.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		((TextView) findViewById(R.id.topbar_title)).setText("工程信息");
		findViewById(R.id.topbar_left_back).setOnClickListener(this);
		findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
		findViewById(R.id.topbar_search).setVisibility(View.VISIBLE);
		findViewById(R.id.topbar_search).setOnClickListener(this);

		emptyView = (TextView) findViewById(R.id.project_empty_info);
		emptyView.setText("暂无工程信息");

		listView = (LoadMoreListView)findViewById(R.id.project_bidding_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The clicked position indexes projects directly, and that row's id is passed to
				// the detail screen as "id".
				Intent intent = new Intent(ProjectBiddingActivity.this, ProjectDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", projects.get(i).getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(this);

		refreshLayout = (PullRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setRefreshStyle(3);

		listView.setSelfOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is enabled only while the first row is at the top, so a downward
				// drag further down scrolls the list instead of starting a refresh.
				if (firstVisibleItem == 0) {
					refreshLayout.setEnabled(true);
				} else
					refreshLayout.setEnabled(false);

			}
		});
	}

	@Override
	public void onClick(View source) {
		switch (source.getId()) {
			case R.id.topbar_left_back_panel:
			case R.id.topbar_left_back:
				finish();
				break;
			case R.id.topbar_search:
				Intent search = new Intent(this, SearchActivity.class);
				Bundle bundle = new Bundle();
				// Opens the search screen with search_type 4.
				bundle.putInt("search_type", 4);
				search.putExtras(bundle);
				startActivity(search);
				break;
			default:
				break;
		}
	}

	@Override
	public void onRefresh() {
		HashMap<String, String> params = new HashMap<>();
		String username = UserSession.getInstance().getUsername();
		params.put("username", (TextUtils.isEmpty(username))?"guest":username);
		params.put("start", "1");
		params.put("offset", String.valueOf(20));
		ApiClient.getInstance().postJson("getTenders", params)
				.subscribe(new ProgressObserver() {
					@Override
					public void onNext(Object o) {
						handleResponse((String) o);
					}

					public void handleResponse(String response) {
						// The refresh spinner is stopped on any response, and onError stops it
						// too.
						refreshLayout.setRefreshing(false);
						LogUtils.logMessage(response);
						try {
							int msgCode = ResponseParser.getMsgCode(response);
							if (msgCode == 0) {
								projects = ResponseParser.parseBiddings(response);
								showList();
								if(projects.size()<20){
									listView.setCanBeLoaded(false);
								}else {
									listView.setCanBeLoaded(true);
								}
								//保存至List表
								ProjectBiddingDao.getInstance().clearProjectBiddings();
								ProjectBiddingDao.getInstance().saveProjectBiddings(projects);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showToast("数据解析异常");
						}
					}

					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);
						refreshLayout.setRefreshing(false);
					}
				});
	}
}
