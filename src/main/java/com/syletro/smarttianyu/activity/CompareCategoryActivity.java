/*
 * Manages the list of products saved for comparison under the session's selected product code, and
 * lets the user add entries from a right-side drawer, delete checked entries, or open
 * CompareActivity with the checked ones. Saved entries come from CompareDao and are re-queried
 * after each insert or delete, so after every change the list shows what the database holds. The
 * drawer lists brands from CompanyDao. Picking a brand slides in a product panel filled by the
 * getModelsByBrandId server call, and picking a product there inserts a CompareModel. The drawer
 * is locked closed except while open, so only the add button or the empty-state image can open it.
 */
package com.syletro.smarttianyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.adapter.CompanyLetterAdapter;
import com.syletro.smarttianyu.adapter.CompareCategoryAdapter;
import com.syletro.smarttianyu.adapter.ProductCompareAdapter;
import com.syletro.smarttianyu.database.CompanyDao;
import com.syletro.smarttianyu.database.CompareDao;
import com.syletro.smarttianyu.database.ProductDao;
import com.syletro.smarttianyu.database.ProductTypeDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.Company;
import com.syletro.smarttianyu.model.CompareModel;
import com.syletro.smarttianyu.model.Product;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.DeviceConstants;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class CompareCategoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Saved comparison entries for the selected product code. Each reload replaces the whole list
     * rather than editing it, so the new list must also be handed to the adapter through
     * setModels.
     */
    private List<CompareModel> compareModels = new ArrayList<>();

    private CompareCategoryAdapter categoryAdapter;

    private ListView categoryList;

    private ImageView addButton;

    private ImageView deleteButton;

    private View emptyPanel;

    private Button compareButton;

    private DrawerLayout drawerLayout;

    /**
     * Products of the last brand picked in the drawer, replaced when the server reply arrives; a
     * row position in productList is used as an index into this list.
     */
    private List<Product> products = new ArrayList<>();

    /**
     * Brands for the selected product code, sorted on each drawer open; a row position in
     * companyList is used as an index into this list, so it must be the same list the adapter
     * shows.
     */
    private List<Company> companies = new ArrayList<>();

    private TextView titleView;

    private TextView leftView;

    private TextView rightView;

    private ListView companyList;

    private CompanyLetterAdapter companyAdapter;

    private ListView productList;

    private LinearLayout productPanel;

    private ProductCompareAdapter productAdapter;

    /**
     * Slides the product panel in over the brand list; fill-after keeps the panel at its end
     * position instead of snapping back.
     */
    private Animation inAnimation;

    /**
     * Slide-out for the product panel; when it ends, its listener brings the brand list back to
     * the front.
     */
    private Animation outAnimation;

    /**
     * Keeps swiping possible only while the drawer is open: opening unlocks it so a swipe can
     * dismiss it, and closing relocks it so an edge swipe cannot reopen it.
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View view, float v) {

        }

        @Override
        public void onDrawerClosed(View view) {
            invalidateOptionsMenu();
            //锁定菜单栏滑动
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            //设置菜单栏不能打开了
        }

        @Override
        public void onDrawerOpened(View view) {
            // Brands are reloaded on every open, so the drawer reflects CompanyDao at that moment.
            loadCompanies();
            invalidateOptionsMenu();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            //设置菜单栏能打开了
        }

        @Override
        public void onDrawerStateChanged(int i) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare_category);
        // Must run before initViews, which hands compareModels to the adapter and decides from its
        // size whether to show the empty panel.
        loadCompareModels();
        initViews();
    }

    /**
     * Replaces compareModels with the stored entries whose type equals the session's selected
     * product code.
     */
    private void loadCompareModels() {
        compareModels = CompareDao.getInstance().queryByType(UserSession.getInstance().selectedProductCode);
    }

    private void initViews() {
        // 顶部
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.topbar_title);
        titleView.setText("产品对比");
        findViewById(R.id.empty_img).setOnClickListener(this);
        addButton = (ImageView) findViewById(R.id.topbar_add);
        addButton.setOnClickListener(this);
        deleteButton = (ImageView) findViewById(R.id.topbar_del);
        deleteButton.setOnClickListener(this);
        // 中部
        categoryList = (ListView) findViewById(R.id.compare_category_list);
        categoryAdapter = new CompareCategoryAdapter(this, compareModels);
        categoryList.setAdapter(categoryAdapter);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the in-memory checked flag flips, and nothing is written to the database;
                // the delete and compare buttons read this flag.
                CompareModel model = categoryAdapter.getModels().get(position);
                if (model.isChecked()) {
                    model.setChecked(false);
                } else {
                    model.setChecked(true);
                }
                categoryAdapter.notifyDataSetChanged();
            }
        });
        compareButton = (Button) findViewById(R.id.btn_compare_category);
        compareButton.setOnClickListener(this);
        // 底部
        emptyPanel = findViewById(R.id.compare_empty_panel);
        // When there are no entries, the placeholder shows and the compare button hides; otherwise
        // both keep the visibility set in the layout.
        if (compareModels.size() == 0) {
            emptyPanel.setVisibility(View.VISIBLE);
            compareButton.setVisibility(View.GONE);
        }
        // Drawer
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(drawerListener);
        // 锁定
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        this.titleView = (TextView) findViewById(R.id.compare_title);
        leftView = (TextView) findViewById(R.id.compare_left);
        leftView.setOnClickListener(this);
        rightView = (TextView) findViewById(R.id.compare_right);
        rightView.setOnClickListener(this);
        companyList = (ListView) findViewById(R.id.compare_company_list);
        companyAdapter = new CompanyLetterAdapter(this, companies);
        companyList.setAdapter(companyAdapter);
        companyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Puts the product panel above the brand list and reveals leftView, the control
                // that slides the panel away again.
                productPanel.setVisibility(View.VISIBLE);
                productPanel.startAnimation(inAnimation);
                productPanel.bringToFront();
                // 切换左右按钮
                leftView.setVisibility(View.VISIBLE);
                // 标题
                CompareCategoryActivity.this.titleView.setText("选择型号");
                // 获取产品列表
                Company company = companies.get(position);
                loadProducts(company.getId(), company.getName());
            }
        });
        productList = (ListView) findViewById(R.id.compare_product_list);
        productAdapter = new ProductCompareAdapter(this, products);
        productList.setAdapter(productAdapter);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Re-reads the stored entries instead of using compareModels, then rejects the
                // pick if the limit is reached or this product id is already stored for the type.
                List<CompareModel> list = CompareDao.getInstance().queryByType(UserSession.getInstance().selectedProductCode);
                if (list.size() >= DeviceConstants.MAX_COMPARE_COUNT) {
                    ToastUtil.showToast(CompareCategoryActivity.this, "最多添加6个对比产品");
                } else {
                    // 同一个产品不能添加两次
                    Product product = products.get(position);
                    for (int i = 0; i < list.size(); i++) {
                        if (product.getId().equals(list.get(i).getProductId())) {
                            ToastUtil.showToast(CompareCategoryActivity.this,"该产品已添加");
                            return;
                        }
                    }
                    CompareModel m = new CompareModel();
                    String typeName = ProductTypeDao.getInstance().getProductType(UserSession.getInstance().selectedProductCode).getName();
                    // Title is the product's own brand, type name and product name joined by single
                    // spaces, e.g. brand "A", type "B", product "C" gives "A B C". The list may still
                    // hold an earlier company's products while the picked one's are on the way.
                    m.setTitle(product.getBrandName() + " " + typeName + " " + product.getName());
                    m.setType(UserSession.getInstance().selectedProductCode);
                    m.setProductId(product.getId());
                    CompareDao.getInstance().insert(m);
                    emptyPanel.setVisibility(View.GONE);
                    compareButton.setVisibility(View.VISIBLE);
                    // Re-query after the insert so the list shows the stored rows and the top-bar
                    // add check sees the new size.
                    compareModels = CompareDao.getInstance().queryByType(UserSession.getInstance().selectedProductCode);
                    categoryAdapter.setModels(compareModels);
                    categoryAdapter.notifyDataSetChanged();
                    ToastUtil.showToast(CompareCategoryActivity.this, "添加成功");
                }
            }
        });
        productPanel = (LinearLayout) findViewById(R.id.company_product_list_panel);
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
        inAnimation.setFillAfter(true);
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.out_to_right);
        outAnimation.setFillAfter(true);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                companyList.bringToFront();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_left_back:
            case R.id.topbar_left_back_panel:
                finish();
                break;
            case R.id.topbar_add:
                // Checked against the cached list, which this screen refreshes after each add and
                // delete.
                if (compareModels.size() >= DeviceConstants.MAX_COMPARE_COUNT) {
                    ToastUtil.showToast(CompareCategoryActivity.this, "最多添加6个对比产品");
                    return;
                }
                drawerLayout.openDrawer(Gravity.END);
                break;
            case R.id.topbar_del:
                // Collects the product ids of the checked rows, deletes them through
                // deleteByProductIds, then re-queries so the list and the empty state match the
                // database.
                List<CompareModel> models = categoryAdapter.getModels();
                List<String> ids = new ArrayList<>();
                for (int i = 0; i < models.size(); i++) {
                    CompareModel model = models.get(i);
                    if (model.isChecked()) {
                        ids.add(model.getProductId());
                    }
                }
                if (ids.size() == 0) {
                    ToastUtil.showToast(this, "未选择删除条目");
                    return;
                }
                CompareDao.getInstance().deleteByProductIds(ids);
                compareModels = CompareDao.getInstance().queryByType(UserSession.getInstance().selectedProductCode);
                categoryAdapter.setModels(compareModels);
                categoryAdapter.notifyDataSetChanged();
                if (compareModels.size() == 0) {
                    emptyPanel.setVisibility(View.VISIBLE);
                    compareButton.setVisibility(View.GONE);
                } else {
                    compareButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_compare_category:
                List<CompareModel> ms = categoryAdapter.getModels();
                List<String> productIds = new ArrayList<>();
                for (int i = 0; i < ms.size(); i++) {
                    CompareModel model = ms.get(i);
                    if (model.isChecked()) {
                        productIds.add(model.getProductId());
                    }
                }
                // Needs two or more checked rows; for example, one checked row only shows a toast.
                // The ids go to CompareActivity as a String array under the key "ids".
                if (productIds.size() < 2) {
                    ToastUtil.showToast(CompareCategoryActivity.this, "至少选中两个项目进行对比");
                    return;
                }
                // 跳转参数对比
                Intent intent = new Intent(CompareCategoryActivity.this, CompareActivity.class);
                Bundle bundle = new Bundle();
                String[] strings = productIds.toArray(new String[productIds.size()]);
                bundle.putStringArray("ids", strings);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // The empty-state image opens the drawer without the limit check, because this image
            // is what the screen shows when there are no entries.
            case R.id.empty_img:
                drawerLayout.openDrawer(Gravity.END);
                break;
            case R.id.compare_left:
                // Goes back from the product panel to the brand list: plays the slide-out,
                // restores the brand-picking title and hides the back control.
                productPanel.startAnimation(outAnimation);
                productPanel.setVisibility(View.GONE);
                titleView.setText("选择品牌");
                leftView.setVisibility(View.GONE);
                break;
            case R.id.compare_right:
                // Closing the drawer triggers onDrawerClosed, which locks it again.
                drawerLayout.closeDrawers();
                break;
            default:
                break;
        }
    }

    /**
     * Back first closes an open drawer; only when the drawer is closed does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
            return;
        }
        super.onBackPressed();
    }

    @SuppressWarnings("unchecked")
    private void loadCompanies() {
        LogUtils.logMessage("展示公司数据");
        companies = CompanyDao.getInstance().listByCode(UserSession.getInstance().selectedProductCode);
        Collections.sort(companies, AppUtils.COMPANY_SORT_COMPARATOR);
        companyAdapter.setCompanies(companies);
        companyAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the server for one brand's models, sending the session user name, or "guest" when that
     * is empty. With a zero message code, the reply is parsed together with the brand and the
     * selected type, shown in the product list and saved through ProductDao; any other code, or a
     * JSONException, leaves the previous list showing.
     */
    private void loadProducts(final String brandId, final String brandName) {
        LogUtils.logMessage("从server获取 的产品列表");
        HashMap<String, String> map = new HashMap<>();
        String username = UserSession.getInstance().getUsername();
        map.put("username", TextUtils.isEmpty(username) ? "guest" : username);
        map.put("brandId", brandId);
        ApiClient.getInstance().postJson("getModelsByBrandId", map)
                .subscribe(new ProgressObserver() {
                    @Override
                    public void onNext(Object o) {

                        handleResponse((String) o);
                    }

                    public void handleResponse(String o) {
                        LogUtils.logMessage(o);
                        try {
                            if (ResponseParser.getMsgCode(o) == 0) {
                                String code = UserSession.getInstance().selectedProductCode;
                                String type = ProductTypeDao.getInstance().getProductType(code).getName();
                                products = ResponseParser.parseModels(o, brandId, brandName, code, type);
                                productAdapter.setProducts(products);
                                productAdapter.notifyDataSetChanged();
                                ProductDao.getInstance().saveProductList(products);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
