package com.syletro.smarttianyu.widget.easybanner.holder;

import android.content.Context;
import android.view.View;

/**
 * Builds and fills the view of one banner page.
 */
public interface BannerViewHolder<T> {

    View createView(Context context);

    void updateView(Context context, int position, T data);
}
