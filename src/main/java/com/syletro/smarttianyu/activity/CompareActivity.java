/*
 * Compares the products whose ids arrive in the intent side by side, with one header column per
 * product and a pinned-section list of their values. Each onResume shows the progress panel and,
 * after 100 ms, loads the products from ProductDao. If any product has no items yet, a
 * StartupTasks thread fetches them and a second thread waits for it before the table is built on
 * the main thread. The shared scrollViews list keeps horizontal scrolling in step across the
 * header and rows: addScrollView registers rows, and syncScroll moves all of them except
 * horizontalScroll.
 */
package com.syletro.smarttianyu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.adapter.CompareAdapter;
import com.syletro.smarttianyu.database.ProductDao;
import com.syletro.smarttianyu.model.Product;
import com.syletro.smarttianyu.startup.StartupTasks;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.widget.CHScrollView;
import com.syletro.smarttianyu.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CompareActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * syncScroll leaves this view out when it moves the others.
	 */
	public HorizontalScrollView horizontalScroll;
	private PinnedSectionListView listView;
	private CompareAdapter adapter;
	private String[] productIds;
	private View progressPanel;

	private List<Product> products = new ArrayList<Product>();

	/**
	 * Six header slots; product i's name goes into slot i.
	 */
	private static final int[] HEADER_VIEW_IDS = { R.id.product_1, R.id.product_2,
			R.id.product_3, R.id.product_4, R.id.product_5, R.id.product_6 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compare);
		readIntent();
		initViews();
	}

	private void readIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			productIds = bundle.getStringArray("ids");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		progressPanel.setVisibility(View.VISIBLE);
		// This runs on every resume, so returning to the screen reloads and rebuilds the table.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadProducts();
			}
		}, 100);
	}

	private void initViews() {
		((TextView) findViewById(R.id.topbar_title)).setText("对比详情");
		findViewById(R.id.topbar_left_back).setOnClickListener(this);
		findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);

		progressPanel = findViewById(R.id.progress_panel);

		CHScrollView scrollView = (CHScrollView) findViewById(R.id.item_scroll_title);
		// The header's scroll view is registered first, so the first row added aligns to its
		// offset.
		scrollViews.add(scrollView);

		listView = (PinnedSectionListView) findViewById(R.id.scroll_list);
		listView.setShadowVisible(false);
	}

	protected List<CHScrollView> scrollViews = new ArrayList<CHScrollView>();

	// Registers a scroll view and aligns it with the current horizontal offset
	public void addScrollView(final CHScrollView scrollView) {
		if (!scrollViews.isEmpty()) {
			int size = scrollViews.size();
			final int scrollX = scrollViews.get(size - 1).getScrollX();
			if (scrollX != 0) {
				// Posting to the list defers the scroll until the main thread has finished its
				// current work, such as adding the new row.
				listView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.scrollTo(scrollX, 0);
					}
				});
			}
		}
		scrollViews.add(scrollView);
	}

	public void syncScroll(int l, int t, int oldl, int oldt) {
		for (CHScrollView scrollView : scrollViews) {
			if (horizontalScroll == scrollView) {
			} else {
				// Each registered view other than horizontalScroll is smoothly moved to the new
				// offset l, t.
				scrollView.smoothScrollTo(l, t);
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

	/**
	 * Shows the tapped view's text as a short toast; the cast requires the clicked view to be a
	 * TextView.
	 */
	protected View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast.makeText(CompareActivity.this, ((TextView) v).getText(),
					Toast.LENGTH_SHORT).show();
		}
	};

	private void loadProducts() {
		products = ProductDao.getInstance().getProductsByIds(productIds);
		List<String> emptyModelIds = new ArrayList<String>();
		for (int i = 0; i < products.size(); i++) {
			Product product = products.get(i);
			// A product with no items has no local comparison data yet and is queued for fetching.
			if (product.getItems().size() == 0) {
				emptyModelIds.add(product.getId());
			}
		}

		if (emptyModelIds.size() == 0) {
			LogUtils.logMessage("这些产品本地都有数据，直接展示");
			for (int i = 0; i < products.size(); i++) {
				TextView tv = (TextView) findViewById(HEADER_VIEW_IDS[i]);
				tv.setText(products.get(i).getName());
				ViewGroup.LayoutParams lp = tv.getLayoutParams();
				// Each column takes a third of the screen, so three products fit at once: a
				// 1080-pixel screen gives 360 pixels per column.
				lp.width = AppUtils.getScreenWidth() / 3;
				tv.setLayoutParams(lp);
				tv.setVisibility(View.VISIBLE);
			}
			adapter = new CompareAdapter(CompareActivity.this, products);
			listView.setAdapter(adapter);
			progressPanel.setVisibility(View.GONE);
		} else {
			LogUtils.logMessage("本地数据不全，需要去从网络获取");
			// The latch holds one count per product to fetch. It is awaited off the main thread;
			// after await, the products are read again from ProductDao and shown on the main thread.
			final CountDownLatch countDownLatch = new CountDownLatch(
					emptyModelIds.size());
			// The thread stores its last argument as each product's company id; null keeps the
			// stored one (the session's type code would move the products out of their brand).
			new StartupTasks.ModelDetailThread(countDownLatch, emptyModelIds, null).start();
			new Thread() {
				@Override
				public void run() {
					try {
						countDownLatch.await();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Products are read again so the fetched items are included; the
							// header and adapter are then built the same way as in the local-data
							// path above.
							products = ProductDao.getInstance().getProductsByIds(productIds);
							for (int i = 0; i < products.size(); i++) {
								TextView tv = (TextView) findViewById(HEADER_VIEW_IDS[i]);
								tv.setText(products.get(i).getName());
								ViewGroup.LayoutParams lp = tv.getLayoutParams();
								lp.width = AppUtils.getScreenWidth() / 3;
								tv.setLayoutParams(lp);
								tv.setVisibility(View.VISIBLE);
							}
							adapter = new CompareAdapter(CompareActivity.this, products);
							listView.setAdapter(adapter);
							progressPanel.setVisibility(View.GONE);
						}
					});
				}
			}.start();
		}
	}
}
