/*
 * Binds a list of Equipment to item_equipment rows, each showing an image loaded by Universal
 * Image Loader, the model, brand, product type, price and city. getView recycles rows through a
 * ViewHolder stored in the row's tag. The price suffix depends on whether the item's type equals
 * DeviceConstants.LEASE_TYPE. The list is held by reference and setEquipments only swaps it, so
 * the owner must call notifyDataSetChanged to redraw.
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
import com.syletro.smarttianyu.model.Equipment;
import com.syletro.smarttianyu.util.DeviceConstants;

import java.util.ArrayList;
import java.util.List;

public class EquipmentAdapter extends BaseAdapter {

    private Context context;
    /**
     * Replaced by the constructor's list, which is kept as the same object the caller passed.
     */
    private List<Equipment> equipments = new ArrayList<Equipment>();

    public EquipmentAdapter(Context context, List<Equipment> equipments){
        this.context = context;
        this.equipments = equipments;
    }

    @Override
    public int getCount() {
        return equipments.size();
    }

    @Override
    public Object getItem(int i) {
        return equipments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_equipment, null);
            viewHolder.equipmentImg = (ImageView) convertView.findViewById(R.id.equipment_img);
            viewHolder.modelText = (TextView) convertView.findViewById(R.id.model_text);
            viewHolder.brandText = (TextView) convertView.findViewById(R.id.brand_text);
            viewHolder.productTypeText = (TextView) convertView.findViewById(R.id.product_type_text);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.price_text);
            viewHolder.cityText = (TextView) convertView.findViewById(R.id.city_text);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Equipment equipment = equipments.get(i);
        // The image is requested on every bind, so a recycled ImageView is pointed at this item's
        // URL rather than the one it showed before.
        ImageLoader.getInstance().displayImage(equipment.getImg(), viewHolder.equipmentImg);
        viewHolder.modelText.setText(equipment.getModel());
        viewHolder.brandText.setText(equipment.getBrand());
        viewHolder.productTypeText.setText(equipment.getProduct());
        // The per-day unit applies only to type DeviceConstants.LEASE_TYPE. For example, 300
        // becomes "300元/天"; with any other type it becomes "300元".
        viewHolder.priceText.setText(equipment.getPrice() + (equipment.getType() == DeviceConstants.LEASE_TYPE ? "元/天" : "元" ));
        viewHolder.cityText.setText(equipment.getCity());

        return convertView;
    }

    /**
     * Reference swap only; no redraw happens here.
     */
    public void setEquipments(List<Equipment> equipments){
        this.equipments = equipments;
    }

    /**
     * Holds one row's child views so they are looked up only once per inflated row.
     */
    private static class ViewHolder{
        public ImageView equipmentImg;
        public TextView modelText;
        public TextView brandText;
        public TextView productTypeText;
        public TextView priceText;
        public TextView cityText;
    }
}
