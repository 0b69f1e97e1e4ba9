/*
 * Shows the user's favourites in one swipeable list, one category at a time, chosen by a row of
 * radio tabs built from a string array. Checking a tab turns its index into a numeric category
 * code, reloads dataList from that category's DAO and hands the list to the adapter. The same code
 * then decides which detail screen a tap opens, and which server type name and local store a
 * swipe-delete uses. dataList and selectedType are shared by all three paths and must describe the
 * same category, because each path casts rows to the model class that the code implies.
 */
package com.syletro.smarttianyu.activity.ugc;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.adapter.FavouriteAdapter;
import com.syletro.smarttianyu.activity.ArticleDetailActivity;
import com.syletro.smarttianyu.activity.BaseActivity;
import com.syletro.smarttianyu.activity.EquipmentDetailActivity;
import com.syletro.smarttianyu.activity.NewsDetailActivity;
import com.syletro.smarttianyu.activity.ProductDetailActivity;
import com.syletro.smarttianyu.activity.ProjectDetailActivity;
import com.syletro.smarttianyu.activity.RecruitmentDetailActivity;
import com.syletro.smarttianyu.database.ArticleDao;
import com.syletro.smarttianyu.database.SaleRentEquipmentDao;
import com.syletro.smarttianyu.database.ExhibitionDao;
import com.syletro.smarttianyu.database.NewsDao;
import com.syletro.smarttianyu.database.ProductDao;
import com.syletro.smarttianyu.database.ProjectBiddingDao;
import com.syletro.smarttianyu.database.RecruitmentListDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.Article;
import com.syletro.smarttianyu.model.Equipment;
import com.syletro.smarttianyu.model.Exhibition;
import com.syletro.smarttianyu.model.News;
import com.syletro.smarttianyu.model.Product;
import com.syletro.smarttianyu.model.ProjectBidding;
import com.syletro.smarttianyu.model.Recruitment;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.ToastUtil;
import com.syletro.smarttianyu.widget.swipemenulistview.SwipeMenuCreator;
import com.syletro.smarttianyu.widget.swipemenulistview.SwipeMenu;
import com.syletro.smarttianyu.widget.swipemenulistview.SwipeMenuItem;
import com.syletro.smarttianyu.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 我的收藏
 */
