/*
 * Shows equipment product types as a horizontal row of radio tabs and as a side drawer list, and
 * lists the brands of the checked type in a letter-indexed list. Types come from ProductTypeDao
 * or, when none are stored, from the getProducts request; buildTabs turns them into tabs whose ids
 * equal their list index. Checking a tab or picking a drawer row stores the type code in
 * UserSession.selectedProductCode and calls selectProductType. That method scrolls the tab into
 * view, loads brands from CompanyDao or from getBrandsByProductCode depending on
 * UserSession.brandsFetched, and logs a statistics event. The companies and filteredCompanies
 * fields are replaced on each load and handed to the adapter through setData.
 */
package com.syletro.smarttianyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.adapter.ProductCatalogAdapter;
import com.syletro.smarttianyu.adapter.ProductTypeAdapter;
import com.syletro.smarttianyu.database.CompanyDao;
import com.syletro.smarttianyu.database.ProductTypeDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.Company;
import com.syletro.smarttianyu.model.ProductType;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.util.StatisticsUtils;
import com.syletro.smarttianyu.widget.SideBar;
import com.syletro.smarttianyu.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ProductCatalogActivity extends BaseActivity implements View.OnClickListener
{
    private RadioGroup tabGroup;
    private ListView companyList;
    private ProductCatalogAdapter companyAdapter;
    private View progressPanel;

    private SideBar sideBar;
    private TextView letterView;
    private DrawerLayout drawerLayout;
    private ListView typeList;
    private ProductTypeAdapter typeAdapter;

    private HorizontalScrollView tabScroll;

    private View morePanel;
    /**
     * Full brand list of the checked type, sorted with COMPANY_SORT_COMPARATOR; list row i shows
     * companies.get(i - 1) because row 0 is the recommended section.
     */
    private List<Company> companies = new ArrayList<>();
    /**
     * Recommended brands of the checked type, given to the adapter alongside companies.
     */
    private List<Company> filteredCompanies = new ArrayList<>();
    /**
     * The index in this list is also the tab's id, the tab's child position in tabGroup and the
     * drawer row position.
     */
    private List<ProductType> productTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productcatalog);

        // initViews must run first: it creates progressPanel, tabGroup and typeAdapter, which
        // buildTabs and requestProductTypes use.
        initViews();

        loadProductTypes();


    }



    /**
     * 先从数据库里读取商品种类信息，如果有，则直接基于数据库里的数据进行加载；
     * 否则，从server获取。
     */
    private void loadProductTypes()
    {
        // Reassigns the field, so typeAdapter, built in initViews, still holds the earlier list
        // until buildTabs calls setTypes.
        productTypes = ProductTypeDao.getInstance().getAllProductTypes();

        // With no stored types, requestProductTypes fetches them and builds the tabs.
        if(productTypes.size()==0)
        {
            requestProductTypes();
        }
        else {
            buildTabs();
        }
    }

    private void initViews()
    {
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        findViewById(R.id.topbar_search).setVisibility(View.VISIBLE);
        findViewById(R.id.topbar_search).setOnClickListener(this);

        ((TextView) findViewById(R.id.topbar_title)).setText(R.string.equipments_all);

        progressPanel = findViewById(R.id.progress_panel);
        tabGroup = (RadioGroup) findViewById(R.id.product_radiogroup);
        companyList = (ListView) findViewById(R.id.product_company_list);
        Collections.sort(companies, AppUtils.COMPANY_SORT_COMPARATOR);

        // The adapter starts with the two initial empty lists; each later load swaps in new lists
        // with setData.
        companyAdapter = new ProductCatalogAdapter(this, companies, filteredCompanies);
        companyList.setAdapter(companyAdapter);

        companyList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Shifts by one for the recommended row. For example, tapping row 3 opens
                // CompanyActivity with the id of companies.get(2), and row 0 opens nothing.
                if (i > 0) //排除掉“推荐产品”那一项
                {
                    Intent intent = new Intent(ProductCatalogActivity.this, CompanyActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("id", companies.get(i - 1).getId());

                    intent.putExtras(bundle);

                    startActivity(intent);
                }
            }
        });

        //定义字母条事件
        sideBar = (SideBar) findViewById(R.id.sidebar);
        letterView = (TextView) findViewById(R.id.select_letter);
        sideBar.setTextView(letterView);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener()
        {
            @Override
            public void onTouchingLetterChanged(String s)
            {
                //该字母首次出现的位置
                if (s.equals("\u2606"))//定位到自定义分组
                {
                    companyList.setSelection(0);
                }
                else
                {
                    // A result of -1 means no brand starts with that letter, so the list stays
                    // put; any other position is moved down one row to skip the recommended
                    // section, the same offset as the item click listener.
                    int position = companyAdapter.getPositionForLetter(s.charAt(0));
                    if (position != -1)
                    {
                        companyList.setSelection(position + 1);
                    }
                }
            }
        });

        tabScroll = (HorizontalScrollView) findViewById(R.id.hvpanel);
        morePanel = findViewById(R.id.product_more_panel);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(drawerListener);
        // Locked closed, so a swipe cannot open the drawer; only product_type_more opens it, and
        // the drawer listener unlocks it while it is open.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        findViewById(R.id.product_right).setOnClickListener(this);
        findViewById(R.id.product_type_more).setOnClickListener(this);

        typeList = (ListView) findViewById(R.id.product_type_list);
        typeAdapter = new ProductTypeAdapter(this, productTypes);
        typeList.setAdapter(typeAdapter);
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Rows past the type entries only close the drawer.
                if (i > productTypes.size())   //不处理底部的控件
                {
                    drawerLayout.closeDrawers();
                }
                else
                {
                    ProductType productType = productTypes.get(i);
                    // Picking the type that is already selected only closes the drawer.
                    if (productType.getCode().equals(UserSession.getInstance().selectedProductCode)) //点击的和当前选中的相同，不处理
                    {
                        drawerLayout.closeDrawers();
                    }
                    else    //点击的不是当前选中，需要修改选中项
                    {
                        typeAdapter.notifyDataSetChanged();
                        // Stored before the tab is checked, so the matching tab and the drawer
                        // list agree on the selected code.
                        UserSession.getInstance().selectedProductCode = productType.getCode();

                        //抽屉收回时应该是选中了某一项，打开抽屉时，应选中相应的按钮
                        drawerLayout.closeDrawers();
                        ((RadioButton) tabGroup.getChildAt(i)).setChecked(true);

                        //选中指定商品类别，如果被遮挡，则进行滚动
                        selectProductType(i);
                    }

                }
            }
        });
    }

    /**
     * Compares the tab's on-screen span with the left edge of the more panel that covers the row's
     * right end. For example, a tab at x 600 with width 120 ends at 720; with the panel at 680,
     * the row scrolls 40 pixels further than its current scrollX.
     */
    private void scrollTabIntoView(int i)
    {
        int[] viewLocation = new int[2];
        View view = tabGroup.getChildAt(i);
        view.getLocationOnScreen(viewLocation);
        int viewWidth = view.getWidth();
        int viewX_start = viewLocation[0];

        int[] moreButtonLocation = new int[2];
        morePanel.getLocationOnScreen(moreButtonLocation);
        int moreButtonX_start = moreButtonLocation[0];

        LogUtils.logMessageWithTag("devlog", "当前控件的x:" + viewX_start + "width:" + viewWidth);
        LogUtils.logMessageWithTag("devlog", "more的x:" + moreButtonX_start);

        int viewX_end = viewX_start + viewWidth;

        if (viewX_start < 0) //左边被隐藏
        {
            LogUtils.logMessageWithTag("devlog", "当前控件左边被隐藏");

            // getX is the tab's offset inside the radio group, so scrolling to it brings the tab's
            // left edge back into view.
            tabScroll.scrollTo((int) view.getX(), (int) view.getY());
        }
        else if (viewX_end > moreButtonX_start) //右边被隐藏
        {
            int scrollX = tabScroll.getScrollX();
            LogUtils.logMessageWithTag("devlog", "scroll当前滑动到了:" + scrollX);
            tabScroll.scrollTo(scrollX + viewX_end - moreButtonX_start, 0);

            LogUtils.logMessageWithTag("devlog", "当前控件右边被隐藏");

        }
    }

    /**
     * Each tab's id is set to its index, so the checked id in onCheckedChanged, and the id
     * compared in selectProductType's replies, can be used directly as a productTypes index.
     */
    private void buildTabs()
    {
        for (int i = 0; i < productTypes.size(); i++)
        {
            RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.tab_radiobutton, null);
            radioButton.setId(i);
            radioButton.setText(productTypes.get(i).getName());

            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tabGroup.addView(radioButton, layoutParams);
        }

        // The listener is registered before the first tab is checked below, so that check fires it
        // and loads the brands of type 0.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i)
            {
                ProductType productType = productTypes.get(i);
                UserSession.getInstance().selectedProductCode = productType.getCode();
                selectProductType(i);
                typeAdapter.notifyDataSetChanged();
            }
        });

        ((RadioButton) tabGroup.getChildAt(0)).setChecked(true);

        // typeAdapter was created in initViews with the empty initial list, so it is given the
        // loaded one here.
        typeAdapter.setTypes(productTypes);
        typeAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.topbar_left_back_panel:
            case R.id.topbar_left_back:
                finish();
                break;
            case R.id.product_type_more:
                drawerLayout.openDrawer(Gravity.END);
                break;
            case R.id.product_right:
                drawerLayout.closeDrawers();
                break;
            case R.id.topbar_search:
                Intent intent = new Intent(ProductCatalogActivity.this, SearchActivity.class);

                Bundle bundle = new Bundle();
                // search_type 1 is passed to SearchActivity with the intent extras.
                bundle.putInt("search_type", 1);

                intent.putExtras(bundle);

                startActivity(intent);
                break;
        }
    }

    private void requestProductTypes()
    {
        progressPanel.setVisibility(View.VISIBLE);

        HashMap parameters = new HashMap();
        String username = UserSession.getInstance().getUsername();

        // Requests without a signed-in user are sent as "guest".
        parameters.put("username", TextUtils.isEmpty(username) ? "guest" : username);
        ApiClient.getInstance().postJson("getProducts", parameters).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                progressPanel.setVisibility(View.GONE);
                try {
                    if (ResponseParser.getMsgCode((String) o) == 0) {
                        // On a zero code, the tabs are built first and then the stored types are
                        // replaced, so the next creation of this screen takes loadProductTypes'
                        // database path; any other code builds no tabs.
                        productTypes = ResponseParser.parseProductTypes((String) o);
                        buildTabs();
                        ProductTypeDao.getInstance().clearProductTypes();
                        ProductTypeDao.getInstance().saveProductTypes(productTypes);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }
        });
    }

    /**
     * 选中指定的工程器械类别
     */
    private void selectProductType(int i)
    {
        scrollTabIntoView(i);

        // i is the tab index, so this is the checked tab's type.
        ProductType productType = productTypes.get(i);
        // brandsFetched acts as a "fetched already" flag per type code. Only true reads from
        // CompanyDao. null or false takes the server path.
        Boolean isSelected = UserSession.getInstance().brandsFetched.get(productType.getCode());
        if (isSelected != null && isSelected)
        {
            LogUtils.logMessage("已经获取过" + productType.getName() + "的品牌列表，直接展示");
            // Both lists come from CompanyDao, with no request and no progress panel.
            filteredCompanies = CompanyDao.getInstance().listRecommendedByCode(productType.getCode());
            companies = CompanyDao.getInstance().listByCode(productType.getCode());
            Collections.sort(companies, AppUtils.COMPANY_SORT_COMPARATOR);
            companyAdapter.setData(companies, filteredCompanies);
            companyAdapter.notifyDataSetChanged();
        }
        else
        {
            LogUtils.logMessage("从server获取" + productType.getName() + "的品牌列表");

            // Hidden again in both onNext and onError below.
            progressPanel.setVisibility(View.VISIBLE);

            HashMap parameters = new HashMap();
            String username = UserSession.getInstance().getUsername();

            parameters.put("username", TextUtils.isEmpty(username) ? "guest" : username);
            parameters.put("productCode", productType.getCode());
            ApiClient.getInstance().postJson("getBrandsByProductCode", parameters).subscribe(new ProgressObserver() {
                @Override
                public void onNext(Object o) {
                    progressPanel.setVisibility(View.GONE);
                    // A reply for a tab that is no longer checked is dropped, so the list keeps
                    // showing the checked type. That type's flag stays unset and its next pick asks again.
                    if (tabGroup.getCheckedRadioButtonId() != i) {
                        return;
                    }
                    try {
                        if (ResponseParser.getMsgCode((String) o) == 0) {
                            // Parsed with the type code, and the same code is used to delete and
                            // re-insert the stored rows below.
                            companies = ResponseParser.parseBrands((String) o, productType.getCode());
                            Collections.sort(companies, AppUtils.COMPANY_SORT_COMPARATOR);
                            filteredCompanies = ResponseParser.parseRecommendedBrands((String) o, productType.getCode());
                            companyAdapter.setData(companies, filteredCompanies);
                            companyAdapter.notifyDataSetChanged();
                            // The flag is set only after a successful parse, so a failed or
                            // dropped reply leaves the next pick of this type going to the server.
                            UserSession.getInstance().brandsFetched.put(productType.getCode(), true);
                            // Rows for this code are deleted before both lists are inserted, so a
                            // repeated fetch replaces the stored rows instead of adding to them.
                            CompanyDao.getInstance().deleteByCode(productType.getCode());
                            CompanyDao.getInstance().insertAll(companies);
                            CompanyDao.getInstance().insertAll(filteredCompanies);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showToast("数据解析异常");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    progressPanel.setVisibility(View.GONE);
                    if (tabGroup.getCheckedRadioButtonId() != i) {
                        return;
                    }
                    // On a failed request the list falls back to whatever CompanyDao holds for the
                    // code, which can be empty if the type was never fetched; the flag stays
                    // unset, so the next pick asks the server again.
                    companies = CompanyDao.getInstance().listByCode(productType.getCode());
                    Collections.sort(companies, AppUtils.COMPANY_SORT_COMPARATOR);
                    filteredCompanies = CompanyDao.getInstance().listRecommendedByCode(productType.getCode());
                    companyAdapter.setData(companies, filteredCompanies);
                    companyAdapter.notifyDataSetChanged();
                }
            });
        }

        // Logged on every selection, whether the brands come from the cache or the server, and
        // before any reply arrives.
        logProductTypeEvent(productType.getName());
    }

    //抽屉展开时，返回键不销毁Activity，而是将抽屉收回
    @Override
    public void onBackPressed()
    {
        // With the drawer open, back only closes it.
        if (drawerLayout.isDrawerOpen(Gravity.END))  //更多界面已经展示，则将界面收起
        {
            drawerLayout.closeDrawers();
        }
        else    //更多界面未展示，正常销毁Activity
        {
            super.onBackPressed();
        }
    }

    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener()
    {
        @Override
        public void onDrawerStateChanged(int newState)
        {
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset)
        {
        }

        @Override
        public void onDrawerClosed(View drawerView)
        {

            invalidateOptionsMenu();// 重新绘制选项菜单

            //抽屉收起，把侧滑关闭
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        @Override
        public void onDrawerOpened(View drawerView)
        {
            invalidateOptionsMenu();// 重新绘制选项菜单

            //抽屉展开，允许关闭
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    };

    /**
     * 按商品类别名称记录对应的统计事件
     */
    private void logProductTypeEvent(String productType)
    {
        // Matches the exact type name; any name not listed, including a type renamed on the
        // server, logs no event.
        switch (productType) {
            case "全站仪":
                StatisticsUtils.onEvent(this, "product_quanzhanyi");
                break;
            case "经纬仪":
                StatisticsUtils.onEvent(this, "product_jingweiyi");
                break;
            case "水准仪":
                StatisticsUtils.onEvent(this, "product_shuizhunyi");
                break;
            case "手持GPS":
                StatisticsUtils.onEvent(this, "product_shouchiGPS");
                break;
            case "无人机":
                StatisticsUtils.onEvent(this, "product_wurenji");
                break;
            case "测距仪":
                StatisticsUtils.onEvent(this, "product_cejuyi");
                break;
            case "投线仪":
                StatisticsUtils.onEvent(this, "product_touxianyi");
                break;
            case "扫平仪":
                StatisticsUtils.onEvent(this, "product_saopingyi");
                break;
            case "垂准仪":
                StatisticsUtils.onEvent(this, "product_chuizhunyi");
                break;
            case "三维扫描仪":
                StatisticsUtils.onEvent(this, "product_sanweisaomiaoyi");
                break;
            case "水上产品":
                StatisticsUtils.onEvent(this, "product_shuishangchanpin");
                break;
        }
    }
}
