/*
 * Builds the home screen: a rotating banner, the first two news items, up to two dealers, two
 * recommended-product panels and four icon shortcuts. Banners and news come from the banner and
 * news DAOs. When no banner is stored, a banner startup task runs with a latch, and a background
 * thread waits on it and then sends message 27, so the handler rebuilds banner and news on the
 * thread that created it. Products and dealers are read from the shared UserSession, and the
 * location listener, held between onResume and onPause, refreshes the city label and dealer panel.
 * Once the view exists, stored update info can open an upgrade dialog that starts UpgradeService.
 */
package com.syletro.smarttianyu.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.ArticleActivity;
import com.syletro.smarttianyu.activity.CitySelectActivity;
import com.syletro.smarttianyu.activity.CommonWebViewActivity;
import com.syletro.smarttianyu.activity.DealerDetailActivity;
import com.syletro.smarttianyu.activity.NewsActivity;
import com.syletro.smarttianyu.activity.NewsDetailActivity;
import com.syletro.smarttianyu.activity.ProductDetailActivity;
import com.syletro.smarttianyu.activity.ProjectBiddingActivity;
import com.syletro.smarttianyu.activity.RecruitNotAuthActivity;
import com.syletro.smarttianyu.activity.RecruitmentActivity;
import com.syletro.smarttianyu.activity.TalentsActivity;
import com.syletro.smarttianyu.adapter.DealerAdapter;
import com.syletro.smarttianyu.adapter.NewsAdapter;
import com.syletro.smarttianyu.database.BannerDao;
import com.syletro.smarttianyu.database.NewsDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.location.LocationManager;
import com.syletro.smarttianyu.model.Banner;
import com.syletro.smarttianyu.model.Dealer;
import com.syletro.smarttianyu.model.News;
import com.syletro.smarttianyu.model.Product;
import com.syletro.smarttianyu.service.UpgradeService;
import com.syletro.smarttianyu.startup.StartupTasks;
import com.syletro.smarttianyu.util.DeviceConstants;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.StatisticsUtils;
import com.syletro.smarttianyu.widget.CommonAlertDialog;
import com.syletro.smarttianyu.widget.FillingListView;
import com.syletro.smarttianyu.widget.FitXyImageHolder;
import com.syletro.smarttianyu.widget.easybanner.ConvenientBanner;
import com.syletro.smarttianyu.widget.easybanner.holder.HolderCreator;
import com.syletro.smarttianyu.widget.easybanner.listener.BannerClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 首页fragment
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener
        , LocationManager.LocationCallback{

    /**
     * progressPanel is hidden only when message 27 is handled, that is, after banners had to be
     * fetched.
     */
    private View rootView
            , progressPanel;
    /**
     * Each panel is looked up only when its product list is non-empty, so otherwise the field
     * stays null.
     */
    private LinearLayout bottomPanel   //推荐使用产品
            , bottomHotPanel;   //推荐热销产品
    private TextView cityText;

    private ConvenientBanner banner;
    /**
     * Filled in the same order as the Banner list given to setupBanner, so a page position indexes
     * both lists alike.
     */
    private List<String> bannerPics = new ArrayList<>();
    /**
     * Holds what loadData read from the DAO; it decides between showing stored data and fetching.
     */
    private List<Banner> banners = new ArrayList<>();

    private FillingListView newsList;
    /**
     * Replaced by news page 0 in loadData and again when message 27 arrives; item clicks index
     * into it.
     */
    private List<News> newsItems = new ArrayList<>();
    private NewsAdapter newsAdapter;

    private FillingListView dealerList;
    private DealerAdapter dealerAdapter;

    /**
     * Created in onCreateView before loadData, because loadData's waiting thread posts to it.
     */
    private HomeHandler handler;

    private CommonAlertDialog.Builder updateDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.page_first, null);

        // Only messages whose what is 27 are handled: they rebuild the banner and the news from
        // the database and hide the progress panel.
        handler = new HomeHandler(new WeakReference<>(this));

        initViews();
        loadData();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without update info, no dialog is shown and the start counter is left unchanged.
        if(UserSession.getInstance().updateInfo == null) return;

        // Below API 23, storage permission is granted at install time, so only newer devices check
        // it at runtime. Without it, neither dialog appears and the counter does not advance.
        if(Build.VERSION.SDK_INT < 23 || getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //强制升级,必须升级
            if(UserSession.getInstance().updateInfo.isForceUpdate()){
                // The forced dialog is built non-cancelable and has only the upgrade button.
                updateDialog = new CommonAlertDialog.Builder(getActivity());
                updateDialog.setMessage("发现新版本"+UserSession.getInstance().updateInfo.getVersion()+"\n"+UserSession.getInstance().updateInfo.getContent()).setCancelable(false)
                        .setPositiveButton("立即升级", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogUtils.logMessage("点击升级");
                                // Link and version are read from UserSession again at tap time,
                                // not captured when the dialog was built.
                                startUpgrade(UserSession.getInstance().updateInfo.getLink(), UserSession.getInstance().updateInfo.getVersion());
                            }
                        });
                updateDialog.show(getActivity().getSupportFragmentManager(), "updatetips");
            }
            //普通升级
            else{
                updateDialog = new CommonAlertDialog.Builder(getActivity());
                // For example, a stored startNum of 0 shows the dialog and becomes 1; 1 and 2 only
                // count up; 3 shows it again.
                int startNum = UserSession.getInstance().getStartNum();
                //每3次提示一次
                if(startNum%3 ==0){
                    updateDialog.setMessage("发现新版本"+UserSession.getInstance().updateInfo.getVersion()+"\n"+UserSession.getInstance().updateInfo.getContent()).setCancelable(true)
                            .setPositiveButton("立即升级", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LogUtils.logMessage("点击升级");
                                    startUpgrade(UserSession.getInstance().updateInfo.getLink(), UserSession.getInstance().updateInfo.getVersion());
                                }
                            }).setNegativeButton("稍后再说", null);
                    updateDialog.show(getActivity().getSupportFragmentManager(), "updatetips");
                }
                // The counter advances whether or not the dialog was shown, so it counts passes
                // through this branch.
                UserSession.getInstance().setStartNum(startNum + 1);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with removeListener in onPause.
        LocationManager.getInstance().addListener(this);

        // Pages advance every 5000 ms until stopTurning in onPause.
        banner.startTurning(5000L);

        // An empty city leaves the label with its current text.
        if(!TextUtils.isEmpty(LocationManager.getInstance().city)) {
            cityText.setText(LocationManager.getInstance().city);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocationManager.getInstance().removeListener(this);

        banner.stopTurning();
    }

    private void initViews(){
        progressPanel = rootView.findViewById(R.id.progress_panel);

        //广告栏
        banner = (ConvenientBanner)rootView.findViewById(R.id.easyBanner);

        ((TextView)rootView.findViewById(R.id.topbar_title)).setText(R.string.app_name);
        cityText = (TextView)rootView.findViewById(R.id.topbar_city);
        cityText.setOnClickListener(this);

        //资讯列表
        newsList = (FillingListView)rootView.findViewById(R.id.hot_news_list);
        newsList.setFocusable(false);
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                Bundle bundle = new Bundle();
                // position indexes newsItems, which loadData or message 27 filled from news page
                // 0, the same page whose first two items showNews displays.
                bundle.putString("id", newsItems.get(position).getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //经销商列表
        dealerList = (FillingListView)rootView.findViewById(R.id.recommend_dealers_list);
        dealerList.setFocusable(false);
        dealerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DealerDetailActivity.class);
                Bundle bundle = new Bundle();
                // position indexes UserSession.dealers itself; showDealers shows the first items
                // of that same list, so positions 0 and 1 match while the list is unchanged.
                bundle.putString("id", UserSession.getInstance().dealers.get(position).getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //图标菜单
        rootView.findViewById(R.id.icon_news).setOnClickListener(this);
        rootView.findViewById(R.id.icon_study).setOnClickListener(this);
        rootView.findViewById(R.id.icon_recruitment).setOnClickListener(this);
        rootView.findViewById(R.id.icon_project).setOnClickListener(this);

        //推荐使用产品
        if(UserSession.getInstance().products.size() > 0) {
            rootView.findViewById(R.id.recommend_product_panel).setVisibility(View.VISIBLE);
            bottomPanel = (LinearLayout)rootView.findViewById(R.id.bottom_panel);
            showProducts(bottomPanel, UserSession.getInstance().products);
        }

        //推荐热销产品
        if(UserSession.getInstance().hotProducts.size() > 0) {
            rootView.findViewById(R.id.recommend_hot_product_panel).setVisibility(View.VISIBLE);
            bottomHotPanel = (LinearLayout)rootView.findViewById(R.id.bottom_hot_panel);
            showProducts(bottomHotPanel, UserSession.getInstance().hotProducts);
        }

        //有选择城市且经销商数据不为0时才现实经销商模块
        if(!TextUtils.isEmpty(LocationManager.getInstance().city)
                && UserSession.getInstance().dealers.size() > 0) {
            // At creation the dealer panel needs both a city and dealers; onLocationUpdated later
            // checks dealers only.
            showDealers(UserSession.getInstance().dealers);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //选择城市
            case R.id.topbar_city:
                startActivity(new Intent(getActivity(), CitySelectActivity.class));
                break;
            case R.id.icon_news:
                startActivity(new Intent(getActivity(), NewsActivity.class));
                StatisticsUtils.onEvent(getActivity(), "main_product");
                break;
            case R.id.icon_study:
                startActivity(new Intent(getActivity(), ArticleActivity.class));
                StatisticsUtils.onEvent(getActivity(), "main_equipment");
                break;
            case R.id.icon_recruitment:
                // An empty username means not logged in. Otherwise user is read, and USER_TYPE_PERSONAL
                // users go to recruitment while all other types go to talents.
                if(TextUtils.isEmpty(UserSession.getInstance().getUsername())) {
                    startActivity(new Intent(getActivity(), RecruitNotAuthActivity.class));
                }
                else {
                    if(UserSession.getInstance().user.getType() == DeviceConstants.USER_TYPE_PERSONAL)
                        startActivity(new Intent(getActivity(), RecruitmentActivity.class));
                    else
                        startActivity(new Intent(getActivity(), TalentsActivity.class));
                }
                StatisticsUtils.onEvent(getActivity(), "main_project");
                break;
            case R.id.icon_project:
                startActivity(new Intent(getActivity(), ProjectBiddingActivity.class));
                StatisticsUtils.onEvent(getActivity(), "main_hotnews");
                break;
            default:
                break;
        }
    }

    @Override
    public void onLocationUpdated() {
        // An empty city leaves the label unchanged, as in onResume.
        if(!TextUtils.isEmpty(LocationManager.getInstance().city)) {
            cityText.setText(LocationManager.getInstance().city);
        }

        //有经销商待展示
        if(UserSession.getInstance().dealers.size() > 0){
            //显示经销商模块
            showDealers(UserSession.getInstance().dealers);
        }
    }

    /**
     * Created in onCreateView, so it handles messages on the main thread's looper, and the view
     * changes in handleMessage run there.
     */
    private class HomeHandler extends Handler {

        private WeakReference<HomeFragment> fragment;

        public HomeHandler(WeakReference<HomeFragment> fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 27:{
                    // Banners are read again from the DAO, which the startup task has had the
                    // chance to fill, rather than reusing the banners field.
                    setupBanner(BannerDao.getInstance().listAll());
                    // Reloading newsItems keeps news item clicks in step with the list that
                    // showNews builds from the same page.
                    newsItems = NewsDao.getInstance().getNewsPage(0);
                    showNews();
                    // Hiding the panel here means it disappears only after the fetch path; the
                    // stored-data path never touches it.
                    progressPanel.setVisibility(View.GONE);
                }
                    break;
                default:
                    break;
            }
        }
    }

    private void loadData(){
        banners = BannerDao.getInstance().listAll();

        newsItems = NewsDao.getInstance().getNewsPage(0);

        // One or more stored banners count as cached data, and news is shown from the DAO without
        // any fetch.
        if(banners.size() > 0){
            LogUtils.logMessage("不需要更新banner、news、exhibition数据，直接展示");
            // listAll is called again here instead of passing the banners already read.
            setupBanner(BannerDao.getInstance().listAll());
            showNews();
        } else {
            // With a count of 1, a single countDown releases the waiting thread.
            final CountDownLatch latch = new CountDownLatch(1);
            // run() is called directly, so the task executes on the calling thread before the
            // waiting thread is started.
            new StartupTasks.BannerTask(latch).run();
            new Thread() {
                @Override
                public void run() {
                    try {
                        // If interrupted, the thread still sends message 27, so the banner and
                        // news are rebuilt from whatever the DAOs hold and the progress panel is
                        // hidden.
                        latch.await();
                    } catch (InterruptedException e) {
                        LogUtils.logMessage("banner请求被中断");
                    }
                    handler.sendEmptyMessage(27);
                }
            }.start();
        }

    }

    private void setupBanner(List<Banner> banners){

        // A null list leaves the banner as it was.
        if(banners != null) {
            // A second setup (a recreated view, or message 27) starts again from no pictures.
            bannerPics.clear();
            for (int i = 0; i< banners.size(); i++) {
                bannerPics.add(banners.get(i).getPic());
            }
            // Each page gets its own new FitXyImageHolder from this creator.
            banner.setPages(new HolderCreator() {
                @Override
                public Object createHolder() {
                    return newHolder();
                }

                public FitXyImageHolder newHolder() {
                    return new FitXyImageHolder();
                }
            }, bannerPics)
                    .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                    .setOnBannerClickListener(new BannerClickListener() {
                        @Override
                        public void onBannerClick(int position) {
                            Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
                            Bundle bundle = new Bundle();
                            // Uses the list passed to setupBanner, so position maps to the Banner
                            // whose picture sits at that index of bannerPics.
                            Banner banner = banners.get(position);
                            bundle.putString("title", banner.getTitle());
                            bundle.putString("link", banner.getLink());
                            intent.putExtras(bundle);
                            startActivity(intent);
                            StatisticsUtils.onEvent(getActivity(), "main_banner");
                            LogUtils.logMessage("打开链接:" + banner.getLink());
                        }
                    });
        }
    }

    //经销商最多显示两个
    private void showDealers(List<Dealer> dealersData){
        // Takes at most two items. For example, size 5 gives the range 0 to 2, size 1 gives 0 to
        // 1, and size 0 gives an empty list. subList is a view backed by dealersData.
        List<Dealer> dealers = dealersData.subList(0, dealersData.size() > 2 ? 2:dealersData.size());
        dealerAdapter = new DealerAdapter(getActivity(), dealers);
        dealerList.setAdapter(dealerAdapter);
        // The panel is made visible on each call; both callers only call when the list is
        // non-empty.
        rootView.findViewById(R.id.dealer_panel).setVisibility(View.VISIBLE);
    }

    //资讯最多显示两个
    private void showNews() {
        // News page 0 is read again here rather than taken from newsItems, so the displayed items
        // come from the DAO at this moment.
        List<News> news = NewsDao.getInstance().getNewsPage(0);
        // Same two-item cap as showDealers; for example, a page of 10 shows items 0 and 1.
        List<News> newsData = news.subList(0, news.size() > 2 ? 2:news.size());
        newsAdapter = new NewsAdapter(getActivity(), newsData);
        newsList.setAdapter(newsAdapter);
    }

    //把产品列表逐个添加到面板中
    public void showProducts(LinearLayout bottomPanel, List<Product> products){
        // Clearing first means repeated calls replace the panel's product views instead of adding
        // duplicates.
        bottomPanel.removeAllViews();

        for (int i = 0; i < products.size(); i++) {
            final Product product = products.get(i);
            View productView = LayoutInflater.from(getActivity()).inflate(R.layout.item_recommend_product, null);
            ImageView productImage= (ImageView)productView.findViewById(R.id.product_img);
            TextView productName = (TextView)productView.findViewById(R.id.product_name);
            TextView brandName = (TextView)productView.findViewById(R.id.brand_name);

            ImageLoader.getInstance().displayImage(product.getImg(), productImage);
            brandName.setText(product.getBrandName());
            productName.setText(product.getName());
            bottomPanel.addView(productView);

            // Only the product image opens the detail screen; the name and brand texts have no
            // listener.
            productImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", product.getId());
                    bundle.putString("companyId", product.getCompanyId());
                    // The brand name is sent under the "companyName" key.
                    bundle.putString("companyName", product.getBrandName());
                    bundle.putString("productCode", product.getProductCode());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }

    private void startUpgrade(String downloadUrl , String versionName){
        Intent intent = new Intent(getActivity(), UpgradeService.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", downloadUrl);
        bundle.putString("version", versionName);
        intent.putExtras(bundle);
        // The download link and version go to UpgradeService as the "url" and "version" extras.
        getActivity().startService(intent);
    }
}
