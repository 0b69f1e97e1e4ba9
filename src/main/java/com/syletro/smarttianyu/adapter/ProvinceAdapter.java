/*
 * Shows provinces for a city picker, one name per row. The right arrow is hidden on rows whose
 * isMunci is 1. The last row swaps its inner divider for a bottom divider. Rows are reused through
 * a holder kept as the view tag. The list is held by reference, and this adapter has no setter.
 */
package com.syletro.smarttianyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.model.CityInfoModel;

import java.util.ArrayList;

public class ProvinceAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CityInfoModel.Province> provinces = new ArrayList<CityInfoModel.Province>();
	
	public ProvinceAdapter(Context context, ArrayList<CityInfoModel.Province> provinces) {
		super();
		this.context = context;
		this.provinces = provinces;
	}

	@Override
	public int getCount() {
		return provinces.size();
	}

	@Override
	public Object getItem(int position) {
		return provinces.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id here, unlike the other adapters, which return 0.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProvinceViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_city_select, null);
			holder = new ProvinceViewHolder();
			holder.provinceText = (TextView)convertView.findViewById(R.id.tvProvince);
			holder.arrowImage = (ImageView)convertView.findViewById(R.id.rightArrow);
			holder.divider = (View)convertView.findViewById(R.id.divider);
			holder.bottomDivider = (View)convertView.findViewById(R.id.bottomDivider);
			convertView.setTag(holder);
		} else {
			holder = (ProvinceViewHolder)convertView.getTag();
		}
		holder.provinceText.setText(provinces.get(position).province);
		// Both branches set the arrow's visibility, because a recycled row keeps the previous
		// row's state.
		if (provinces.get(position).isMunci == 1) {
			holder.arrowImage.setVisibility(View.GONE);
		}
		else {
			holder.arrowImage.setVisibility(View.VISIBLE);
		}
		// Only the final row shows the bottom divider; every other row shows the inner divider.
		if (position == provinces.size() - 1) {
			holder.divider.setVisibility(View.GONE);
			holder.bottomDivider.setVisibility(View.VISIBLE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
			holder.bottomDivider.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Caches the province text, arrow and both dividers of a row.
	 */
	private class ProvinceViewHolder {
		TextView provinceText;
		ImageView arrowImage;
		View divider;
		View bottomDivider;
	}

}