public class FavouriteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the category tabs that initTabs creates; its checked-change listener is what drives
     * every reload of the list.
     */
    private RadioGroup radioGroup;
    private FavouriteAdapter adapter;
    /**
     * Rows of the current category. The element type depends on selectedType (Product for 1,
     * Equipment for 2 and 3, News for 5 and so on), so rows are read through casts. The whole list
     * is replaced on each tab change; a successful delete is the only thing that removes a single
     * row.
     */
    private List<? extends Object> dataList = new ArrayList<>();
    private SwipeMenuListView listView;
    private TextView emptyView;
    /**
     * Set only by the tab listener, as checked id plus one. It stays 0 until the first tab is
     * checked at the end of initViews.
     */
    private int selectedType; //选择的收藏类型 1 试剂配方；2二手设备；3设备租赁信息；4项目招标；5行业资讯；6学术信息；7人才招聘；99展会活动

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);
        initViews();
    }

    /**
     * Wires the views in an order the listeners depend on. The tabs exist before the group
     * listener is attached, and the adapter and swipe menu are set before any data arrives. The
     * first tab is checked last, so the listener fires and loads category 1.
     */
    private void initViews() {
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        ((TextView) findViewById(R.id.topbar_title)).setText("我的收藏");
        initTabs();
        emptyView = (TextView) findViewById(R.id.empty_view);
        listView = (SwipeMenuListView) findViewById(R.id.favourite_list);
        // Starts with an empty list and category 1; the real rows come from loadData once the
        // first tab is checked.
        adapter = new FavouriteAdapter(this, new ArrayList<>(),1);
        listView.setAdapter(adapter);
        // When the adapter has no rows, the list is hidden and emptyView is shown instead, for
        // example on a category with no favourites.
        listView.setEmptyView(emptyView);
        initSwipeMenu();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used as an index into dataList, the list last handed to the adapter,
                // so the row order on screen matches the list order.
                Object entity = dataList.get(position);
                // Each case casts the row to the model its category loads and passes at least the
                // id to a detail screen. The equipment screen serves both sale and rent, told
                // apart by a type extra of 2 or 3.
                switch (selectedType) {
                    case 1:
                        Product product = (Product) entity;
                        Intent intent1 = new Intent(FavouriteActivity.this, ProductDetailActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("id", product.getId());
                        // Products also pass the company id, the brand name (under the companyName
                        // key) and the product code.
                        bundle1.putString("companyId", product.getCompanyId());
                        bundle1.putString("companyName", product.getBrandName());
                        bundle1.putString("productCode", product.getProductCode());
                        intent1.putExtras(bundle1);
                        startActivity(intent1);
                        break;
                    case 2:
                        Intent intent2 = new Intent(FavouriteActivity.this, EquipmentDetailActivity.class);
                        Equipment saleEquipment = (Equipment) entity;
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("id", saleEquipment.getId());
                        bundle2.putInt("type", 2);
                        intent2.putExtras(bundle2);
                        startActivity(intent2);
                        break;
                    case 3:
                        Intent intent3 = new Intent(FavouriteActivity.this, EquipmentDetailActivity.class);
                        Equipment rentEquipment = (Equipment) entity;
                        Bundle bundle3 = new Bundle();
                        bundle3.putString("id", rentEquipment.getId());
                        bundle3.putInt("type", 3);
                        intent3.putExtras(bundle3);
                        startActivity(intent3);
                        break;
                    case 4:
                        Intent intent4 = new Intent(FavouriteActivity.this, ProjectDetailActivity.class);
                        ProjectBidding projectBidding = (ProjectBidding) entity;
                        Bundle bundle4 = new Bundle();
                        bundle4.putString("id", projectBidding.getId());
                        intent4.putExtras(bundle4);
                        startActivity(intent4);
                        break;
                    case 5:
                        Intent intent5 = new Intent(FavouriteActivity.this, NewsDetailActivity.class);
                        News news = (News) entity;
                        Bundle bundle5 = new Bundle();
                        bundle5.putString("id", news.getId());
                        intent5.putExtras(bundle5);
                        startActivity(intent5);
                        break;
                    case 6:
                        Intent intent6 = new Intent(FavouriteActivity.this, ArticleDetailActivity.class);
                        Article article = (Article) entity;
                        Bundle bundle6 = new Bundle();
                        bundle6.putString("id", article.getId());
                        intent6.putExtras(bundle6);
                        startActivity(intent6);
                        break;
                    case 7:
                        Intent intent7 = new Intent(FavouriteActivity.this, RecruitmentDetailActivity.class);
                        Recruitment recruitment = (Recruitment) entity;
                        Bundle bundle7 = new Bundle();
                        bundle7.putString("id", recruitment.getId());
                        intent7.putExtras(bundle7);
                        startActivity(intent7);
                        break;
                    // Exhibition rows open no screen when tapped.
                    case 99:
                        break;
                }
            }
        });
        // Attached before the first tab is checked at the end of this method, so that check fires
        // it and loads the first category. Tab ids equal their index (see initTabs), so the code
        // is index plus one: the first tab gives 1 (products) and the third gives 3 (rental
        // equipment).
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedType = checkedId + 1;
                loadData(selectedType);
            }
        });
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
    }

    /**
     * Inflates one radio button for each entry of the favourite_list array and adds it to the
     * group. The buttons are inflated without a parent, so layout params are supplied when each
     * one is added.
     */
    private void initTabs() {
        radioGroup = (RadioGroup) findViewById(R.id.favourite_radiogroup);
        String[] tabs = getResources().getStringArray(R.array.favourite_list);
        for (int i = 0; i < tabs.length; i++) {
            RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.tab_radiobutton, null);
            // The view id is the tab's index; for example, two entries get ids 0 and 1. The group
            // listener depends on this to derive the category code.
            radioButton.setId(i);
            radioButton.setText(tabs[i]);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            radioGroup.addView(radioButton, params);
        }
    }

    /**
     * Replaces dataList with one category's favourites, fetched from that category's DAO, and
     * passes the list and type to the adapter together. Every query except the product query asks
     * for page 0; the product query takes no page argument.
     */
    private void loadData(int type) {
        switch (type) {
            case 1:
                dataList = ProductDao.getInstance().getFavouriteProducts();
                break;
            case 2:
                // Sale (2) and rent (3) equipment come from the same DAO through separate queries.
                dataList = SaleRentEquipmentDao.getInstance().getFavouriteSellPage(0);
                break;
            case 3:
                dataList = SaleRentEquipmentDao.getInstance().getFavouriteRentPage(0);
                break;
            case 4:
                //项目招标
                dataList = ProjectBiddingDao.getInstance().getFavouriteProjectBiddings(0);
                break;
            case 5:
                //行业资讯
                dataList = NewsDao.getInstance().getFavouriteNewsPage(0);
                break;
            case 6:
                //学术信息
                dataList = ArticleDao.getInstance().listFavouritePage(0);
                break;
            case 7:
                //人才招聘
                dataList = RecruitmentListDao.getInstance().loadFavouritePage(0);
                break;
            case 99:
                //展会信息
                dataList = ExhibitionDao.getInstance().getFavouriteExhibitions(0);
                break;
        }
        // The type goes with the list, so the adapter's rows and its category never fall out of
        // step.
        adapter.setItems(dataList, type);
    }

    @Override
    public void onClick(View v) {
        // Both the back arrow and the panel around it close the screen.
        switch (v.getId()) {
            case R.id.topbar_left_back:
            case R.id.topbar_left_back_panel:
                finish();
                break;
        }
    }

    /**
     * Gives every row one swipe action, a red delete button 70 dp wide titled in white at size 18.
     * A tap on it is routed to deleteFavorite with the row's position.
     */
    private void initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(FavouriteActivity.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(AppUtils.dpToPx(70));
                // set item title
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // index is the button's place in the swipe menu. The delete item is the only one
                // the creator adds, so it is always 0.
                switch (index) {
                    case 0:
                        deleteFavorite(position);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Maps the row at position to the server's favourite type name and content id for the current
     * category. It then posts deleteFavorite with the session user name. Only a zero msgCode
     * removes the row and clears the favourite flag in that category's local store. A non-zero
     * code changes nothing and shows nothing, while a parse failure shows a toast. For example, on
     * the news tab (5) the row's id is sent with type industryInfo, and on success NewsDao marks
     * that id as no longer a favourite.
     */
    private void deleteFavorite(final int position) {
        // Both stay empty strings if selectedType matches none of the cases below, and are sent
        // that way.
        String type = "";
        String contentId = "";
        Object object = dataList.get(position);
        switch (selectedType) {
            case 1:
                Product product = (Product) object;
                type = "model";
                contentId = product.getId();
                break;
            case 2:
                Equipment saleEquipment = (Equipment) object;
                type = "deviceSale";
                contentId = saleEquipment.getId();
                break;
            case 3:
                Equipment rentEquipment = (Equipment) object;
                type = "deviceRent";
                contentId = rentEquipment.getId();
                break;
            case 4:
                ProjectBidding projectBidding = (ProjectBidding) object;
                type = "tender";
                contentId = projectBidding.getId();
                break;
            case 5:
                News news = (News) object;
                type = "industryInfo";
                contentId = news.getId();
                break;
            case 6:
                Article article = (Article)object;
                type = "studyInfo";
                contentId = article.getId();
                break;
            case 7:
                type = "jobInfo";
                Recruitment recruitment = (Recruitment) object;
                contentId = recruitment.getId();
                break;
            case 99:
                type = "exhibitionInfo";
                Exhibition exhibition = (Exhibition) object;
                contentId = exhibition.getId();
                break;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("username", UserSession.getInstance().getUsername());
        map.put("type", type);
        map.put("contentId", contentId);
        // selectedType, dataList and position are captured at request time, so a tab switched
        // before the response arrives keeps its rows and the flag is cleared in the right store.
        final String finalContentId = contentId;
        final int finalType = selectedType;
        final List<? extends Object> finalList = dataList;
        // The result reaches onNext as an object and is cast to the raw response string before it
        // is parsed.
        ApiClient.getInstance().postJson("deleteFavorite", map).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String responseStr) {
                LogUtils.logMessage("删除收藏信息返回:" + responseStr);
                try {
                    int msgCode = ResponseParser.getMsgCode(responseStr);
                    // Zero is the success code. Only then is the row removed, so the list never
                    // drops an item the server still holds as a favourite.
                    if (msgCode == 0) {
                        // Removes the row from the list captured at request time, then refreshes
                        // the adapter so the row disappears from the screen.
                        finalList.remove(position);
                        adapter.notifyDataSetChanged();
                        // Each category keeps its own favourite flag. Sale and rent equipment use
                        // separate setters on the same DAO, and exhibitions use their own setter
                        // name.
                        switch (finalType) {
                            case 1:
                                //程序内更新收藏状态
                                ProductDao.getInstance().setFavourite(finalContentId, false);
                                break;
                            case 2:
                                SaleRentEquipmentDao.getInstance().setSellFavourite(finalContentId, false);
                                break;
                            case 3:
                                SaleRentEquipmentDao.getInstance().setRentFavourite(finalContentId, false);
                                break;
                            case 4:
                                //项目招标
                                ProjectBiddingDao.getInstance().setFavourite(finalContentId, false);
                                break;
                            case 5:
                                NewsDao.getInstance().setFavourite(finalContentId, false);
                                break;
                            case 6:
                                ArticleDao.getInstance().setFavourite(finalContentId, false);
                                break;
                            case 7:
                                RecruitmentListDao.getInstance().setFavourite(finalContentId, false);
                                break;
                            case 99:
                                ExhibitionDao.getInstance().setExhibitionFavourite(finalContentId, false);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }
        });
    }

}
