/*
 * Flattens one product into rows with product.toItems() and shows two kinds of row. A section row
 * has a single header text; an item row has an item name and its parameter. getViewTypeCount
 * returns 2 and getItemViewType returns each item's own type, so the list hands back only a
 * recycled view of the same kind. That is why each branch can safely read the tag as a holder
 * whose matching fields are set. The holder class is shared, and only the fields for its kind are
 * filled.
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
import com.syletro.smarttianyu.model.ProductItem;

import java.util.ArrayList;
import java.util.List;

/**
 *	视图类型1：section头部
 *	其他视图类型：item
 */
public class ProductDetailAdapter extends BaseAdapter {

	private Context context;
	private List<ProductItem> items = new ArrayList<ProductItem>();
	private Product product;
	/**
	 * Holds only the type computed by the latest getView call; nothing else reads it.
	 */
	private int viewType;
	
	public ProductDetailAdapter(Context context, Product product) {
		super();
		this.context = context;
		this.product = product;
		// The rows are built once here, and the product itself is kept.
		items = product.toItems();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		// Item types must lie in 0..1, because the list requires each view type to be below this
		// count.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Each item's type decides both its layout and which recycled views it can reuse.
		return items.get(position).type;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewType = getItemViewType(position);
		// Rows of the section type get the header layout; every other type falls through to the
		// item layout.
		if (viewType == ProductItem.SECTION) {
			ProductDetailViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ProductDetailViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_product_detail_section, null);
				viewHolder.sectionText = (TextView)convertView.findViewById(R.id.product_section);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ProductDetailViewHolder)convertView.getTag();
			}
			ProductItem item = items.get(position);
			viewHolder.sectionText.setText(item.section);
		} else {
			ProductDetailViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ProductDetailViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_product_detail_item, null);
				viewHolder.itemText = (TextView)convertView.findViewById(R.id.product_item);
				viewHolder.parameterText = (TextView)convertView.findViewById(R.id.product_parameter);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ProductDetailViewHolder)convertView.getTag();
			}
			ProductItem item = items.get(position);
			viewHolder.itemText.setText(item.item);
			viewHolder.parameterText.setText(item.parameter);
		}
		return convertView;
	}
	
	/**
	 * Replaces the rows without notifying; call notifyDataSetChanged afterwards.
	 */
	public void setItems(List<ProductItem> items) {
		this.items = items;
	}

	/**
	 * Section rows fill only sectionText; item rows fill only itemText and parameterText.
	 */
	private static class ProductDetailViewHolder {
		public TextView sectionText;
		public TextView itemText;
		public TextView parameterText;
	}
}
