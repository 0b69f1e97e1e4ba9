/*
 * Shows one dealer's detail page. The dealer id comes from the launching intent's "id" extra, and
 * a getCorporationUserInfoById request fetches the dealer. The reply fills a banner with up to
 * three images, the name and city, and a two-page pager: page 0 holds the goods and page 1 the
 * introduction and location. The tab panels and page swipes both keep the two indicators in step.
 * onCreate reads the extra, binds the views and only then sends the request, so the id and the
 * views exist before the reply arrives.
 */
package com.syletro.smarttianyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.ugc.LoginActivity;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.fragment.DealerInfoFragment;
import com.syletro.smarttianyu.fragment.GoodsFragment;
import com.syletro.smarttianyu.model.Dealer;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.FitXyImageHolder;
import com.syletro.smarttianyu.widget.ToastUtil;
import com.syletro.smarttianyu.widget.easybanner.ConvenientBanner;
import com.syletro.smarttianyu.widget.easybanner.holder.HolderCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class DealerDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Stays null when the intent has no extras; it is still sent as corporationUserId.
     */
    private String dealerId;

    private ConvenientBanner banner;

    private TextView nameView;

    private TextView cityView;

    private ViewPager viewPager;

    private View goodsPanel;

    private View detailPanel;

    private ImageView goodsIndicator;

    private ImageView detailIndicator;

    private FragmentPagerAdapter pagerAdapter;

    /**
     * Empty placeholder until a successful server reply replaces it.
     */
    private Dealer dealer = new Dealer();

    /**
     * Pager pages in tab order: goods at index 0, introduction at index 1.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Banner image URLs, rebuilt from the dealer's non-empty image fields.
     */
    private List<String> imageUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_detail);
        readIntentExtras();
        initViews();
        loadDealerDetail();
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            dealerId = extras.getString("id");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.topbar_title);
        titleView.setText("经销商介绍");
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        banner = (ConvenientBanner) findViewById(R.id.easyBanner);
        nameView = (TextView) findViewById(R.id.name);
        cityView = (TextView) findViewById(R.id.city);
        goodsPanel = findViewById(R.id.goods_panel);
        goodsPanel.setOnClickListener(this);
        detailPanel = findViewById(R.id.detail_panel);
        detailPanel.setOnClickListener(this);
        goodsIndicator = (ImageView) findViewById(R.id.goods_indiactor);
        detailIndicator = (ImageView) findViewById(R.id.detail_indiactor);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_left_back_panel:
            case R.id.topbar_left_back:
                finish();
                break;
            // Tab clicks set the page and swap the indicators directly; onPageSelected does the
            // same swap when the user swipes.
            case R.id.goods_panel:
                viewPager.setCurrentItem(0);
                detailIndicator.setVisibility(View.GONE);
                goodsIndicator.setVisibility(View.VISIBLE);
                break;
            case R.id.detail_panel:
                viewPager.setCurrentItem(1);
                goodsIndicator.setVisibility(View.GONE);
                detailIndicator.setVisibility(View.VISIBLE);
                break;
            // Any view with this id whose click reaches this listener opens LoginActivity.
            case R.id.positiveButton:
                Intent intent = new Intent(DealerDetailActivity.this, LoginActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Any page other than 0 counts as the introduction tab.
     */
    @Override
    public void onPageSelected(int i) {
        if (i == 0) {
            detailIndicator.setVisibility(View.GONE);
            goodsIndicator.setVisibility(View.VISIBLE);
        } else {
            goodsIndicator.setVisibility(View.GONE);
            detailIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The user name falls back to "guest" when empty. A zero message code parses and shows the
     * dealer; any other code toasts the server's message, and a JSONException toasts a generic
     * parse error.
     */
    private void loadDealerDetail() {
        HashMap<String, String> map = new HashMap<>();
        String username = UserSession.getInstance().getUsername();
        map.put("username", TextUtils.isEmpty(username) ? "guest" : username);
        map.put("corporationUserId", dealerId);
        ApiClient.getInstance().postJson("getCorporationUserInfoById", map)
                .subscribe(new ProgressObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String o) {
                        LogUtils.logMessage("Server返回:" + o);
                        try {
                            if (ResponseParser.getMsgCode(o) == 0) {
                                dealer = ResponseParser.parseDealerDetail(o, dealerId);
                                showDealerInfo();
                            } else {
                                ToastUtil.showToast(ResponseParser.getMsg(o));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast("数据解析异常");
                        }
                    }
                });
    }

    /**
     * Builds the banner from the non-empty image fields; for example, img1 and img3 set gives two
     * pages, so the indicator and auto-turning start. It then fills the name and city, creates
     * both pager fragments from the dealer's fields, and attaches a new adapter that serves them
     * from the fragments list.
     */
    private void showDealerInfo() {
        imageUrls.clear();
        if (!TextUtils.isEmpty(dealer.getImg1())) {
            imageUrls.add(dealer.getImg1());
        }
        if (!TextUtils.isEmpty(dealer.getImg2())) {
            imageUrls.add(dealer.getImg2());
        }
        if (!TextUtils.isEmpty(dealer.getImg3())) {
            imageUrls.add(dealer.getImg3());
        }
        banner.setPages(new HolderCreator() {
            @Override
            public Object createHolder() {
                return newHolder();
            }

            public FitXyImageHolder newHolder() {
                return new FitXyImageHolder();
            }
        }, imageUrls);
        // 多于一张图时显示指示器并自动翻页
        if (imageUrls.size() > 1) {
            // considered as page_indicator
            banner.setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused});
            // autoturning
            banner.startTurning(5000L);
        }
        nameView.setText(dealer.getName());
        cityView.setText(dealer.getCity());
        // viewpager
        // 隶属于地址，销售的商品
        GoodsFragment goodsFragment = new GoodsFragment();
        Bundle args4Goods = new Bundle();
        args4Goods.putString("city", dealer.getCity());
        args4Goods.putString("goodses", dealer.getGoodsList());
        goodsFragment.setArguments(args4Goods);
        fragments.add(goodsFragment);
        // 介绍
        DealerInfoFragment detailFragment = new DealerInfoFragment();
        Bundle args4Detail = new Bundle();
        args4Detail.putString("name", dealer.getName());
        args4Detail.putString("address", dealer.getAddress());
        args4Detail.putString("phone", dealer.getPhone());
        args4Detail.putString("desc", dealer.getDesc());
        args4Detail.putDouble("longitude", dealer.getLongitude());
        args4Detail.putDouble("latitude", dealer.getLatitude());
        detailFragment.setArguments(args4Detail);
        fragments.add(detailFragment);
        // 设置Adadter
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
        // Starts on the goods page; this activity listens for page changes so that swipes update
        // the indicators.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
    }
}
