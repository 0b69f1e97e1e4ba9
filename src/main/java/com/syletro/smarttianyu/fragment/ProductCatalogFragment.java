/*
 * Builds the product-type tabs, keeps the drawer list in step with them and loads the companies of
 * the chosen type. onCreateView wires every view first and only then loads the types, from
 * ProductTypeDao or, when it holds none, from the server. buildTabs gives each tab its index in
 * productTypes as its view id. The checked id therefore works as a list index, and it lets replies
 * that arrive for another tab be dropped. Company lists are cached per type code through the
 * brandsFetched flag and CompanyDao, and the database is shown again when a request fails.
 */
package com.syletro.smarttianyu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.CompanyActivity;
import com.syletro.smarttianyu.activity.CompareCategoryActivity;
import com.syletro.smarttianyu.activity.SearchActivity;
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
import com.syletro.smarttianyu.widget.SideBar;
import com.syletro.smarttianyu.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Catalog page with one horizontal tab per product type and a drawer listing the same types.
 * Picking a type fills an A–Z company list that has a letter sidebar. The selected type code is
 * kept in UserSession.getInstance().selectedProductCode, and CompanyProductsFragment reads it back as
 * "productCode".
 */
public class ProductCatalogFragment extends BaseFragment
      implements View.OnClickListener{

   private View rootView;

   /**
    * The scroll view that holds radioGroup. scrollTabIntoView moves it so the chosen tab is not
    * hidden behind morePanel.
    */
   private HorizontalScrollView tabScroll;
   private RadioGroup radioGroup;
   //More panel
   private View morePanel;
   private DrawerLayout drawerLayout;
   private ListView typeList;
   private ListView companyList;
   private TextView letterHint;
   private SideBar sideBar;

   /**
    * companies feeds the A–Z rows and the click lookups, and brandCompanies holds the recommended
    * brands given to the adapter with it. Both are replaced, not changed, on each load.
    */
   private List<Company> companies = new ArrayList<>();
   private List<Company> brandCompanies = new ArrayList<>();

   /**
    * After buildTabs, index i here is also radio button id i and child i of radioGroup.
    */
   private List<ProductType> productTypes = new ArrayList<>();
   private ProductCatalogAdapter companyAdapter;
   private ProductTypeAdapter typeAdapter;


   /**
    * Keeps the drawer locked closed except while it is open, so a swipe cannot open it; only
    * openDrawer from the more button does. Once it is open it is unlocked, so it can also be
    * swiped shut.
    */
   private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener(){

      @Override
      public void onDrawerClosed(View view){
         getActivity().invalidateOptionsMenu();
         drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
      }

      @Override
      public void onDrawerOpened(View view){
         getActivity().invalidateOptionsMenu();
         drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
      }

      @Override
      public void onDrawerSlide(View view, float slideOffset){

      }

      @Override
      public void onDrawerStateChanged(int newState){

      }
   };

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
      rootView = LayoutInflater.from(getActivity()).inflate(R.layout.page_productcatalog, null);
      initViews();
      loadProductTypes();
      return rootView;
   }

   private void loadProductTypes(){
      productTypes = ProductTypeDao.getInstance().getAllProductTypes();
      // An empty table is taken to mean the types were never fetched. The types are fetched and
      // stored only as a whole set.
      if(productTypes.size() == 0){
         fetchProductTypes();
      }else{
         buildTabs();
      }
   }

   private void initViews(){

      rootView.findViewById(R.id.topbar_search).setOnClickListener(this);
      rootView.findViewById(R.id.topbar_compare).setOnClickListener(this);
      ((TextView) rootView.findViewById(R.id.topbar_title)).setText(R.string.equipments_all);
      rootView.findViewById(R.id.topbar_compare).setOnClickListener(this);

      radioGroup = (RadioGroup) rootView.findViewById(R.id.product_radiogroup);

      companyList = (ListView) rootView.findViewById(R.id.product_company_list);
      // Every list handed to companyAdapter is sorted with COMPANY_SORT_COMPARATOR first; here it
      // is still empty.
      Collections.sort(companies, AppUtils.COMPANY_SORT_COMPARATOR);
      companyAdapter = new ProductCatalogAdapter(getActivity(), companies, brandCompanies);
      companyList.setAdapter(companyAdapter);

      companyList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            // Row 0 is not a company. Rows from 1 map to companies at position - 1, so row 3 opens
            // companies.get(2).
            if(position <= 0){
               return;
            }
            Intent intent = new Intent(getActivity(),CompanyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id",companies.get(position - 1).getId());
            intent.putExtras(bundle);
            startActivity(intent);
         }
      });

      sideBar = (SideBar) rootView.findViewById(R.id.sidebar);
      letterHint = (TextView) rootView.findViewById(R.id.select_letter);
      sideBar.setTextView(letterHint);

      sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener(){
         @Override
         public void onTouchingLetterChanged(String s){
            //the star entry jumps to the top of the list
            if(s.equals("\u2606")){
               companyList.setSelection(0);
               return;
            }
            // getPositionForLetter gives an index among companies, or -1 when no company matches,
            // in which case nothing moves. Adding 1 skips the leading row, as the click listener
            // does, so index 4 selects row 5.
            int position = companyAdapter.getPositionForLetter(s.charAt(0));
            if(position != -1){
               companyList.setSelection(position + 1);
            }
         }
      });

      tabScroll = (HorizontalScrollView) rootView.findViewById(R.id.hvpanel);
      morePanel = rootView.findViewById(R.id.product_more_panel);

      //Drawer layout of more type
      drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
      drawerLayout.setDrawerListener(drawerListener);
      // Starts locked closed; drawerListener changes the lock as the drawer opens and closes.
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

      rootView.findViewById(R.id.product_right).setOnClickListener(this);
      rootView.findViewById(R.id.product_type_more).setOnClickListener(this);
      typeList = (ListView) rootView.findViewById(R.id.product_type_list);
      // The drawer adapter starts with the types known now and is given the full list again in
      // buildTabs.
      typeAdapter = new ProductTypeAdapter(getActivity(), productTypes);
      typeList.setAdapter(typeAdapter);
      typeList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id){

            // A position greater than productTypes.size() only calls closeDrawers() and leaves the selection
            // unchanged.
            if(position > productTypes.size()){
               drawerLayout.closeDrawers();
               return;
            }
            ProductType productType = productTypes.get(position);
            // Picking the type that is already selected only closes the drawer.
            if(productType.getCode().equals(UserSession.getInstance().selectedProductCode)){
               drawerLayout.closeDrawers();
               return;
            }

            typeAdapter.notifyDataSetChanged();
            // The code is stored before the tab is checked. Checking the tab moves the tab row to
            // the same type, and when the tab was not already checked it also fires the tab
            // listener for that index.
            UserSession.getInstance().selectedProductCode = productType.getCode();
            drawerLayout.closeDrawers();
            ((android.widget.RadioButton) radioGroup.getChildAt(position)).setChecked(true);
            loadCompaniesForType(position);
         }
      });
   }

   /**
    * Compares the tab's on-screen edges with the left edge of morePanel. A tab hidden on the left
    * is scrolled to its own x. A tab reaching past morePanel is scrolled on by the overflow: a tab
    * spanning 300 to 420 with morePanel at 400 and scrollX 50 gives scrollTo(420 - 400 + 50) = 70,
    * a shift of 20.
    */
   private void scrollTabIntoView(int position){
      int[] location = new int[2];
      View rb = radioGroup.getChildAt(position);
      rb.getLocationOnScreen(location);
      int width = rb.getWidth();
      int rbLeft = location[0];
      int[] moreLocation = new int[2];
      morePanel.getLocationOnScreen(moreLocation);
      int moreLeft = moreLocation[0];
      LogUtils.logMessageWithTag("gzq", "当前控件的x:" + rbLeft + "width:" + width);
      LogUtils.logMessageWithTag("gzq", "more的x:" + moreLeft);
      int rbRight = rbLeft + width;
      if(rbLeft < 0){
         LogUtils.logMessageWithTag("gzq", "当前控件左边被隐藏");
         // getX is the tab's offset inside radioGroup, so the scroll aims at the tab's left edge.
         tabScroll.scrollTo((int) rb.getX(), (int) rb.getY());
      }else if(rbRight > moreLeft){
         int scrollX = tabScroll.getScrollX();
         LogUtils.logMessageWithTag("gzq", "scroll当前滑动到了:" + scrollX);
         tabScroll.scrollTo(rbRight - moreLeft+scrollX, 0);
         LogUtils.logMessageWithTag("gzq", "当前控件右边被隐藏");
      }
   }

   /**
    * Adds one tab per type, with view id equal to its index, so checkedId indexes productTypes
    * directly. The listener is attached before tab 0 is checked, so checking it runs the listener
    * and loads the first type's companies right away.
    */
   private void buildTabs(){
      for(int i = 0; i < productTypes.size(); i++){
         android.widget.RadioButton rb = (android.widget.RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.tab_radiobutton, null);
         rb.setId(i);
         rb.setText(productTypes.get(i).getName());
         RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
         radioGroup.addView(rb, params);
      }
      radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

         @Override
         public void onCheckedChanged(RadioGroup group, int checkedId){
            ProductType productType = productTypes.get(checkedId);
            // Keeps selectedProductCode matching the checked tab; CompanyProductsFragment reads it
            // later.
            UserSession.getInstance().selectedProductCode = productType.getCode();
            loadCompaniesForType(checkedId);
            typeAdapter.notifyDataSetChanged();
         }
      });

      ((android.widget.RadioButton) radioGroup.getChildAt(0)).setChecked(true);

      // The drawer gets the same list as the tabs, so drawer position i and tab i are the same
      // type.
      typeAdapter.setTypes(productTypes);
      typeAdapter.notifyDataSetChanged();
   }

   @Override
   public void onClick(View v){
      switch(v.getId()){
         // product_right closes the drawer and product_type_more opens it from the end side.
         case R.id.product_right:
            drawerLayout.closeDrawers();
            break;
         case R.id.product_type_more:
            drawerLayout.openDrawer(GravityCompat.END);
            break;
         case R.id.topbar_compare:
            Intent intent = new Intent(getActivity(), CompareCategoryActivity.class);
            startActivity(intent);
            break;
         case R.id.topbar_search:
            Intent intent1 = new Intent(getActivity(), SearchActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("search_type", 1);
            intent1.putExtras(bundle);
            startActivity(intent1);
            break;
      }
   }

   /**
    * Fetches all product types from the server; the username is "guest" when nobody is logged in.
    */
   private void fetchProductTypes(){
      HashMap<String, String> params = new HashMap<>();
      String username = UserSession.getInstance().getUsername();
      if(TextUtils.isEmpty(username)){
         username = "guest";
      }
      params.put("username", username);

      ApiClient.getInstance().postJson("getProducts", params).subscribe(new ProgressObserver(){
         @Override
         public void onNext(Object o){
            handleResponse((String) o);
         }

         public void handleResponse(String content){
            try{
               int msgCode = ResponseParser.getMsgCode(content);
               // Only msgCode 0 is handled. The tabs are built from the reply, then the table is
               // cleared and refilled, so the next view takes the database path in
               // loadProductTypes.
               if(msgCode == 0){
                  productTypes = ResponseParser.parseProductTypes(content);


                  buildTabs();
                  ProductTypeDao.getInstance().clearProductTypes();
                  ProductTypeDao.getInstance().saveProductTypes(productTypes);

               }
            }catch(JSONException e){
               e.printStackTrace();
               ToastUtil.showToast("数据解析异常");
            }
         }
      });
   }

   /**
    * Loads the companies of the type at index. They come from the database when brandsFetched marks
    * the code as fetched, otherwise from the server. A null or false flag counts as not fetched.
    */
   private void loadCompaniesForType(final int index){
      // Scrolls first, so the tab is brought into view whichever path fills the list.
      scrollTabIntoView(index);
      final ProductType productType = productTypes.get(index);
      Boolean selected = UserSession.getInstance().brandsFetched.get(productType.getCode());
      // A fetched type reads both lists from CompanyDao and re-sorts the full list before binding,
      // as the server path does.
      if((selected != null && selected)){
         LogUtils.logMessage("已经获取过" + productType.getName() + "的品牌列表，直接展示");
         brandCompanies = CompanyDao.getInstance().listRecommendedByCode(productType.getCode());
         companies = CompanyDao.getInstance().listByCode(productType.getCode());
         Collections.sort(companies, AppUtils.COMPANY_SORT_COMPARATOR);
         companyAdapter.setData(companies, brandCompanies);
         companyAdapter.notifyDataSetChanged();
         return;
      }
      LogUtils.logMessage("从server获取" + productType.getName() + "的品牌列表");
      HashMap<String, String> params = new HashMap<>();
      String username = UserSession.getInstance().getUsername();
      if(TextUtils.isEmpty(username)){
         username = "guest";
      }
      params.put("username", username);
      // The type is identified to the server by its code, the same key used for the flag and the
      // database rows.
      params.put("productCode", productType.getCode());

      ApiClient.getInstance().postJson("getBrandsByProductCode", params).subscribe(new ProgressObserver(){
         @Override
         public void onNext(Object o){
            handleResponse((String) o);
         }

         public void handleResponse(String content){
            // A reply for a tab that is no longer checked is dropped, so the list keeps showing
            // the checked type. That type's flag stays unset and its next pick asks again.
            if(radioGroup.getCheckedRadioButtonId() != index){
               return;
            }
            try{
               int msgCode = ResponseParser.getMsgCode(content);
               // Other codes change nothing, so the list keeps what it showed before.
               if(msgCode == 0){
                  companies = ResponseParser.parseBrands(content, productType.getCode());
                  Collections.sort(companies, AppUtils.COMPANY_SORT_COMPARATOR);
                  brandCompanies = ResponseParser.parseRecommendedBrands(content, productType.getCode());
                  companyAdapter.setData(companies, brandCompanies);
                  companyAdapter.notifyDataSetChanged();

                  // The flag is set and then the code's rows are deleted before both lists are
                  // inserted. listByCode and listRecommendedByCode then read back just this reply
                  // on the cached path.
                  UserSession.getInstance().brandsFetched.put(productType.getCode(), true);
                  CompanyDao.getInstance().deleteByCode(productType.getCode());
                  CompanyDao.getInstance().insertAll(companies);
                  CompanyDao.getInstance().insertAll(brandCompanies);
               }
            }catch(JSONException e){
               e.printStackTrace();
               ToastUtil.showToast("数据解析异常");
            }
         }

         @Override
         public void onError(Throwable e){
            super.onError(e);
            // The same check as the reply handler: a failure for a tab that is no longer checked
            // changes nothing.
            if(radioGroup.getCheckedRadioButtonId() != index){
               return;
            }
            // Falls back to whatever CompanyDao holds for the code, which may be empty for a type
            // never fetched. The flag stays unset, so the next pick asks the server again.
            companies = CompanyDao.getInstance().listByCode(productType.getCode());
            Collections.sort(companies, AppUtils.COMPANY_SORT_COMPARATOR);
            brandCompanies = CompanyDao.getInstance().listRecommendedByCode(productType.getCode());
            companyAdapter.setData(companies, brandCompanies);
            companyAdapter.notifyDataSetChanged();
         }
      });
   }

}
