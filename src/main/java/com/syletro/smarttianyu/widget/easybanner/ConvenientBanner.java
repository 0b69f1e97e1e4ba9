/*
 * Shows a list of pages in a full-size ViewPager, with a centred row of indicator dots 8dp above
 * the bottom edge. setPages installs an adapter that asks the HolderCreator for a new holder per
 * page and fills it with the matching data item. setPageIndicator supplies the two dot images.
 * updateIndicators rebuilds the dots after either call and on each page change, so the two setters
 * work in either order. startTurning and stopTurning share the turning flag and one Handler that
 * keeps reposting a Runnable to advance the page.
 */
package com.syletro.smarttianyu.widget.easybanner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syletro.smarttianyu.widget.easybanner.holder.BannerViewHolder;
import com.syletro.smarttianyu.widget.easybanner.holder.HolderCreator;
import com.syletro.smarttianyu.widget.easybanner.listener.BannerClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * An image banner: a ViewPager of pages made by a HolderCreator, a row of page indicators at the
 * bottom, and optional automatic turning.
 */
public class ConvenientBanner extends FrameLayout {

    private ViewPager viewPager;
    private LinearLayout indicatorRow;
    /**
     * Starts empty, so updateIndicators draws no dots before setPages. setPages replaces it, and
     * the adapter reads it live for its count and items.
     */
    private List data = new ArrayList();
    private HolderCreator holderCreator;
    private int[] indicatorRes;
    private BannerClickListener bannerClickListener;
    private long turningTime;
    private boolean turning;
    private final Handler handler = new Handler();

    /**
     * Advances one page and reposts itself every turningTime ms while turning is true. With 3
     * pages, page 2 goes to (2 + 1) % 3 = 0, wrapping back to the first. With 0 or 1 page it does
     * not move but keeps rescheduling until stopTurning.
     */
    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (turning) {
                if (data.size() > 1) {
                    viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % data.size());
                }
                handler.postDelayed(this, turningTime);
            }
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorRow = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(indicatorRow, params);
        // Keeps the highlighted dot in step with both swipes and automatic turns, since
        // setCurrentItem also fires onPageSelected.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicators();
            }
        });
    }

    public ConvenientBanner setPages(HolderCreator holderCreator, List data) {
        this.holderCreator = holderCreator;
        this.data = data;
        viewPager.setAdapter(new BannerPagerAdapter());
        updateIndicators();
        return this;
    }

    /** res[0] marks the other pages, res[1] the current one. */
    public ConvenientBanner setPageIndicator(int[] res) {
        indicatorRes = res;
        updateIndicators();
        return this;
    }

    public ConvenientBanner setOnBannerClickListener(BannerClickListener listener) {
        bannerClickListener = listener;
        return this;
    }

    public ConvenientBanner startTurning(long turningTime) {
        // Removing any pending task first keeps at most one turnTask queued, so a second
        // startTurning does not double the speed. The first turn comes one full turningTime later.
        stopTurning();
        this.turningTime = turningTime;
        turning = true;
        handler.postDelayed(turnTask, turningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        handler.removeCallbacks(turnTask);
    }

    /**
     * Rebuilds every dot: one per data item, with indicatorRes[1] for the ViewPager's current item
     * and indicatorRes[0] for the rest, each with 4dp on both sides. Does nothing until
     * setPageIndicator has given an array, which must hold at least two entries.
     */
    private void updateIndicators() {
        if (indicatorRes == null) {
            return;
        }
        indicatorRow.removeAllViews();
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(i == viewPager.getCurrentItem() ? indicatorRes[1] : indicatorRes[0]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            indicatorRow.addView(dot, params);
        }
    }

    /**
     * Each page comes from a new holder and its views are not reused. The page's view doubles as
     * the key object that isViewFromObject compares and destroyItem removes.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            BannerViewHolder holder = (BannerViewHolder) holderCreator.createHolder();
            View view = holder.createView(getContext());
            holder.updateView(getContext(), position, data.get(position));
            // bannerClickListener is read at click time, so a listener set after the pages were
            // built still receives the page position.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerClickListener != null) {
                        bannerClickListener.onBannerClick(position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
