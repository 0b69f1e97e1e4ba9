/*
 * Shows one brand's models in a list and opens a detail screen for the tapped model. onCreateView
 * reads the arguments, wires the list and only then loads. That order matters because loading
 * reads companyId, and bindAdapter needs productList to be set. The products field is shared:
 * bindAdapter hands it to the adapter, and the click listener looks rows up in it by position. A
 * successful server reply replaces that list, sets the brand's flag and rewrites the brand's rows
 * in ProductDao, so later views read them back from the database.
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
import com.syletro.smarttianyu.activity.ProductDetailActivity;
import com.syletro.smarttianyu.adapter.ProductInfoAdapter;
import com.syletro.smarttianyu.database.ProductDao;
import com.syletro.smarttianyu.database.ProductTypeDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.Product;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Lists the models of one brand, taken from the "compId" and "compName" arguments. Models come
 * from the server the first time a companyId is seen, as recorded in UserSession modelsFetched.
 * After that they come from ProductDao.
 */
public class CompanyProductsFragment extends BaseFragment {

    private View rootView;
    private ListView productList;


    private ProductInfoAdapter productAdapter;
    /**
     * Both stay null when the fragment has no arguments. companyId keys the modelsFetched flag,
     * the database queries and the request's brandId.
     */
    private String companyId;
    private String companyName;


    /**
     * Starts empty and is replaced rather than changed on each load. The click listener indexes
     * whichever list is current, so rows line up only while the adapter shows that same list.
     */
    private List<Product> products = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.page_products, null);
        loadArguments();
        initList();
        loadProducts();
        return rootView;
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            companyId = bundle.getString("compId");
            companyName = bundle.getString("compName");
        }
    }

    private void loadProducts() {
        //检查该公司的产品型号是否已经获取过
        Boolean already = UserSession.getInstance().modelsFetched.get(companyId);
        // Only a missing flag triggers a request. The flag is put as true only after a reply with
        // msgCode 0, so a failed, non-zero or unparsable reply leaves it null and the next view
        // asks again.
        if (already == null) {
            fetchProducts();
        } else {
            // The cached path fills products at once, so the list is bound before onCreateView
            // returns.
            products = ProductDao.getInstance().getProductsByCompany(companyId);
            bindAdapter();
        }
    }

    private void bindAdapter() {
        if (productList.getAdapter() == null) {
            // companyName is given to the adapter once per list view, when it is created. Later
            // updates replace only the product list.
            productAdapter = new ProductInfoAdapter(getActivity(), companyName, products);
            productList.setAdapter(productAdapter);
        } else {
            // setProducts comes before notifyDataSetChanged so that the redraw uses the new list.
            productAdapter.setProducts(products);
            productAdapter.notifyDataSetChanged();
        }
    }

    private void initList() {
        productList = (ListView) rootView.findViewById(R.id.product_list);

        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                Bundle bundle = new Bundle();
                // position indexes products directly, with no header offset. For example, row 2
                // opens products.get(2).
                bundle.putString("id", products.get(position).getId());
                bundle.putString("companyId", companyId);
                bundle.putString("companyName", companyName);
                // The type code that the catalog page stored in UserSession.selectedProductCode.
                bundle.putString("productCode", UserSession.getInstance().selectedProductCode);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches the models of the current brand from the server; the username is "guest" when nobody is logged in.
     */
    private void fetchProducts() {
        LogUtils.logMessage("从server获取" + companyName + "的产品列表");
        HashMap<String, String> params = new HashMap<>();
        String username = UserSession.getInstance().getUsername();
        if (TextUtils.isEmpty(username)) {
            username = "guest";
        }
        params.put("username", username);
        // The server takes the id this fragment received as compId under the key brandId.
        params.put("brandId", companyId);

        ApiClient.getInstance().postJson("getModelsByBrandId", params).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String content) {
                LogUtils.logMessage("Server返回:" + content);
                try {
                    int msgCode = ResponseParser.getMsgCode(content);
                    // Only msgCode 0 is handled. Any other code leaves the list, the flag and the
                    // database unchanged and shows nothing.
                    if (msgCode == 0) {
                        String code = UserSession.getInstance().selectedProductCode;
                        // Every parsed model is tagged with the type code chosen on the catalog
                        // page and with that type's name from ProductTypeDao.
                        String name = ProductTypeDao.getInstance().getProductType(code).getName();
                        products = ResponseParser.parseModels(content, companyId, companyName, code, name);
                        bindAdapter();
                        //更新标志位
                        UserSession.getInstance().modelsFetched.put(companyId, true);
                        // Deleting the brand's rows before saving leaves the database holding
                        // exactly this reply's models for companyId. That is what the cached path
                        // in loadProducts reads back once the flag is set.
                        ProductDao.getInstance().deleteByCompanyId(companyId);
                        ProductDao.getInstance().saveProductList(products);
                    }
                } catch (JSONException e) {
                    // A parse error only shows a toast. The flag stays unset, so the next view
                    // retries.
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }
        });
    }
}
