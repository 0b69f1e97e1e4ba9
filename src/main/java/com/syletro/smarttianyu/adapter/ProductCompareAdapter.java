/*
 * Shows each product's name in a one-text row of a comparison list. Rows are reused through a
 * holder kept as the view tag. setProducts replaces the list reference without notifying, so the
 * caller must call notifyDataSetChanged to redraw.
 */
package com.syletro.smarttianyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.model.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductCompareAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, so changes the caller makes to the list show up after a refresh.
	 */
	private List<Product> products = new ArrayList<Product>();
	
	public ProductCompareAdapter(Context context, List<Product> products) {
		super();
		this.context = context;
		this.products = products;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products == null ? null : products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductCompareViewHolder holder = null;
		if (convertView == null) {
			holder = new ProductCompareViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_product_compare, null);
			holder.nameText = (TextView)convertView.findViewById(R.id.product_name);
			convertView.setTag(holder);
		} else {
			holder = (ProductCompareViewHolder)convertView.getTag();
		}
		
		Product product = products.get(position);
		// The name is the only product field this row displays.
		holder.nameText.setText(product.getName());
		return convertView;
	}
	
	/**
	 * Swaps in the new list; the visible rows change only after notifyDataSetChanged.
	 */
	public void setProducts(List<Product> products) {
		this.products = products;
	}

	/**
	 * Holds the single name view so recycled rows skip the lookup.
	 */
	private static class ProductCompareViewHolder {
		public TextView nameText;
	}
}
