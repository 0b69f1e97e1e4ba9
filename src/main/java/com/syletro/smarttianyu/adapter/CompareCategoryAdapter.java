/*
 * Lists the categories that can be picked for a comparison, one row per CompareModel with a
 * checkbox image and a title. getView reads isChecked on every bind and switches both the checkbox
 * image and the title colour. Toggling a model's flag and refreshing the list is therefore enough
 * to redraw it. The models list is the one passed in, and setModels can swap it.
 */
package com.syletro.smarttianyu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.model.CompareModel;

import java.util.ArrayList;
import java.util.List;

public class CompareCategoryAdapter extends BaseAdapter {

    private Context context;
    private List<CompareModel> models = new ArrayList<>();

    public CompareCategoryAdapter(Context context, List<CompareModel> models) {
        this.context = context;
        this.models = models;
    }

    @Override
    public int getCount() {
        return this.models.size();
    }

    @Override
    public Object getItem(int position) {
        return this.models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CategoryHolder holder;
        // Rows are inflated once and their two views cached in the tag; recycled rows are fully
        // rebound below, since both checked states set every property.
        if (convertView == null) {

            holder = new CategoryHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_compare_category, null);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.check_img);
            holder.titleView = (TextView) convertView.findViewById(R.id.compare_title);
            convertView.setTag(holder);

        } else {

            holder = (CategoryHolder)convertView.getTag();
        }

        CompareModel model = models.get(position);
        if (model.isChecked()) {
            holder.titleView.setTextColor(Color.parseColor("#BB002E"));
            holder.checkImage.setBackgroundResource(R.mipmap.checkbox_checked);
        } else {

            holder.titleView.setTextColor(Color.parseColor("#707070"));
            holder.checkImage.setBackgroundResource(R.mipmap.checkbox_unchecked);
        }

        holder.titleView.setText(model.getTitle());

        return convertView;
    }

    public List<CompareModel> getModels() {
        return models;
    }

    /**
     * Only replaces the reference; the new models appear after the caller triggers
     * notifyDataSetChanged.
     */
    public void setModels(List<CompareModel> models) {
        this.models = models;
    }

    private static class CategoryHolder {

        public ImageView checkImage;
        public TextView titleView;

    }
}
