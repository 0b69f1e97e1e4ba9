/*
 * Lists product types by name and shows a check image only on the type whose code equals
 * UserSession's selectedProductCode. The selection is read again on every bind. After changing
 * selectedProductCode, calling notifyDataSetChanged moves the mark. setTypes replaces the list
 * reference without notifying.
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
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.ProductType;

import java.util.ArrayList;
import java.util.List;

public class ProductTypeAdapter extends BaseAdapter {

	private Context context;
	private List<ProductType> types = new ArrayList<ProductType>();
	
	public ProductTypeAdapter(Context context, List<ProductType> types) {
		super();
		this.context = context;
		this.types = types;
	}

	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		return types == null ? null : types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductTypeViewHolder holder = null;
		if (convertView == null) {
			holder = new ProductTypeViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_product_type, null);
			holder.nameText = (TextView)convertView.findViewById(R.id.product_type_name);
			holder.selectedImage = (ImageView)convertView.findViewById(R.id.product_type_selected);
			convertView.setTag(holder);
		} else {
			holder = (ProductTypeViewHolder)convertView.getTag();
		}
		
		ProductType type = types.get(position);
		holder.nameText.setText(type.getName());
		// Each type's code must be non-null. If selectedProductCode is null, equals returns false
		// and no row is marked.
		if (type.getCode().equals(UserSession.getInstance().selectedProductCode)) {
			// Both branches set the visibility, because a recycled row still carries the previous
			// row's state.
			holder.selectedImage.setVisibility(View.VISIBLE);
		} else {
			holder.selectedImage.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Swaps the list; call notifyDataSetChanged to redraw.
	 */
	public void setTypes(List<ProductType> types) {
		this.types = types;
	}
	
	/**
	 * Holds the name view and the check image of one row.
	 */
	private static class ProductTypeViewHolder {
		public TextView nameText;
		public ImageView selectedImage;
	}

}
