/*
 * Lists on-sale goods for one city. The goods arrive as a JSON string in the "goodses" argument
 * and readArguments parses them into goodsData. initViews then hands that list and the "city"
 * argument to the list adapter, so readArguments has to run first.
 */
package com.syletro.smarttianyu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.adapter.OnSaleGoodsListAdapter;
import com.syletro.smarttianyu.model.OnSaleGoods;
import com.syletro.smarttianyu.util.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GoodsFragment extends BaseFragment {

    private View rootView;

    private ListView goodsList;
    private OnSaleGoodsListAdapter adapter;

    private String goodsJson;
    private String city;
    /**
     * Starts as an empty list, so the adapter still gets a list when there are no arguments or
     * parsing fails.
     */
    private List<OnSaleGoods> goodsData = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.page_goods, null);

        readArguments();
        initViews();

        return rootView;
    }

    private void readArguments(){
        Bundle bundle = getArguments();
        if(bundle != null){
            city = bundle.getString("city");
            goodsJson = bundle.getString("goodses");

            try {
                // On a JSONException, goodsData keeps its previous value (the initial empty list)
                // and the error is only printed.
                goodsData = ResponseParser.parseGoodsArray(goodsJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews(){
        goodsList = (ListView)rootView.findViewById(R.id.goods_list);
        adapter = new OnSaleGoodsListAdapter(getActivity(), goodsData, city);
        goodsList.setAdapter(adapter);
    }

}
