package com.syletro.smarttianyu.widget.easybanner.holder;

/**
 * Makes a new BannerViewHolder for each banner page.
 */
public interface HolderCreator {

    Object createHolder();
}
