/*
 * Lists dealers fetched from the server and opens DealerDetailActivity for the one tapped. The
 * "type" argument chooses the request: 12 asks by product code, 13 by model id, and any other
 * value asks for general recommendations. Every request also sends the session username, or
 * "guest" when that is empty. When the response's message code is 0, the parsed list replaces
 * dealers and a new DealerAdapter is set on the list. The click handler reads from the same
 * dealers field, so list positions match the adapter's items.
 */
package com.syletro.smarttianyu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.DealerDetailActivity;
import com.syletro.smarttianyu.adapter.DealerAdapter;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.Dealer;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class DealerListFragment extends BaseFragment {
    private View rootView;
    private ListView listView;
    private DealerAdapter adapter;
    /**
     * This list is replaced whole by each successful response, not appended to.
     */
    private List<Dealer> dealers = new ArrayList<>();

    /**
     * Without arguments this stays 0, which selects getRecommendDealers.
     */
    private int type;
    private String productId;
    private String productCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.page_products, null);
        // readArguments runs first because type selects the request, and initViews comes before
        // loadDealers so listView exists when the response arrives.
        readArguments();
        initViews();
        loadDealers();
        return rootView;
    }

    private void readArguments() {
        Bundle data = this.getArguments();
        if (data != null) {
            type = data.getInt("type");
            productId = data.getString("productId");
            productCode = data.getString("productCode");
        }
    }

    private void initViews() {
        listView = (ListView) rootView.findViewById(R.id.product_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DealerDetailActivity.class);
                Bundle data = new Bundle();
                // position indexes the same list the adapter was built from; only the dealer id is
                // passed on.
                data.putString("id", dealers.get(position).getId());
                intent.putExtras(data);
                startActivity(intent);
            }
        });
    }

    private void loadDealers() {
        HashMap<String, String> params = new HashMap<String, String>();
        String username = UserSession.getInstance().getUsername();
        // A null or empty session username is sent as "guest".
        params.put("username", TextUtils.isEmpty(username) ? "guest" : username);

        String method;
        // For example, type 12 sends productCode to getRecommendDealersByProductCode, and type 13
        // sends productId as modelId to getDealersByModelId.
        if (type == 12) {
            params.put("productCode", productCode);
            method = "getRecommendDealersByProductCode";
        } else if (type == 13) {
            params.put("modelId", productId);
            method = "getDealersByModelId";
        } else {
            method = "getRecommendDealers";
        }
        // The request goes out on subscribe, and onNext passes the result, cast to String, to
        // handleResponse.
        ApiClient.getInstance().postJson(method, params).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object result) {
                handleResponse((String) result);
            }

            public void handleResponse(String resp) {
                LogUtils.logMessage("Server返回:" + resp);
                try {
                    int resultCode = ResponseParser.getMsgCode(resp);
                    // Any nonzero code leaves the current list and adapter as they are and shows
                    // no message.
                    if (resultCode == 0) {
                        dealers = ResponseParser.parseDealers(resp);
                        adapter = new DealerAdapter(getActivity(), dealers);
                        listView.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }
        });
    }
}
