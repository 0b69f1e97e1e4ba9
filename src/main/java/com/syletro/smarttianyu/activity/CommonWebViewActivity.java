/*
 * Shows the page at the intent's link in a JavaScript-enabled WebView under a title bar, and
 * pull-to-refresh reloads the current URL. When the intent carries an id, the matching push
 * message is marked read in PushMsgDao and the notification with that numeric id is cancelled.
 * Back steps through the page's history before leaving the screen.
 */
package com.syletro.smarttianyu.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.SmartTYApplication;
import com.syletro.smarttianyu.database.PushMsgDao;
import com.syletro.smarttianyu.widget.refreshlayout.PullRefreshLayout;

public class CommonWebViewActivity extends BaseActivity implements
		View.OnClickListener, PullRefreshLayout.OnRefreshListener {

	private String pageId;
	private String pageTitle;
	private String pageLink;
	private WebView webView;
	private NotificationManager notificationManager;
	private PullRefreshLayout refreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_webview);
		readArguments();
		initViews();
	}

	private void readArguments() {
		Bundle bundle = getIntent().getExtras();
		// An absent id defaults to the empty string, which skips the read-marking and the
		// notification cancel in initViews.
		pageId = bundle.getString("id", "");
		pageTitle = bundle.getString("title");
		pageLink = bundle.getString("link");
	}

	private void initViews() {
		((TextView) findViewById(R.id.topbar_title)).setText(pageTitle);
		findViewById(R.id.topbar_left_back).setOnClickListener(this);
		findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webView.loadUrl(pageLink);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		refreshLayout = (PullRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		// 设置下拉刷新监听器
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setRefreshStyle(3);

		if (!TextUtils.isEmpty(pageId)) {
			PushMsgDao.getInstance().markAsRead(pageId);

			notificationManager = (NotificationManager) SmartTYApplication
					.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
			try {
				// The notification id is the page id parsed as an int. A non-numeric id only
				// prints the stack trace, after the message has already been marked read.
				int newsId = Integer.parseInt(pageId);
				notificationManager.cancel(newsId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_back_panel:
		case R.id.topbar_left_back:
			finish();
			break;
		}
	}

	@Override
	public void onRefresh() {
		// The spinner stops after a fixed second, whether or not the reload has finished.
		webView.loadUrl(webView.getUrl());
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(false);
			}
		}, 1000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history; only when there is none does it finish the
		// screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
