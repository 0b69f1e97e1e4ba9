/*
 * Shows the products recommended for one product code, fetched from the server once each time the
 * view is created. onCreateView reads the "productCode" and "type" arguments first, because both
 * the view setup and the request depend on them. It then sets up the list and its empty text and
 * posts the request. On a reply with message code 0, the parsed list replaces products, and
 * updateAdapter either attaches a new adapter or refreshes the existing one. Tapping a row opens
 * the detail screen with that row's ids and the fragment's product code.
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
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.adapter.ProductListAdapter;
import com.syletro.smarttianyu.activity.ProductDetailActivity;
import com.syletro.smarttianyu.model.Product;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.ToastUtil;
import com.syletro.smarttianyu.database.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * @title:产品推荐
 */
public class RecommendProductsFragment extends BaseFragment {

    private View rootView;
    /**
     * Comes from the arguments and stays null when none were given; it is sent in the request and
     * passed on unchanged to the detail screen.
     */
    private String productCode;

    private ListView productList;
    private TextView emptyView;
    private ProductListAdapter adapter;

    private List<Product> products = new ArrayList<>();

    private int type;//9表示新品推荐，其他表示热卖推荐

    public RecommendProductsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.page_products_recommend, null);
        // This must run before initViews and loadProducts, since both read type and the request
        // also reads productCode.
        readArguments();
        initViews();
        loadProducts();
        return rootView;
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            productCode = args.getString("productCode");
            // getInt yields 0 when the key is absent, so a missing type falls into the hot-sale
            // branch everywhere.
            type = args.getInt("type");
        }
    }

    /**
     * The first call on a list view creates the adapter and attaches it. Later calls hand over the
     * current list and redraw.
     */
    private void updateAdapter() {
        if (productList.getAdapter() == null) {
            adapter = new ProductListAdapter(getActivity(), products);
            productList.setAdapter(adapter);
        } else {
            adapter.setProducts(products);
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        productList = (ListView) rootView.findViewById(R.id.product_list);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                Bundle bundle = new Bundle();
                // position indexes products directly, and updateAdapter keeps that same list in
                // the adapter.
                Product product = products.get(position);
                bundle.putString("id", product.getId());
                bundle.putString("companyId", product.getCompanyId());
                bundle.putString("companyName", product.getBrandName());
                bundle.putString("productCode", productCode);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        emptyView = (TextView) rootView.findViewById(R.id.empty_info);
        if (type == 9) {
            emptyView.setText("暂无新品推荐");
        } else {
            emptyView.setText("暂无热卖推荐");
        }
        // ListView shows the empty view whenever its adapter is null or empty, so the text appears
        // before any reply arrives and needs no manual toggling.
        productList.setEmptyView(emptyView);
    }

    private void loadProducts() {
        LogUtils.logMessage("从server获取推荐产品列表");
        HashMap<String, String> params = new HashMap<>();
        String username = UserSession.getInstance().getUsername();
        // A null or empty user name is sent as "guest".
        params.put("username", TextUtils.isEmpty(username) ? "guest" : username);
        params.put("productCode", productCode);
        // Type 9 picks the new-product request; any other value, including the default 0, picks
        // the hot-product request.
        String methodName = type == 9 ? "getRecommendProductsByProductCode" : "getRecommendHotProductsByProductCode";
        ApiClient.getInstance()
                .postJson(methodName, params)
                .subscribe(new ProgressObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String datas) {
                        LogUtils.logMessage(type + "Server返回:" + datas);
                        try {
                            // A nonzero message code leaves the current list as it is and shows
                            // nothing to the user.
                            if (ResponseParser.getMsgCode(datas) == 0) {
                                // The field is replaced before updateAdapter runs, because
                                // updateAdapter reads products rather than taking a parameter.
                                products = ResponseParser.parseModelList(datas);
                                updateAdapter();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast("数据解析异常");
                        }
                    }
                });
    }
}
