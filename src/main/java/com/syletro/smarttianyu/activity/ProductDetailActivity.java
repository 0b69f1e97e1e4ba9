/*
 * Shows one product's detail page. A header holds the image, name, brand and category plus share,
 * favourite and compare controls, and below it a two-page pager holds a parameter fragment and a
 * dealer list fragment. onCreate reads the intent extras and local records before initViews runs,
 * because initViews fills the header from product, companyName and categoryName. onResume reloads
 * the product from ProductDao each time the screen returns, so the favourite icon follows the
 * stored flag, for example after LoginActivity. The compare toggle writes only to the local
 * CompareDao table, while the favourite toggle posts to the server and changes the local flag and
 * icon only after a success code.
 */
package com.syletro.smarttianyu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.ugc.LoginActivity;
import com.syletro.smarttianyu.database.CompareDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.database.ProductDao;
import com.syletro.smarttianyu.database.ProductTypeDao;
import com.syletro.smarttianyu.fragment.ProductParameterFragment;
import com.syletro.smarttianyu.fragment.DealerListFragment;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.DeviceConstants;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.model.CompareModel;
import com.syletro.smarttianyu.model.Product;
import com.syletro.smarttianyu.widget.CommonAlertDialog;
import com.syletro.smarttianyu.widget.ToastUtil;
import com.syletro.smarttianyu.widget.WechatShare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ProductDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{
    /**
     * Filled from the intent extras in loadExtras. With no extras, these stay null.
     */
    private String productId;
    private String companyId;
    private String companyName;
    private String productCode;
    private String categoryName;

    //top
    private ImageView imageView;
    private TextView nameView;
    private TextView brandView;
    private TextView categoryView;
    private TextView pkView;
    private ImageView shareView;
    private ImageView favView;
    /**
     * Starts as an empty Product so initViews has an object to read when the intent carries no
     * extras. loadExtras and every onResume replace it with the stored row for productId.
     */
    private Product product = new Product();

    //content
    private View parameterPanel;
    private View dealerPanel;
    private ImageView parameterIndicator;
    private ImageView dealerIndicator;
    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentPagerAdapter pagerAdapter;

    /**
     * Holds the most recent login prompt builder. showLoginDialog creates a new one on each call.
     */
    private CommonAlertDialog.Builder dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        loadExtras();
        initViews();
    }

    /**
     * categoryName is looked up through the product type for productCode, and that same
     * productCode is the compare type that togglePk counts and stores.
     */
    private void loadExtras() {
        Bundle args = getIntent().getExtras();
        if (args!=null) {
            productId = args.getString("id");
            companyId = args.getString("companyId");
            companyName = args.getString("companyName");
            productCode = args.getString("productCode");
            categoryName = ProductTypeDao.getInstance().getProductType(productCode).getName();
            product = ProductDao.getInstance().getProductById(productId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        product = ProductDao.getInstance().getProductById(productId);
        // The filled icon needs both a non-empty username and a stored favourite flag of 1. A
        // guest always sees the empty icon, even when the stored flag is 1.
        if(!TextUtils.isEmpty(UserSession.getInstance().getUsername()) && product.getFavourite()==1){
            favView.setImageResource(R.mipmap.icon_faved);
        }else {
            favView.setImageResource(R.mipmap.icon_fav);
        }
    }

    private void initViews() {
        ((TextView)findViewById(R.id.topbar_title)).setText("产品详情");
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);

        imageView = (ImageView) findViewById(R.id.image);
        nameView = (TextView) findViewById(R.id.name);
        brandView = (TextView) findViewById(R.id.brand);
        categoryView = (TextView) findViewById(R.id.category);
        pkView = (TextView)findViewById(R.id.pk);
        shareView = (ImageView)findViewById(R.id.share);
        shareView.setOnClickListener(this);
        // Share is hidden when sharing is not enabled. The click handler itself does not
        // check this.
        if(!UserSession.getInstance().shareEnabled){
            shareView.setVisibility(View.GONE);
        }
        favView = (ImageView)findViewById(R.id.fav);
        favView.setOnClickListener(this);

        // The header text and image are set once here. Only the favourite icon is refreshed later,
        // in onResume.
        ImageLoader.getInstance().displayImage(product.getImg(), imageView);
        nameView.setText(product.getName());
        brandView.setText(companyName);
        categoryView.setText(categoryName);
        // Red marks a product that already has a compare row and grey one that does not. togglePk
        // switches between the same two colours, so the text colour mirrors the table.
        if(CompareDao.getInstance().existsByProductId(product.getId())){
            pkView.setTextColor(Color.parseColor("#FF3732"));
        }else {
            pkView.setTextColor(Color.parseColor("#636267"));
        }
        pkView.setOnClickListener(this);

        parameterPanel = findViewById(R.id.parameter_panel);
        parameterPanel.setOnClickListener(this);
        dealerPanel = findViewById(R.id.dealer_panel);
        dealerPanel.setOnClickListener(this);
        parameterIndicator = (ImageView) findViewById(R.id.parameter_indiactor);
        dealerIndicator = (ImageView) findViewById(R.id.dealer_indiactor);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The order of adding fixes the page positions: 0 is the parameter page and 1 is the list
        // page. The indicator code in onPageSelected and the two panel clicks depend on this order.
        ProductParameterFragment parameterFragment = new ProductParameterFragment();
        // The parameter page receives both the product id and the company id.
        Bundle paras0 = new Bundle();
        paras0.putString("productId", productId);
        paras0.putString("compId", companyId);
        parameterFragment.setArguments(paras0);
        fragments.add(parameterFragment);
        DealerListFragment listFragment = new DealerListFragment();
        // The list page receives the product id and the fixed type value 13.
        Bundle paras1 = new Bundle();
        paras1.putString("productId", productId);
        paras1.putInt("type", 13);
        listFragment.setArguments(paras1);
        fragments.add(listFragment);
        // getItem(int) returns the fragment at that position in fragments, and getCount() returns the list
        // size, which is 2 here.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 is treated as the list page, which works because the adapter
        // holds exactly two pages.
        if(position==0){
            dealerIndicator.setVisibility(View.GONE);
            parameterIndicator.setVisibility(View.VISIBLE);
        }else {
            parameterIndicator.setVisibility(View.GONE);
            dealerIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onClick(View source) {
        switch (source.getId()){
            case R.id.topbar_left_back_panel:
            case R.id.topbar_left_back:
                finish();
                break;
            case R.id.fav:
                // The favourite request sends the username, so a guest gets the login prompt and
                // no request is made.
                if(TextUtils.isEmpty(UserSession.getInstance().getUsername())){
                    showLoginDialog();
                }else {
                    toggleFavourite();
                }
                break;
            case R.id.share:
                // The share menu gets the product's H5 url, name, image and a description passed
                // through AppUtils.truncateTo50.
                Bundle paras = new Bundle();
                paras.putString("h5",product.getH5Url());
                paras.putString("title", product.getName());
                paras.putString("desc", AppUtils.truncateTo50(product.getDesc()));
                paras.putString("image",product.getImg());
                WechatShare.showShareMenu(this,source,paras);
                break;
            case R.id.pk:
                togglePk();
                break;
            case R.id.parameter_panel:
                // The indicators are set here directly and match what onPageSelected sets for the same
                // position.
                viewPager.setCurrentItem(0);
                dealerIndicator.setVisibility(View.GONE);
                parameterIndicator.setVisibility(View.VISIBLE);
                break;
            case R.id.dealer_panel:
                viewPager.setCurrentItem(1);
                parameterIndicator.setVisibility(View.GONE);
                dealerIndicator.setVisibility(View.VISIBLE);
                break;
            case R.id.positiveButton:
                // This case has no break, so it runs on into default, which only breaks.
                startActivity(new Intent(this,LoginActivity.class));
            default:
                break;
        }
    }

    //将产品加入Compare表/从Compare表删除
    private void togglePk(){
        // Toggles the product in the local compare table. If a row exists, it is deleted and the
        // text turns grey; otherwise one is inserted and the text turns red.
        if(CompareDao.getInstance().existsByProductId(product.getId())){
            CompareDao.getInstance().deleteByProductId(product.getId());
            pkView.setTextColor(Color.parseColor("#636267"));
        } else {
            // Once this type already holds DeviceConstants.MAX_COMPARE_COUNT rows, the add is refused with
            // a toast and nothing changes.
            if(CompareDao.getInstance().queryByType(productCode).size()>= DeviceConstants.MAX_COMPARE_COUNT){
                ToastUtil.showToast("同类型产品最多只能添加6个对比条目");
                return;
            }
            CompareModel compareModel = new CompareModel();
            // The title joins companyName, categoryName and the product name with single spaces;
            // for example "A", "B" and "C" give "A B C".
            compareModel.setTitle(companyName+" "+categoryName+" "+product.getName());
            compareModel.setType(productCode);
            compareModel.setProductId(product.getId());
            CompareDao.getInstance().insert(compareModel);
            pkView.setTextColor(Color.parseColor("#FF3732"));
        }
    }

    //收藏/取消收藏
    private void toggleFavourite(){
        // Sends the username, the fixed type "model" and the product id as contentId.
        Map<String,String> params = new HashMap<>();
        params.put("username", UserSession.getInstance().getUsername());
        params.put("type","model");
        params.put("contentId", product.getId());
        String method;
        // The endpoint is chosen from the flag at request time: a favourite of 1 is removed,
        // anything else is added.
        if(product.getFavourite()==1){
            method = "deleteFavorite";
        }else {
            method = "addFavorite";
        }
        ApiClient.getInstance().postJson(method,params)
                .subscribe(new ProgressObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String response){
                        LogUtils.logMessage("Server返回:"+response);
                        try {
                            int msgCode = ResponseParser.getMsgCode(response);
                            // A non-zero code leaves the flag, the icon and the stored row
                            // unchanged. On success, the flag is read again when the response
                            // arrives and flipped, and the icon and ProductDao are updated to
                            // match.
                            if(msgCode==0){
                                if(product.getFavourite()==1){
                                    product.setFavourite(0);
                                    favView.setImageResource(R.mipmap.icon_fav);
                                    ProductDao.getInstance().setFavourite(product.getId(),false);
                                }else {
                                    product.setFavourite(1);
                                    favView.setImageResource(R.mipmap.icon_faved);
                                    ProductDao.getInstance().setFavourite(product.getId(),true);
                                }
                            }
                        } catch (JSONException e) {
                            // On a parse failure, only a toast is shown and no state changes.
                            e.printStackTrace();
                            ToastUtil.showToast("数据解析异常");
                        }
                    }
                });
    }

    private void showLoginDialog() {
        // The dialog can be cancelled, and the negative button has no listener attached.
        dialog = new CommonAlertDialog.Builder(this);
        dialog.setMessage("亲，该功能需要登录账户")
                .setCancelable(true).setPositiveButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the login screen. When the user comes back, onResume reloads the product
                // and resets the favourite icon.
                Intent intent = new Intent(ProductDetailActivity.this,LoginActivity.class);
                startActivity(intent);
            }
        }).setNegativeButton("取消",null);
        dialog.show(getSupportFragmentManager(), "guesttips");
    }
}
