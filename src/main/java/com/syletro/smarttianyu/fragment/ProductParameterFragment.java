/*
 * Shows one model's parameter list and description. The model is read from ProductDao by the
 * productId argument and fetched from the server when the stored one has no parameter items.
 * Arguments are read before the views are built because initViews shows product's description. A
 * successful reply replaces product, rebinds the list, updates the text and writes the model back
 * with updateProduct, so the next view finds items and skips the request.
 */
package com.syletro.smarttianyu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.adapter.ProductDetailAdapter;
import com.syletro.smarttianyu.database.ProductDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.Product;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.FillingListView;
import com.syletro.smarttianyu.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;

public class ProductParameterFragment extends BaseFragment{
   private View rootView;
   private FillingListView paramList;
   private ProductDetailAdapter paramAdapter;

   private TextView descText;
   /**
    * Starts as an empty Product so the views and loadParams have an object when there are no
    * arguments. loadArguments replaces it with the stored model.
    */
   private Product product = new Product();
   private String productId;
   private String companyId;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
      rootView = LayoutInflater.from(getActivity()).inflate(R.layout.page_product_paramater, null);
      loadArguments();
      initViews();
      loadParams();
      return rootView;
   }

   private void loadArguments(){
      Bundle bundle = getArguments();
      if(bundle == null){
         return;
      }

      companyId = bundle.getString("compId");
      productId = bundle.getString("productId");
      product = ProductDao.getInstance().getProductById(productId);
   }

   private void initViews(){
      paramList = (FillingListView) rootView.findViewById(R.id.product_detail_list);
      paramList.setFocusable(false);
      descText = (TextView) rootView.findViewById(R.id.desc);
      descText.setText(product.getDesc());
   }

   private void bindParams(){
      // The adapter is created once per list view, so a recreated view gets its own. Later calls
      // only push the items of the freshly parsed product.
      if(paramList.getAdapter() == null){
         paramAdapter = new ProductDetailAdapter(getActivity(), product);
         paramList.setAdapter(paramAdapter);
      }else{
         // Only the first bind passes the whole product; later binds pass just its items.
         paramAdapter.setItems(product.toItems());
      }
   }

   private void loadParams(){
      // No items means the detail was never loaded for this model, so the server is asked.
      if(product.toItems().size() > 0){
         bindParams();
      }else{
         fetchProductDetail();
      }
   }

   private void fetchProductDetail(){
      HashMap<String, String> params = new HashMap<>();
      String username = UserSession.getInstance().getUsername();
      if(TextUtils.isEmpty(username)){
         username = "guest";
      }
      params.put("username", username);
      // The model is requested by the productId argument, and companyId is given to the parser for
      // the result.
      params.put("modelId", productId);
      ApiClient.getInstance().postJson("getModelDetail", params).subscribe(new ProgressObserver(){
         @Override
         public void onNext(Object o){
            handleResponse((String) o);
         }

         public void handleResponse(String content){
            LogUtils.logMessage("Server\u8fd4\u56de:"+content);
            try{
               int msgCode = ResponseParser.getMsgCode(content);
               // Other codes leave the stored description showing and the list without items.
               if(msgCode == 0){

                  product = ResponseParser.parseProductDetail(content, companyId);
                  bindParams();
                  descText.setText(product.getDesc());
                  ProductDao.getInstance().updateProduct(product);
               }
            }catch(JSONException e){
               e.printStackTrace();
               ToastUtil.showToast("\u6570\u636e\u89e3\u6790\u5f02\u5e38");
            }
         }
      });
   }
}
