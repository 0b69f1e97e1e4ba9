/*
 * Receives the position of the banner page that was tapped.
 */
package com.syletro.smarttianyu.widget.easybanner.listener;

public interface BannerClickListener {

    void onBannerClick(int position);
}
