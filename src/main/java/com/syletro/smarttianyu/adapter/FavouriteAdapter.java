/*
 * Shows one list of favourites at a time. The int type decides both which model class every
 * element is cast to and which fields fill the shared item_favourite_common row. bindItem switches
 * on type, and products, equipment, biddings, news, articles, recruitments and exhibitions each
 * fill the title and description differently, with some hiding the image container. setItems swaps
 * the list and the type together and then redraws, so the two always describe the same list.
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
import com.syletro.smarttianyu.model.Article;
import com.syletro.smarttianyu.model.Equipment;
import com.syletro.smarttianyu.model.Exhibition;
import com.syletro.smarttianyu.model.News;
import com.syletro.smarttianyu.model.Product;
import com.syletro.smarttianyu.model.ProjectBidding;
import com.syletro.smarttianyu.model.Recruitment;

import java.util.ArrayList;
import java.util.List;

public class FavouriteAdapter extends BaseAdapter {
    private Context context;
    /**
     * Selects the branch in bindItem. It must match the class of every element in items, because
     * each branch casts without checking.
     */
    private int type = 0;
    /**
     * A wildcard list, so any model list can be passed; the elements are read only as Object.
     */
    private List<? extends Object> items = new ArrayList<Object>();

    public FavouriteAdapter(Context context, List<? extends Object> items, int type){
        this.context = context;
        this.items = items;
        this.type = type;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Id 0 for every row.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_favourite_common, null);
            viewHolder.image = (ImageView)convertView.findViewById(R.id.favourite_img);
            viewHolder.title = (TextView)convertView.findViewById(R.id.favourite_title);
            viewHolder.desc = (TextView)convertView.findViewById(R.id.favourite_desc);
            viewHolder.imageContainer = convertView.findViewById(R.id.favourite_img_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // All per-type binding happens in bindItem; getView only inflates or recycles the row.
        bindItem(items.get(i), viewHolder);

        return convertView;
    }

    /**
     * The list and the type are set together before the redraw. Setting only one would make
     * bindItem cast elements to the wrong class.
     */
    public void setItems(List<? extends Object> items, int type){
        this.items = items;
        this.type = type;
        notifyDataSetChanged();
    }

    /**
     * Casts the item for the current type and fills the title, description and image. For type 7,
     * area "Harbour" and title "Welder" give the title "Harbour急招Welder". Types 4 and 7 hide the
     * image container and leave the ImageView's earlier image in place. A type not listed leaves
     * every field as the recycled row had it.
     */
    private void bindItem(Object item, ViewHolder holder){
        //显示图片
        holder.image.setVisibility(View.VISIBLE);

        switch (type){
            case 1:
                Product product = (Product)item;
                ImageLoader.getInstance().displayImage(product.getImg(), holder.image);
                holder.title.setText(product.getName());
                holder.desc.setText(product.getDesc());
                holder.imageContainer.setVisibility(View.VISIBLE);
                break;
            case 2:
            // Types 2 and 3 share the same Equipment binding, with the publish date as the
            // description.
            case 3:
                Equipment equipment = (Equipment)item;
                ImageLoader.getInstance().displayImage(equipment.getImg(), holder.image);
                holder.title.setText(equipment.getTitle());
                holder.desc.setText(equipment.getPublicDate());
                holder.imageContainer.setVisibility(View.VISIBLE);
                break;
            case 4:
                ProjectBidding bidding = (ProjectBidding)item;
                // A bidding has no image, and its end date is shown as the description.
                holder.imageContainer.setVisibility(View.GONE);
                holder.title.setText(bidding.getTitle());
                holder.desc.setText(bidding.getEndDate());
                break;
            case 5:
                News news = (News)item;
                ImageLoader.getInstance().displayImage(news.getImage(), holder.image);
                holder.title.setText(news.getTitle());
                holder.desc.setText(news.getFrom());
                holder.imageContainer.setVisibility(View.VISIBLE);
                break;
            case 6:
                Article article = (Article)item;
                ImageLoader.getInstance().displayImage(article.getImage(), holder.image);
                holder.title.setText(article.getTitle());
                holder.desc.setText(article.getFrom());
                holder.imageContainer.setVisibility(View.VISIBLE);
                break;
            case 7:
                Recruitment recruitment = (Recruitment)item;
                holder.title.setText(recruitment.getArea() + "急招" + recruitment.getTitle());
                holder.desc.setText(recruitment.getDate());
                holder.imageContainer.setVisibility(View.GONE);
                break;
            case 99:
                //展会收藏
                Exhibition exhibition = (Exhibition)item;
                ImageLoader.getInstance().displayImage(exhibition.getThumbnail(), holder.image);
                holder.title.setText(exhibition.getTitle());
                holder.desc.setText(exhibition.getOrganizer());
                holder.imageContainer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * Caches the views of one favourite row; imageContainer is the part hidden for types without
     * an image.
     */
    private static class  ViewHolder{
        public ImageView image;
        public TextView title;
        public TextView desc;
        public View imageContainer;
    }
}
