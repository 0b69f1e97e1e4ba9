/*
 * Binds News items to item_news rows showing a thumbnail loaded by Universal Image Loader, a
 * title, a source and a publish date. The date is passed through AppUtils.toDateString before it
 * is shown. Rows are recycled through a ViewHolder kept in the view's tag. The list is shared by
 * reference with its owner, which must call notifyDataSetChanged after setNews.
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
import com.syletro.smarttianyu.model.News;
import com.syletro.smarttianyu.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter {
    private Context context;
    /**
     * The whole list is named news, while getView uses _news for a single item.
     */
    private List<News> news = new ArrayList<News>();

    public NewsAdapter(Context context, List<News> news){
        this.context = context;
        this.news = news;
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public Object getItem(int i) {
        return news.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Id 0 for every row.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news, null);
            viewHolder.thumb = (ImageView)convertView.findViewById(R.id.news_img);
            viewHolder.title = (TextView)convertView.findViewById(R.id.news_title);
            viewHolder.source = (TextView)convertView.findViewById(R.id.news_from);
            viewHolder.publicDate = (TextView)convertView.findViewById(R.id.news_public_date);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        News _news = news.get(i);
        // The thumbnail is requested on every bind, so a recycled ImageView switches to this
        // item's image.
        ImageLoader.getInstance().displayImage(_news.getThumbnail(), viewHolder.thumb);
        viewHolder.title.setText(_news.getTitle());
        viewHolder.source.setText(_news.getFrom());
        viewHolder.publicDate.setText(AppUtils.toDateString(_news.getPublicDate()));

        return convertView;
    }

    /**
     * Only the list reference is swapped; the rows update after notifyDataSetChanged.
     */
    public void setNews(List<News> news){
        this.news = news;
    }

    private static class ViewHolder{
        public ImageView thumb;
        public TextView title;
        public TextView source;
        public TextView publicDate;
    }
}
