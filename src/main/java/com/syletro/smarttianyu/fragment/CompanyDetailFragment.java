/*
 * Shows one company's image, name and description, looking the company up through CompanyDao by
 * the "compId" string argument. onCreateView calls loadCompany before initViews because initViews
 * fills the views from the company that loadCompany sets.
 */
package com.syletro.smarttianyu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.database.CompanyDao;
import com.syletro.smarttianyu.model.Company;

public class CompanyDetailFragment extends BaseFragment {
    private View rootView;
    private ImageView image;
    private TextView name;
    private TextView desc;
    
    private Company company;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.page_company_detail, null);
        loadCompany();
        initViews();
        return rootView;
    }
    
    private void loadCompany() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String compId = bundle.getString("compId");
            // The company is fetched synchronously during view creation.
            company = CompanyDao.getInstance().getById(compId);
        }
    }
    
    private void initViews() {
        image = (ImageView) rootView.findViewById(R.id.company_img);
        name = (TextView) rootView.findViewById(R.id.company_name);
        desc = (TextView) rootView.findViewById(R.id.company_desc);
        // ImageLoader fetches the image from the company's image value and sets it on the view
        // once it is ready.
        ImageLoader.getInstance().displayImage(company.getImage(), image);
        name.setText(company.getName());
        desc.setText(company.getDesc());
    }
}
