/*
 * Adapter that lists city names from CityInfoModel.City entries and hides the divider under the
 * last row. setCities swaps in the new list and redraws at once.
 */
package com.syletro.smarttianyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.model.CityInfoModel;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount is 0 before setCities. Passing null to setCities would make
     * getCount throw.
     */
    ArrayList<CityInfoModel.City> cities = new ArrayList<>();

    public CityAdapter(Context context) {
        this.context = context;
    }

    public void setCities(ArrayList<CityInfoModel.City> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_city, null);
            holder = new ViewHolder();
            holder.cityName = (TextView) convertView.findViewById(R.id.city_name);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.cityName.setText(cities.get(position).city);

        // With three cities, positions 0 and 1 show the divider and position 2 hides it. Both
        // branches are set because recycled rows keep their old visibility.
        if (position == cities.size() - 1){
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class ViewHolder{
        TextView cityName;
        View divider;
    }
}
