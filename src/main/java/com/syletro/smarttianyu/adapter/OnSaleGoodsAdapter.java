/*
 * Lists the user's goods on sale, showing brand, product, model and three images loaded through
 * ImageLoader, with edit and delete buttons on each row. Edit puts the item as a Parcelable under
 * "goods" and starts OnSaleGoodsAddActivity. Delete posts "deleteGoods" with the session username
 * and the goods id. A message code of 0 removes the item from the shared list, refreshes the view,
 * deletes the local database row and sends message 0 to the handler supplied by the owner. Any
 * other code toasts the server's message, and a JSON error toasts a parse failure.
 */
package com.syletro.smarttianyu.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.ugc.OnSaleGoodsAddActivity;
import com.syletro.smarttianyu.database.OnSaleGoodsDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.OnSaleGoods;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class OnSaleGoodsAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Supplied by the owner; it receives an empty message with what 0 after each successful
	 * delete.
	 */
	private Handler handler;
	/**
	 * Held by reference, so a successful delete removes the item from the caller's own list object
	 * too.
	 */
	private List<OnSaleGoods> goods = new ArrayList<OnSaleGoods>();
	
	public OnSaleGoodsAdapter(Context context, List<OnSaleGoods> goods, Handler handler) {
		super();
		this.context = context;
		this.goods = goods;
		this.handler = handler;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		OnSaleGoodsViewHolder holder = null;
		if (convertView == null) {
			holder = new OnSaleGoodsViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_onsalegoods, null);
			holder.brandText = (TextView) convertView.findViewById(R.id.brand);
			holder.productText = (TextView) convertView.findViewById(R.id.product);
			holder.modelText = (TextView) convertView.findViewById(R.id.model);
			holder.editButton = (ImageView) convertView.findViewById(R.id.btn_goods_edit);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.btn_goods_del);
			holder.image1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.img2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.img3);
			convertView.setTag(holder);
		} else {
			holder = (OnSaleGoodsViewHolder)convertView.getTag();
		}
		
		OnSaleGoods g = goods.get(position);
		holder.brandText.setText(g.getBrand());
		holder.modelText.setText(g.getModel());
		holder.productText.setText(g.getProduct());
		// The images are rebound on every call, so a recycled row takes on this item's pictures.
		ImageLoader.getInstance().displayImage(g.getImg1(), holder.image1);
		ImageLoader.getInstance().displayImage(g.getImg2(), holder.image2);
		ImageLoader.getInstance().displayImage(g.getImg3(), holder.image3);
		// The listeners are reset on every bind, replacing the ones from the row's previous
		// position, so each button acts on the position it was last bound to.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteGoods(position);
			}
		});
		holder.editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The item is read from the current list at click time, not at bind time.
				OnSaleGoods goods = OnSaleGoodsAdapter.this.goods.get(position);
				Bundle bundle = new Bundle();
				bundle.putParcelable("goods", goods);
				Intent intent = new Intent(context, OnSaleGoodsAddActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	public void setGoods(List<OnSaleGoods> goods) {
		this.goods = goods;
	}

	/**
	 * The item object is captured when the click happens, so the callback removes that object even
	 * if the list has shifted in the meantime.
	 */
	private void deleteGoods(final int position) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		final OnSaleGoods g = goods.get(position);
		// Requires a logged-in user in UserSession, because the username is read from the session
		// user.
		params.put("username", UserSession.getInstance().user.getUsername());
		params.put("goodsId", g.getId());
		ApiClient.getInstance().postJson("deleteGoods", params).subscribe(new ProgressObserver() {
			
			@Override
			public void onNext(Object value) {
				handleResponse((String) value);
			}

			public void handleResponse(String response) {
				LogUtils.logMessage("删除在售商品返回:"+response);
				try {
					// A message code of 0 is the only case treated as a successful delete.
					if (ResponseParser.getMsgCode(response) == 0) {
						// The item is removed before notifyDataSetChanged so the list sees the
						// smaller count. It is removed as itself: an earlier delete may have moved it.
						goods.remove(g);
						OnSaleGoodsAdapter.this.notifyDataSetChanged();
						ToastUtil.showToast("删除成功");
						// 同时更新数据库
						OnSaleGoodsDao.getInstance().deleteGoodsById(g.getId());
						// Runs only after the list and the database already reflect the removal.
						handler.sendEmptyMessage(0);
					} else {
						ToastUtil.showToast(ResponseParser.getMsg(response));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast("数据解析异常");
				}
			}
		});
	}
	
	private static class OnSaleGoodsViewHolder {
		public TextView brandText;
		public TextView productText;
		public TextView modelText;
		public ImageView deleteButton;
		public ImageView editButton;
		public ImageView image1;
		public ImageView image2;
		public ImageView image3;
	}
}
