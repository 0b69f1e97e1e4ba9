/*
 * Runs a keyword search of one content type, picked by the "search_type" extra, and shows the
 * results in the same ListView that first lists saved search history. A keyword typed and
 * submitted is saved to SearchHistoryDao before it is searched. A history row searches again
 * without saving. search() shows a progress dialog and sends one request, chosen by type, through
 * ApiClient. On response code 0 the result rows are saved to their DAO, and the list's adapter and
 * item click listener are replaced so that rows open the matching detail screen.
 */
package com.syletro.smarttianyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.adapter.EquipmentAdapter;
import com.syletro.smarttianyu.adapter.ProductInfoAdapter;
import com.syletro.smarttianyu.adapter.ProjectBiddingAdapter;
import com.syletro.smarttianyu.adapter.SearchHistoryAdapter;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.database.SaleRentEquipmentDao;
import com.syletro.smarttianyu.database.ProductDao;
import com.syletro.smarttianyu.database.ProjectBiddingDao;
import com.syletro.smarttianyu.database.SearchHistoryDao;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.model.Equipment;
import com.syletro.smarttianyu.model.Product;
import com.syletro.smarttianyu.model.ProjectBidding;
import com.syletro.smarttianyu.model.SearchHistory;
import com.syletro.smarttianyu.widget.CommonProgressDialog;
import com.syletro.smarttianyu.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Keyword search. Until the first successful result, the list shows saved search history.
 * Afterwards the same ListView shows products (type 1), equipment for sale (2) or rent (3), or
 * tenders (4).
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Selects the request and the result adapter, and is saved as a string with every typed
	 * keyword.
	 */
	private int searchType;

	private Handler handler;
	private ListView historyList;
	private View emptyView;
	/**
	 * Starts as the history adapter and is replaced by a result adapter after each successful
	 * search, so history rows stop responding from then on.
	 */
	private BaseAdapter listAdapter;

	private EditText searchEdit;
	private TextView searchButton;

	private CommonProgressDialog progressDialog;

	/**
	 * The history snapshot loaded once in initViews; history row clicks index into it.
	 */
	private List<SearchHistory> histories = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		loadArguments();
		initViews();
	}

	private void loadArguments() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			// getInt gives 0 when "search_type" is absent. Only types 1-4 trigger a request in
			// search().
			searchType = bundle.getInt("search_type");
			LogUtils.logMessageWithTag("log", "type:" + searchType);
		}
	}

	private void initViews() {
		handler = new Handler();

		findViewById(R.id.topbar_left_back).setOnClickListener(this);
		findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);

		searchButton = (TextView) findViewById(R.id.topbar_search);
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setOnClickListener(this);

		searchEdit = (EditText) findViewById(R.id.search_edit_text);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search key goes through the same path as the top-bar button.
				// Returning false lets the default editor-action handling still run.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchButton.performClick();
				}
				return false;
			}
		});

		emptyView = findViewById(R.id.empty_view);

		histories = SearchHistoryDao.getInstance().loadAll();
		historyList = (ListView) findViewById(R.id.search_history_list);
		historyList.setEmptyView(emptyView);
		listAdapter = new SearchHistoryAdapter(this, histories);
		historyList.setAdapter(listAdapter);
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is ignored, and row n reads histories[n - 1]. After the search
				// starts, the text is put in the box with the cursor at its end.
				if (position != 0) {
					String content = histories.get(position - 1).getContent();
					search(content);
					searchEdit.setText(content);
					searchEdit.setSelection(searchEdit.getText().toString().length());

				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.topbar_left_back_panel:
		case R.id.topbar_left_back:
			finish();
			break;
		case R.id.topbar_search:
			String keyword = searchEdit.getText().toString();
			if (TextUtils.isEmpty(keyword)) {
				Toast.makeText(this, "请填写搜索内容", Toast.LENGTH_SHORT).show();
			} else {
				// Only typed keywords are saved to history, stored with the search type.
				SearchHistoryDao.getInstance().upsertHistory(keyword, String.valueOf(searchType));
				search(keyword);
			}

			break;

		default:
			break;
		}
	}

	private void search(String keyword) {
		// A new dialog is made for each search, and the result observers are given this instance.
		progressDialog = new CommonProgressDialog();
		progressDialog.show(getFragmentManager(), null);
		switch (searchType) {
		case 1:
			searchProducts(keyword);
			break;
		case 2:
		case 3:
		case 4:
			searchList(keyword);
			break;

		default:
			// No request runs for other types, so nothing else would dismiss the dialog. Its
			// dismiss() skips a dialog whose show is still pending, as here.
			progressDialog.dismissAllowingStateLoss();
			break;
		}
	}

	private void searchProducts(String keyword) {
		Map<String, String> params = new HashMap<>();
		String username = UserSession.getInstance().getUsername();
		// A search with no logged-in user is sent as "guest".
		params.put("username", TextUtils.isEmpty(username) ? "guest" : username);
		params.put("keyword", keyword);
		params.put("productCode", UserSession.getInstance().selectedProductCode);

		ApiClient.getInstance().postJson("searchProducts", params).subscribe(new ProgressObserver(progressDialog) {
			@Override
			public void onNext(Object responses) {
				handleProductsResponse((String) responses);

			}

			public void handleProductsResponse(String responses) {
				LogUtils.logMessage("产品检索Server返回:" + responses);
				try {
					int code = ResponseParser.getMsgCode(responses);
					// On any code other than 0 nothing changes, and the list keeps showing
					// whatever it showed before.
					if (code == 0) {
						final List<Product> products = ResponseParser.parseModelList(responses);

						// From here on the list shows these products, and a row opens
						// ProductDetailActivity with the product's id, company and product code.
						listAdapter = new ProductInfoAdapter(SearchActivity.this, products);
						historyList.setAdapter(listAdapter);
						historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Product product = products.get(position);
								Intent intent = new Intent(SearchActivity.this, ProductDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("id", product.getId());
								bundle.putString("id", product.getId());
								bundle.putString("companyId", product.getCompanyId());
								bundle.putString("companyName", product.getBrandName());
								bundle.putString("productCode", product.getProductCode());
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});

						if (null != progressDialog) {
							progressDialog.dismiss();
						}
						
						// Products are stored in ProductDao after the list is shown.
						ProductDao.getInstance().saveProductList(products);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast("数据解析异常");
				}
			}
		});
	}

	/** The list request of the screen that opened this one, with the keyword. */
	private void searchList(String keyword) {
		Map<String, String> params = new HashMap<>();
		String username = UserSession.getInstance().getUsername();
		params.put("username", TextUtils.isEmpty(username) ? "guest" : username);
		params.put("keyword", keyword);
		// The paging values are fixed, so only this single request is made for each keyword.
		params.put("start", "1");
		params.put("offset", "20");
		// Type 2 maps to getDeviceSales and type 3 to getDeviceRents; any other type, which can
		// only be 4 here, maps to getTenders.
		String method = searchType == 2 ? "getDeviceSales" : searchType == 3 ? "getDeviceRents" : "getTenders";
		ApiClient.getInstance().postJson(method, params).subscribe(new ProgressObserver(progressDialog) {
			@Override
			public void onNext(Object responses) {
				LogUtils.logMessage("检索Server返回:" + responses);
				try {
					if (ResponseParser.getMsgCode((String) responses) == 0) {
						showList((String) responses);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast("数据解析异常");
				}
			}
		});
	}

	/** Shows the rows with the list screen's adapter; a row opens its detail screen as that list does. */
	private void showList(String responses) throws JSONException {
		// Type 4 parses tenders. Otherwise type 2 parses sale devices and any other type, 3 here,
		// parses rent devices. Each list is saved to its DAO, and the detail screen gets only the
		// id, plus the type for equipment.
		if (searchType == 4) {
			final List<ProjectBidding> projects = ResponseParser.parseBiddings(responses);
			ProjectBiddingDao.getInstance().saveProjectBiddings(projects);
			listAdapter = new ProjectBiddingAdapter(this, projects);
			historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(SearchActivity.this, ProjectDetailActivity.class);
					intent.putExtra("id", projects.get(position).getId());
					startActivity(intent);
				}
			});
		} else {
			final List<Equipment> equipments;
			if (searchType == 2) {
				equipments = ResponseParser.parseSaleDevices(responses);
				SaleRentEquipmentDao.getInstance().saveSellEquipments(equipments);
			} else {
				equipments = ResponseParser.parseRentDevices(responses);
				SaleRentEquipmentDao.getInstance().saveRentEquipments(equipments);
			}
			listAdapter = new EquipmentAdapter(this, equipments);
			historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(SearchActivity.this, EquipmentDetailActivity.class);
					intent.putExtra("id", equipments.get(position).getId());
					intent.putExtra("type", searchType);
					startActivity(intent);
				}
			});
		}
		// The adapter is set after the click listener. The empty view stays attached, so a search
		// with no rows shows it.
		historyList.setAdapter(listAdapter);
	}
}
