/*
 * Lists products in the shared product row layout, showing image, name and description from each
 * product. The brand text and the type name are the same for every row. The type name comes from
 * the ProductType whose code is the session's selectedProductCode, looked up once in each
 * constructor. That lookup must find a type, because getName is called on the result straight
 * away.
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
import com.syletro.smarttianyu.database.ProductTypeDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductInfoAdapter extends BaseAdapter {

	private Context context;
	private List<Product> products = new ArrayList<Product>();
	/**
	 * Set only by the three-argument constructor; the two-argument one leaves it null, so the
	 * brand view shows empty text.
	 */
	private String brand;
	/**
	 * Despite its name, this holds the name of the selected product type, not a company.
	 */
	private String companyName;
	
	public ProductInfoAdapter(Context context, String brand, List<Product> products) {
		super();
		this.context = context;
		this.products = products;
		this.brand = brand;
		// Reads the selection once, so a later change to selectedProductCode does not reach this
		// adapter.
		companyName = ProductTypeDao.getInstance().getProductType(UserSession.getInstance().selectedProductCode).getName();
	}
	
	public ProductInfoAdapter(Context context, List<Product> products) {
		super();
		this.context = context;
		this.products = products;
		companyName = ProductTypeDao.getInstance().getProductType(UserSession.getInstance().selectedProductCode).getName();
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
		ProductInfoViewHolder holder = null;
		if (convertView == null) {
			holder = new ProductInfoViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_product, null);
			holder.image = (ImageView)convertView.findViewById(R.id.equipment_img);
			holder.modelText = (TextView)convertView.findViewById(R.id.model_text);
			holder.brandText = (TextView)convertView.findViewById(R.id.brand_text);
			holder.productTypeText = (TextView)convertView.findViewById(R.id.product_type_text);
			holder.descText = (TextView)convertView.findViewById(R.id.desc_text);
			convertView.setTag(holder);
		} else {
			holder = (ProductInfoViewHolder)convertView.getTag();
		}
		
		Product p = products.get(position);
		ImageLoader.getInstance().displayImage(p.getImg(), holder.image);
		holder.modelText.setText(p.getName());
		// This same brand text is shown on every row.
		holder.brandText.setText(brand);
		// This same type name is shown on every row.
		holder.productTypeText.setText(companyName);
		holder.descText.setText(p.getDesc());
		return convertView;
	}
	
	/**
	 * Replaces the list without notifying; call notifyDataSetChanged afterwards.
	 */
	public void setProducts(List<Product> products) {
		this.products = products;
	}

	/**
	 * Caches the row's child views so a recycled row skips the lookups.
	 */
	private static class ProductInfoViewHolder {
		public ImageView image;
		public TextView modelText;
		public TextView brandText;
		public TextView productTypeText;
		public TextView descText;
	}
}
