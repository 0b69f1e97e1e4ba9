/*
 * Shows a read-only list of goods in the shared product row layout. Each row displays the first
 * image, the model, the brand and the product name, plus one description string that is the same
 * for every row. Rows are reused through a holder kept as the view tag. There is no setter, so the
 * rows always come from the list passed to the constructor.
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
import com.syletro.smarttianyu.model.OnSaleGoods;

import java.util.ArrayList;
import java.util.List;

public class OnSaleGoodsListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Fixed at construction and shown unchanged on every row.
	 */
	private String description;
	private List<OnSaleGoods> goods = new ArrayList<OnSaleGoods>();
	
	public OnSaleGoodsListAdapter(Context context, List<OnSaleGoods> goods, String description) {
		super();
		this.context = context;
		this.description = description;
		this.goods = goods;
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OnSaleGoodsListViewHolder holder = null;
		if (convertView == null) {
			holder = new OnSaleGoodsListViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_product, null);
			holder.image = (ImageView)convertView.findViewById(R.id.equipment_img);
			holder.modelText = (TextView)convertView.findViewById(R.id.model_text);
			holder.brandText = (TextView)convertView.findViewById(R.id.brand_text);
			holder.descText = (TextView)convertView.findViewById(R.id.desc_text);
			holder.productTypeText = (TextView)convertView.findViewById(R.id.product_type_text);
			convertView.setTag(holder);
		} else {
			holder = (OnSaleGoodsListViewHolder)convertView.getTag();
		}
		
		OnSaleGoods g = goods.get(position);
		// Only the first of the item's images is shown here.
		ImageLoader.getInstance().displayImage(g.getImg1(), holder.image);
		holder.modelText.setText(g.getModel());
		holder.brandText.setText(g.getBrand());
		// Every row shows this same text, not a per-item value.
		holder.descText.setText(description);
		holder.productTypeText.setText(g.getProduct());
		return convertView;
	}
	
	/**
	 * Caches the row's child views for reuse when the row is recycled.
	 */
	private static class OnSaleGoodsListViewHolder {
		public ImageView image;
		public TextView modelText;
		public TextView brandText;
		public TextView productTypeText;
		public TextView descText;
	}
}
