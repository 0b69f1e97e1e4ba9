/*
 * Shows one product's parameter list in a ListView, reusing the product detail layout with its
 * extra panels hidden. The order in onCreate matters: loadExtras supplies the product, initViews
 * uses it for the title and the adapter, and loadItems needs that adapter. Items already stored
 * are shown at once; otherwise they are fetched with getModelDetail and written back through
 * ProductDao.
 */
package com.syletro.smarttianyu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.adapter.ProductDetailAdapter;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.database.ProductDao;
import com.syletro.smarttianyu.model.Product;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;

public class ProductDetailSingleActivity extends BaseActivity implements View.OnClickListener {
    private String productId;

    private ProductDetailAdapter adapter;
    private ListView listView;
    private View progressPanel;

    /**
     * Starts empty so initViews can read a name and build the adapter when the intent has no
     * extras.
     */
    private Product product = new Product();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        loadExtras();
        initViews();
        loadItems();
    }

    private void loadExtras() {
        Bundle args = getIntent().getExtras();
        if (args!=null) {
            productId = args.getString("id");
            product = ProductDao.getInstance().getProductById(productId);
        }
    }

    private void loadItems() {
        // Stored items are converted with toItems and shown. With an empty item list, they are
        // fetched from the server.
        if (product.getItems().size()==0){
            loadProductDetail(productId);
        }else {
            adapter.setItems(product.toItems());
            adapter.notifyDataSetChanged();
        }
    }

    // Fetches the product, shows its parameters and stores it, as the other getModelDetail callers do.
    private void loadProductDetail(String modelId){
        // The progress panel is shown for the request and hidden as soon as any response arrives,
        // whatever its code.
        progressPanel.setVisibility(View.VISIBLE);
        HashMap<String,String> params = new HashMap<>();
        String username = UserSession.getInstance().getUsername();
        // An empty username is sent as "guest", so the request works without a login.
        params.put("username", (TextUtils.isEmpty(username))?"guest":username);
        params.put("modelId", modelId);
        ApiClient.getInstance().postJson("getModelDetail", params).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                progressPanel.setVisibility(View.GONE);
                try {
                    if (ResponseParser.getMsgCode((String) o) == 0) {
                        // The company id of the current product is passed to the parser. The
                        // parsed product then replaces the field, feeds the adapter and overwrites
                        // the stored row.
                        product = ResponseParser.parseProductDetail((String) o, product.getCompanyId());
                        adapter.setItems(product.toItems());
                        adapter.notifyDataSetChanged();
                        ProductDao.getInstance().updateProduct(product);
                    }
                } catch (JSONException e) {
                    // On a parse failure, the list keeps its current items and only a toast is
                    // shown.
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }
        });
    }

    private void initViews() {
        // Hides the more panel and the edit button of the shared layout, so only the top bar, the
        // list and the progress panel remain in use.
        findViewById(R.id.product_more_panel).setVisibility(View.GONE);
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        ((TextView)findViewById(R.id.topbar_title)).setText(product.getName());

        findViewById(R.id.topbar_edit).setVisibility(View.GONE);
        progressPanel = findViewById(R.id.progress_panel);
        listView = (ListView) findViewById(R.id.product_detail_list);
        // The adapter starts with the current product, and its items are supplied afterwards by
        // loadItems or by the server response.
        adapter = new ProductDetailAdapter(this, product);
        listView.setAdapter(adapter);
    }


    @Override
    public void onClick(View source) {
        switch (source.getId()){
            case R.id.topbar_left_back_panel:
            case R.id.topbar_left_back:
                finish();
                break;
            default:
                break;
        }
    }
}
