/*
 * Shows a paged list of equipment for sale or for rent, chosen by the "type" argument (2 for sale;
 * the fetch and cache code sends every other value down the rent path). It draws on a local cache
 * in SaleRentEquipmentDao and on the server. When the view is built, it fetches the first 20 items
 * if this type has not been fetched yet in the session or its cached first page is empty.
 * Pull-to-refresh replaces both the list and the cache with a fresh first page. Load-more requests
 * the next 20 after the current count and appends them to both. The shared equipments field is
 * what the adapter shows and what item clicks index into, so every path reassigns or extends it
 * before updating the adapter.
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
import com.syletro.smarttianyu.activity.EquipmentDetailActivity;
import com.syletro.smarttianyu.activity.ugc.EquipmentRSActivity;
import com.syletro.smarttianyu.activity.ugc.LoginActivity;
import com.syletro.smarttianyu.adapter.EquipmentAdapter;
import com.syletro.smarttianyu.database.SaleRentEquipmentDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.Equipment;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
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
 * rent或sell型的设备列表。
 */
public class EquipmentListFragment extends BaseFragment implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener,
        PullRefreshLayout.OnRefreshListener {
    /**
     * Inflated once per onCreateView; every view lookup in initViews goes through it.
     */
    private View rootView;

    private LoadMoreListView listView;
    private EquipmentAdapter adapter;
    private PullRefreshLayout refreshLayout;
    private View emptyView;
    private TextView emptyInfo;
    /**
     * Rebuilt on every showLoginTips call, so it only holds the most recent dialog.
     */
    private CommonAlertDialog.Builder loginDialog;


    /**
     * argument参数: 2: sell(二手), 3:rent(出租)
     */
    private int pageType;
    /**
     * 列表项--设备的集合
     */
    private List<Equipment> equipments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pageType must be known before onCreateView, because initViews, checkInitialLoad and all
        // request builders branch on it.
        loadArguments();
    }

    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // A missing "type" key gives 0, which matches neither 2 nor 3 and so falls into the
            // else branch of each check.
            pageType = args.getInt("type");
            LogUtils.logMessage("当前page type:" + pageType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.page_equipment, null);
        initViews();
        // Runs after initViews because the response handler touches listView and emptyView, which
        // must already exist.
        checkInitialLoad();
        return rootView;
    }

    private void initViews() {
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyInfo = (TextView) rootView.findViewById(R.id.equipment_empty_info);
        // Only 3 gets the rent wording; any other value, including 2, gets the sell wording.
        if (pageType == 3) {
            emptyInfo.setText("设备都租出去啦,\n发布您的设备出租信息占领本页~");
        } else {
            emptyInfo.setText("设备都卖出去啦,\n发布您的二手设备信息占领本页~");
        }
        rootView.findViewById(R.id.btn_public).setOnClickListener(this);
        listView = (LoadMoreListView) rootView.findViewById(R.id.equipments_list);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                 Intent intent = new Intent(getActivity(), EquipmentDetailActivity.class);
                Bundle args = new Bundle();
                // position indexes the fragment's own list, so this list must be the same one the
                // adapter shows; refreshAdapter and the load-more handler keep the two in step.
                Equipment equipment = equipments.get(position);
                args.putString("id", equipment.getId());
                args.putInt("type", pageType);
                intent.putExtras(args);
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
                // Refresh is enabled only while the first row is at the top of the visible range,
                // so dragging down in the middle of the list scrolls it instead of starting a
                // refresh.
                if (firstVisibleItem == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageType == 2) {
            // onResume runs after onCreateView, so this shows the cached page while any initial
            // fetch is in flight. It replaces the list each time, so items added by load-more are
            // swapped for whatever getSellPage(0) returns, and load-more starts again after it.
            equipments = SaleRentEquipmentDao.getInstance().getSellPage(0);
        } else {
            equipments = SaleRentEquipmentDao.getInstance().getRentPage(0);
        }
        refreshAdapter();
        // 20 is the page size set in buildParams; a full cached page means more rows may exist on
        // the server, so load-more is allowed.
        listView.setCanBeLoaded(equipments.size() >= 20);
    }

    /**
     * The adapter is created once per list view and then reused with the new list. The empty view
     * is updated on every call, including when the list is empty.
     */
    private void refreshAdapter() {
        // The list view has no adapter only on the first call after onCreateView builds a fresh
        // view; later calls reuse the same adapter.
        if (listView.getAdapter() == null) {
            adapter = new EquipmentAdapter(getActivity(), equipments);
            listView.setAdapter(adapter);
        } else {
            adapter.setEquipments(equipments);
            adapter.notifyDataSetChanged();
        }
        if (equipments.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void checkInitialLoad() {
        if (pageType == 2) {
            // checkedItems is keyed by page type, and only a successful fetchEquipments sets it. A
            // fetch happens if the flag is absent, or if the flag is set but the cached first page
            // is empty, for example after the cache was cleared.
            if (UserSession.getInstance().checkedItems.get(2) == null || (SaleRentEquipmentDao.getInstance().getSellPage(0).size() == 0)) {
                LogUtils.logMessage("首次，从Server获取sell数据");
                fetchEquipments();
            }
        } else {
            if (UserSession.getInstance().checkedItems.get(3) == null || (SaleRentEquipmentDao.getInstance().getRentPage(0).size() == 0)) {
                LogUtils.logMessage("首次，从Server获取rent数据");
                fetchEquipments();
            }
        }
    }

    private void fetchEquipments() {
        // start is 1-based, so 1 asks for the first page of 20.
        HashMap<String, String> params = buildParams(1);
        String apiMethod = pageType == 2 ? "getDeviceSales" : "getDeviceRents";
        ApiClient.getInstance().postJson(apiMethod, params).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String incomingData) {
                LogUtils.logMessage("Server返回:" + incomingData);
                try {
                    // A message code of 0 is success; any other code shows the server's message
                    // and leaves the list and cache unchanged.
                    if (ResponseParser.getMsgCode(incomingData) == 0) {
                        if (pageType == 2) {
                            equipments = ResponseParser.parseSaleDevices(incomingData);
                        } else {
                            equipments = ResponseParser.parseRentDevices(incomingData);
                        }
                        refreshAdapter();
                        // Fewer than 20 rows means the server had no further page, so load-more is
                        // turned off; exactly 20 keeps it on.
                        if (equipments.size() < 20) {
                            listView.setCanBeLoaded(false);
                        } else {
                            listView.setCanBeLoaded(true);
                        }
                        // 保存到数据库 和 置标志
                        if (pageType == 2) {
                            // Only this path sets the flag, not onRefresh, so later view creations
                            // skip the network while the cache is non-empty.
                            UserSession.getInstance().checkedItems.put(2, true);
                            // Clearing before saving makes the cache hold exactly this first page,
                            // without rows left over from earlier load-more calls.
                            SaleRentEquipmentDao.getInstance().clearSellEquipments();
                            SaleRentEquipmentDao.getInstance().saveSellEquipments(equipments);
                        } else {
                            UserSession.getInstance().checkedItems.put(3, true);
                            SaleRentEquipmentDao.getInstance().clearRentEquipments();
                            SaleRentEquipmentDao.getInstance().saveRentEquipments(equipments);
                        }
                    } else {
                        // 返回错误
                        ToastUtil.showToast(ResponseParser.getMsg(incomingData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // 加载更多
        LogUtils.logMessage("project开始加载更多数据");
        // The next start is one past the rows already shown: with 20 rows, start is 21 and offset
        // 20, which requests rows 21 to 40.
        HashMap<String, String> params = buildParams(equipments.size() + 1);
        String apiMethod = pageType == 2 ? "getDeviceSales" : "getDeviceRents";
        ApiClient.getInstance().postJson(apiMethod, params).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String incomingData) {
                // Called before parsing, so the footer is released whatever the outcome, including
                // error codes and parse failures; onError does the same when no response arrives.
                listView.onLoadComplete();
                LogUtils.logMessage("Server返回:" + incomingData);
                try {
                    if (ResponseParser.getMsgCode(incomingData) == 0) {
                        List<Equipment> tempList;
                        if (pageType == 2) {
                            tempList = ResponseParser.parseSaleDevices(incomingData);
                        } else {
                            tempList = ResponseParser.parseRentDevices(incomingData);
                        }
                        // Both a short page and an empty page end load-more and show the
                        // no-more-data toast.
                        if (tempList.size() < 20) {
                            listView.setCanBeLoaded(false);
                            ToastUtil.showToast(R.string.no_more_data);
                        } else {
                            listView.setCanBeLoaded(true);
                        }
                        // An empty page leaves the list, adapter and cache untouched.
                        if (tempList.size() != 0) {
                            equipments.addAll(tempList);
                            adapter.setEquipments(equipments);
                            adapter.notifyDataSetChanged();
                            // 加载完保存。
                            if (pageType == 2) {
                                // Only the new rows are saved, without clearing, so the cache
                                // gains this page after the rows already stored.
                                SaleRentEquipmentDao.getInstance().saveSellEquipments(tempList);
                            } else {
                                SaleRentEquipmentDao.getInstance().saveRentEquipments(tempList);
                            }
                        }
                    } else {
                        ToastUtil.showToast(ResponseParser.getMsg(incomingData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // Without this, the footer would stay in its loading state after a failed request.
                listView.onLoadComplete();
            }
        });
    }

    @Override
    public void onRefresh() {
        LogUtils.logMessage("project开始刷新更多数据");
        HashMap<String, String> params = buildParams(1);
        String apiMethod = pageType == 2 ? "getDeviceSales" : "getDeviceRents";
        ApiClient.getInstance().postJson(apiMethod, params).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String incomingData) {
                // Stopping the spinner first ends it on success, error codes and parse failures
                // alike; onError covers requests that fail outright.
                refreshLayout.setRefreshing(false);

                LogUtils.logMessage("Server返回:" + incomingData);
                try {
                    if (ResponseParser.getMsgCode(incomingData) == 0) {
                        if (pageType == 2) {
                            equipments = ResponseParser.parseSaleDevices(incomingData);
                        } else {
                            equipments = ResponseParser.parseRentDevices(incomingData);
                        }
                        refreshAdapter();
                        if (equipments.size() < 20) {
                            listView.setCanBeLoaded(false);
                        } else {
                            listView.setCanBeLoaded(true);
                        }

                        // Replaces the cache with the fresh first page just as fetchEquipments
                        // does, but leaves the checkedItems flag as it was.
                        if (pageType == 2) {
                            SaleRentEquipmentDao.getInstance().clearSellEquipments();
                            SaleRentEquipmentDao.getInstance().saveSellEquipments(equipments);
                        } else {
                            SaleRentEquipmentDao.getInstance().clearRentEquipments();
                            SaleRentEquipmentDao.getInstance().saveRentEquipments(equipments);
                        }
                    } else {
                        // 返回错误
                        ToastUtil.showToast(ResponseParser.getMsg(incomingData));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // Keeps the spinner from staying on when the request fails before any response.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 构建请求参数。 返回的 数据依据start和offset来 分页。
     */
    private HashMap<String, String> buildParams(int start) {
        // Both the username and the paging values are sent as strings.
        HashMap<String, String> searchParams = new HashMap<>();
        String username = UserSession.getInstance().getUsername();
        // TextUtils.isEmpty covers both null and "", so a logged-out user is sent as "guest".
        searchParams.put("username", TextUtils.isEmpty(username) ? "guest": username);
        searchParams.put("start", String.valueOf(start));
        // 20 is the page size; the 20 thresholds in onResume, fetchEquipments, onLoadMore and
        // onRefresh depend on this value matching.
        searchParams.put("offset", String.valueOf(20));
        return searchParams;
    }


    /**
     * 提示用户去登录
     */

    private void showLoginTips() {
        loginDialog = new CommonAlertDialog.Builder(getActivity());
        // The fragment is the positive listener, so pressing the button reaches onClick with
        // R.id.positiveButton; the negative button has no listener.
        loginDialog.setMessage("亲，该功能需要登录账户").setCancelable(true).setPositiveButton("确定", this).setNegativeButton("取消", null);
        loginDialog.show(getActivity().getSupportFragmentManager(), "guesttips");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Comes from the login dialog's positive button and opens the login screen.
            case R.id.positiveButton:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;

            case R.id.btn_public: {
                // A non-empty username counts as logged in; otherwise, publishing is blocked and
                // the login prompt is shown.
                if (!TextUtils.isEmpty(UserSession.getInstance().getUsername())) {
                    Intent intent = new Intent(getActivity(), EquipmentRSActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    showLoginTips();
                }
            }
            break;
        }
    }
}
