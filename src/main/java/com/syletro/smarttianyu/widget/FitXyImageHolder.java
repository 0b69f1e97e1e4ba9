/*
 * Banner page holder that shows one image URL per page, stretched to fill both width and height
 * without keeping the aspect ratio; updateView relies on the ImageView made by createView.
 */
package com.syletro.smarttianyu.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syletro.smarttianyu.R;

public class FitXyImageHolder implements com.syletro.smarttianyu.widget.easybanner.holder.BannerViewHolder<String> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void updateView(Context context, int position, String data) {
        // The placeholder shows while the loader fetches the image, so a reused page does not keep
        // the previous picture.
        imageView.setImageResource(R.drawable.default_downloading);
        ImageLoader.getInstance().displayImage(data, imageView);
    }
}
