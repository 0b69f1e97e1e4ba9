/*
 * Binds Equipment to item_ep_equipment rows that show an image, model, brand, product type, price
 * and a review-state label. The image comes from the first non-empty of three image URLs.
 * statusLabel turns the numeric status into the label text. Rows are recycled through a ViewHolder
 * kept in the view's tag, and the list is shared by reference with its owner.
 */
package com.syletro.smarttianyu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.model.Equipment;
import com.syletro.smarttianyu.util.DeviceConstants;

import java.util.ArrayList;
import java.util.List;

public class EquipmentStatusAdapter extends BaseAdapter {
    private Context context;
    private List<Equipment> equipments = new ArrayList<Equipment>();

    public EquipmentStatusAdapter(Context context, List<Equipment> equipments){
        this.context = context;
        this.equipments = equipments;
    }

    @Override
    public int getCount() {
        return equipments.size();
    }

    @Override
    public Object getItem(int position) {
        return equipments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ep_equipment, null);
            viewHolder.equipmentImg = (ImageView) convertView.findViewById(R.id.equipment_img);
            viewHolder.modelText = (TextView) convertView.findViewById(R.id.model_text);
            viewHolder.brandText = (TextView) convertView.findViewById(R.id.brand_text);
            viewHolder.productTypeText = (TextView) convertView.findViewById(R.id.product_type_text);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.price_text);
            viewHolder.stateText = (TextView) convertView.findViewById(R.id.state_text);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Equipment equipment = equipments.get(position);
        // Shows the first non-empty of getImg, getImg2 and getImg3. For example, an item with an
        // empty img and a set img2 shows img2. If all three are empty, img3 is still passed on as
        // it is.
        if (!TextUtils.isEmpty(equipment.getImg())) {
            ImageLoader.getInstance().displayImage(equipment.getImg(), viewHolder.equipmentImg);
        } else if(!TextUtils.isEmpty(equipment.getImg2())){
            ImageLoader.getInstance().displayImage(equipment.getImg2(), viewHolder.equipmentImg);
        } else {
            ImageLoader.getInstance().displayImage(equipment.getImg3(), viewHolder.equipmentImg);
        }
        viewHolder.modelText.setText(equipment.getModel());
        viewHolder.brandText.setText(equipment.getBrand());
        viewHolder.productTypeText.setText(equipment.getProduct());
        // The per-day unit is used only when the type equals DeviceConstants.LEASE_TYPE, otherwise
        // the plain unit. For example, price 300 with that type shows "300元/天", and with any other
        // type shows "300元".
        viewHolder.priceText.setText(equipment.getPrice() + (equipment.getType() == DeviceConstants.LEASE_TYPE ? "元/天" : "元" ));
        // The state text comes from statusLabel, so an unknown status still shows a label.
        viewHolder.stateText.setText(statusLabel(equipment.getStatus()));

        return convertView;
    }

    /**
     * Only the list reference is swapped; call notifyDataSetChanged for the rows to follow.
     */
    public void setEquipments(List<Equipment> equipments){
        this.equipments = equipments;
    }

    /**
     * Maps status codes to labels: 100 is under review, 200 listed, 300 review rejected and 400
     * delisted. Any other value, including 0, falls back to the under-review label, so the initial
     * empty string is never returned.
     */
    private String statusLabel(int state){
        String res = "";

        switch (state){
            case 100:
                res = "审核中";
                break;
            case 200:
                res = "已上架";
                break;
            case 300:
                res = "审核未通过";
                break;
            case 400:
                res = "已下架";
                break;
            default:
                res = "审核中";
                break;
        }

        return res;
    }



    /**
     * Caches the child views of one row; stored in the row's tag.
     */
    private static class ViewHolder{
        public ImageView equipmentImg;
        public TextView modelText;
        public TextView brandText;
        public TextView productTypeText;
        public TextView priceText;
        public TextView stateText;
    }
}
