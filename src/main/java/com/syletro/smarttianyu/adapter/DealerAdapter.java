/*
 * Shows one row per dealer with its logo, name, star level, city, distance from the user, count of
 * goods on sale and phone number. Each bind measures the distance between the dealer's coordinates
 * and the latitude and longitude currently held by the LocationManager singleton, so a distance
 * reflects the position at the time its row is drawn. The logo is loaded asynchronously through
 * the Universal Image Loader singleton. Tapping the phone number opens the dialer with that number
 * filled in.
 */
package com.syletro.smarttianyu.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.location.LocationManager;
import com.syletro.smarttianyu.model.Dealer;
import com.syletro.smarttianyu.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class DealerAdapter extends BaseAdapter {

    private Context context;
    private List<Dealer> dealers = new ArrayList<>();

    /**
     * Five star image ids, read in order into each holder; the star loops below assume exactly
     * five.
     */
    public int[] starIds = new int[]{R.id.star_0, R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4};

    public DealerAdapter(Context context, List<Dealer> dealers) {

        this.context = context;
        this.dealers = dealers;
    }

    @Override
    public int getCount() {
        return this.dealers.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dealers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final DealerHolder holder;
        if (convertView == null) {

            holder = new DealerHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dealer, null);
            holder.imageView = (ImageView)convertView.findViewById(R.id.dealer_img);
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.cityView = (TextView)convertView.findViewById(R.id.city);
            holder.distanceView = (TextView)convertView.findViewById(R.id.distance);
            holder.goodsOnSaleView = (TextView)convertView.findViewById(R.id.goods_on_sale);
            holder.phoneView = (TextView)convertView.findViewById(R.id.phone);

            // The holder keeps the star views by index, so the rating loop can address them on
            // each bind without calling findViewById.
            for (int i = 0; i < 5; i++) {

                holder.starViews[i] = (ImageView)convertView.findViewById(starIds[i]);
            }
            convertView.setTag(holder);

        } else {
            holder = (DealerHolder)convertView.getTag();
        }

        final Dealer dealer = dealers.get(position);
        holder.nameView.setText(dealer.getName());

        ImageLoader.getInstance().displayImage(dealer.getCompanyImg(), holder.imageView);

        // The first getLevel() stars are set to full and the rest cleared, as a recycled row may
        // have shown more.
        for (int i = 0; i < 5; i++) {
            // Example: level 3 fills stars 0 to 2 and clears stars 3 and 4; level 0 clears all
            // five, and any level of 5 or more fills all five.
            holder.starViews[i].setImageResource(i < dealer.getLevel() ? R.mipmap.icon_star_full : 0);
        }

        holder.cityView.setText(dealer.getCity());

        LatLng pt1 = new LatLng(dealer.getLatitude(), dealer.getLongitude());
        LatLng pt2 = new LatLng(LocationManager.getInstance().latitude, LocationManager.getInstance().longitude);
        // DistanceUtil gives the straight-line distance between the two points, and
        // AppUtils.formatDistance turns it into display text.
        holder.distanceView.setText(AppUtils.formatDistance(DistanceUtil.getDistance(pt1, pt2)));

        holder.goodsOnSaleView.setText("在售:" + dealer.getGoodsTotal() + "件");

        holder.phoneView.setText(dealer.getPhone());
        // A fresh listener is set on each bind and captures this row's dealer, so a recycled row
        // dials the number it currently shows. ACTION_DIAL only prefills the dialer, so placing
        // the call stays with the user.
        holder.phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + dealer.getPhone()));
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Views of one dealer row, cached as the row's tag.
     */
    private static class DealerHolder {

        public ImageView imageView;
        public TextView nameView;
        public TextView cityView;
        public TextView distanceView;
        public TextView goodsOnSaleView;
        public TextView phoneView;
        public ImageView[] starViews = new ImageView[5];
    }
}
