/*
 * Lists products in the shared product row layout. Every field comes from the product itself:
 * image, name, brand name, product name and description. ProductInfoAdapter, by contrast, uses a
 * fixed brand and type name for all rows. Rows are reused through a holder kept as the view tag,
 * and setProducts replaces the list reference without notifying.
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
import com.syletro.smarttianyu.model.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, so changes the caller makes appear after a refresh.
	 */
	private List<Product> products = new ArrayList<Product>();
	
	public ProductListAdapter(Context context, List<Product> products) {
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
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ProductListViewHolder holder = null;
		if (convertView == null) {
			holder = new ProductListViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_product, null);
			holder.image = (ImageView)convertView.findViewById(R.id.equipment_img);
			holder.modelText = (TextView)convertView.findViewById(R.id.model_text);
			holder.brandText = (TextView)convertView.findViewById(R.id.brand_text);
			holder.productTypeText = (TextView)convertView.findViewById(R.id.product_type_text);
			holder.descText = (TextView)convertView.findViewById(R.id.desc_text);
			convertView.setTag(holder);
		} else {
			holder = (ProductListViewHolder)convertView.getTag();
		}
		
		Product p = products.get(position);
		// The image is rebound on every call, so a recycled row shows this product's picture.
		ImageLoader.getInstance().displayImage(p.getImg(), holder.image);
		holder.modelText.setText(p.getName());
		// Brand and type are taken per product here, so different rows can show different brands.
		holder.brandText.setText(p.getBrandName());
		holder.productTypeText.setText(p.getProductName());
		holder.descText.setText(p.getDesc());
		return convertView;
	}
	
	/**
	 * Call notifyDataSetChanged after this for the new rows to appear.
	 */
	public void setProducts(List<Product> products) {
		this.products = products;
	}
	
	/**
	 * Holds the row's five child views for reuse.
	 */
	private static class ProductListViewHolder {
		public ImageView image;
		public TextView modelText;
		public TextView brandText;
		public TextView productTypeText;
		public TextView descText;
	}
	
}
