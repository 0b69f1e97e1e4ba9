/*
 * Company shop home page: a banner of up to three company images from the cached CompanyInfo, and
 * a list of goods on sale. onCreate requests the goods list from the server; on success it
 * replaces the list and rewrites the OnSaleGoodsDao cache. onResume rebuilds the banner and
 * redisplays goods from that cache, so returning from the detail screen shows the images it saved.
 * The goods field is written by the network callback, onResume and GoodsHandler, and the handler
 * is passed to the adapter.
 */
package com.syletro.smarttianyu.activity.ugc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.adapter.OnSaleGoodsAdapter;
import com.syletro.smarttianyu.activity.BaseActivity;
import com.syletro.smarttianyu.database.OnSaleGoodsDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.model.CompanyInfo;
import com.syletro.smarttianyu.model.OnSaleGoods;
import com.syletro.smarttianyu.widget.FillingListView;
import com.syletro.smarttianyu.widget.FitXyImageHolder;
import com.syletro.smarttianyu.widget.ToastUtil;
import com.syletro.smarttianyu.widget.easybanner.ConvenientBanner;
import com.syletro.smarttianyu.widget.easybanner.holder.HolderCreator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 企业商店主页
 */
public class CompanyHomeActivity extends BaseActivity implements View.OnClickListener {

    private CompanyInfo companyInfo;

    private ConvenientBanner banner;
    private FillingListView goodsList;
    private TextView goodsInfoText;

    private List<String> bannerImages = new ArrayList<>();
    private List<OnSaleGoods> goods = new ArrayList<>();

    private OnSaleGoodsAdapter goodsAdapter;

    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep the page
     * alive by itself.
     */
    private GoodsHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_company_home);

        handler = new GoodsHandler(new WeakReference<Context>(this));

        initViews();
        loadGoods();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupBanner();
        // Reads the local cache, which may still be stale on first launch until loadGoods returns
        // and refreshes it.
        goods = OnSaleGoodsDao.getInstance().getAllGoods();
        refreshGoodsInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops auto-turning while the page is hidden; setupBanner starts it again on resume when
        // there is more than one image.
        banner.stopTurning();
    }

    /**
     * The adapter is created on the first call and reused afterwards, with its list swapped and
     * redrawn. For example, three goods show "共有3件在售商品", and an empty list shows the no-goods
     * message.
     */
    private void refreshGoodsInfo() {

        if (goodsAdapter == null) {
            goodsAdapter = new OnSaleGoodsAdapter(this, goods, handler);
            goodsList.setAdapter(goodsAdapter);
        } else {
            goodsAdapter.setGoods(goods);
            goodsAdapter.notifyDataSetChanged();
        }

        if (goods.size() > 0) {
            goodsInfoText.setText("共有" + goods.size() + "件在售商品");
        } else {
            goodsInfoText.setText("目前没有在售商品");
        }
    }

    private void loadGoods() {

        Map<String, Object> params = new HashMap<>();
        params.put("username", UserSession.getInstance().user.getUsername());

        ApiClient.getInstance().postJson("getGoodses", params).subscribe(new ProgressObserver<String>() {
            @Override
            public void onNext(String response) {
                handleResult(response);
            }

            private void handleResult(String response) {

                LogUtils.logMessage("Server返回:" + response);

                try {

                    if (ResponseParser.getMsgCode(response) == 0) {

                        // The server list replaces the in-memory list first, then the cache is
                        // cleared and refilled, so a later onResume reads the same goods.
                        goods = ResponseParser.parseGoodsList(response);
                        refreshGoodsInfo();

                        //更新数据库缓存
                        OnSaleGoodsDao.getInstance().deleteAll();
                        OnSaleGoodsDao.getInstance().saveGoodsList(goods);
                    } else {

                        ToastUtil.showToast(ResponseParser.getMsg(response));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // The base handling runs first, then a fixed failure toast; the cached list that
                // onResume displayed stays on screen.
                super.onError(throwable);
                ToastUtil.showToast("获取在售商品信息失败");
            }
        });
    }

    private void initViews() {

        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);

        banner = (ConvenientBanner) findViewById(R.id.easyBanner);
        goodsList = (FillingListView) findViewById(R.id.goods_list);
        goodsInfoText = (TextView) findViewById(R.id.goods_info);

        findViewById(R.id.add_goods).setOnClickListener(this);
        findViewById(R.id.company_detail_panel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.topbar_left_back_panel:
            case R.id.topbar_left_back:

                finish();
                break;
            case R.id.company_detail_panel:
                startActivity(new Intent(this, CompanyDetailActivity.class));
                break;
            case R.id.add_goods:
                startActivity(new Intent(this, OnSaleGoodsAddActivity.class));
                break;

        }
    }

    private void setupBanner() {

        companyInfo = UserSession.getInstance().getCompanyInfo();

        // The banner is rebuilt only when at least one image URL is present; with none, the banner
        // keeps whatever pages it already had.
        if (!TextUtils.isEmpty(companyInfo.getImg1()) || !TextUtils.isEmpty(companyInfo.getImg2()) || !TextUtils.isEmpty(companyInfo.getImg3())) {

            // Clearing first prevents duplicate pages, because this runs on every resume.
            bannerImages.clear();

            if (!TextUtils.isEmpty(companyInfo.getImg1())) {
                bannerImages.add(companyInfo.getImg1());
            }
            if (!TextUtils.isEmpty(companyInfo.getImg2())) {
                bannerImages.add(companyInfo.getImg2());
            }
            if (!TextUtils.isEmpty(companyInfo.getImg3())) {
                bannerImages.add(companyInfo.getImg3());
            }

            banner.setPages(new HolderCreator() {
                @Override
                public FitXyImageHolder createHolder() {
                    return new FitXyImageHolder();
                }
            }, bannerImages);

            //多张图片时显示指示器并自动轮播
            if (bannerImages.size() > 1) {
                banner.setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused});
                banner.startTurning(5000L);
            }
        }
    }

    private class GoodsHandler extends Handler {

        private WeakReference<Context> activityRef;

        public GoodsHandler(WeakReference<Context> ref) {
            activityRef = ref;
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Message 0 reloads the goods from the cache and updates only the count text; the
                // adapter is not notified here.
                case 0:

                    goods = OnSaleGoodsDao.getInstance().getAllGoods();

                    if (goods.size() > 0) {
                        goodsInfoText.setText("共有" + goods.size() + "件在售商品");
                    } else {
                        goodsInfoText.setText("目前没有在售商品");
                    }
                    break;
            }
        }
    }
}
