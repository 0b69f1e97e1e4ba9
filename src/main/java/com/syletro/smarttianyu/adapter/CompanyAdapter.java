/*
 * Grid adapter that draws each company's image and name in an item_company_grid cell. Images load
 * through the shared ImageLoader, using the application-wide default display options.
 */
package com.syletro.smarttianyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.model.Company;

import java.util.ArrayList;
import java.util.List;

public class CompanyAdapter extends BaseAdapter {

    /**
     * Replaced in the constructor by the caller's list, which stays shared. There is no setter, so
     * content changes come from mutating that list and calling notifyDataSetChanged.
     */
    private List<Company> companies = new ArrayList<Company>();
    private Context context;

    public CompanyAdapter(Context context, List<Company> companies){
        this.context = context;
        this.companies = companies;
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public Object getItem(int position) {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Always 0, so ids cannot distinguish companies.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_company_grid, null);
            holder.image = (ImageView) convertView.findViewById(R.id.company_image);
            holder.name = (TextView) convertView.findViewById(R.id.company_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Company company = companies.get(position);
        // No options are passed, so the defaults set in SmartTYApplication apply: the downloading
        // placeholder plus memory and disk caching.
        ImageLoader.getInstance().displayImage(company.getImage(), holder.image);
        holder.name.setText(company.getName());

        return convertView;
    }

    private static class ViewHolder {
        public ImageView image;
        public TextView name;

        public ViewHolder() {

        }
    }
}
