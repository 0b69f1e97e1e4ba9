/*
 * Full-screen image viewer. It reads the "images" list and the "curItem" start index from the
 * intent and builds one GalleryFragment per path in a ViewPager. A one-based "n/total" page label
 * is shown, and onPageSelected refreshes it on each swipe.
 */
package com.syletro.smarttianyu.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.fragment.GalleryFragment;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private TextView pageNumView;

    private List<String> imagePaths = new ArrayList<>();

    private List<Fragment> fragments = new ArrayList<>();
    private int imageCount = 0;
    private int startIndex = 0;

    @Override
    protected void onCreate(Bundle savedInsatnceState) {
        super.onCreate(savedInsatnceState);
        setContentView(R.layout.activity_gallery);

        loadArguments();
        initViews();
    }

    /**
     * A null or empty image list ends the screen. finish only schedules that, so initViews still
     * runs, with imageCount 0 and no pages.
     */
    private void loadArguments() {

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            imagePaths = bundle.getStringArrayList("images");
            startIndex = bundle.getInt("curItem");

            if (imagePaths == null) {
                finish();
                return;
            }

            imageCount = imagePaths.size();

            if (imageCount == 0) {
                finish();
            }
        }
    }

    private void initViews() {

        viewPager = (ViewPager) findViewById(R.id.image_viewpager);
        pageNumView = (TextView) findViewById(R.id.page_num);
        // The label is one-based, so curItem 2 of 5 images shows "3/5".
        pageNumView.setText((startIndex + 1) + "/" + imageCount);

        // Exactly one fragment is made per path, each given its path under the "imagePath"
        // argument, so page index equals image index.
        for (int i = 0; i < imageCount; i++) {
            GalleryFragment galleryFragment = new GalleryFragment();
            Bundle args = new Bundle();
            args.putString("imagePath", imagePaths.get(i));
            galleryFragment.setArguments(args);
            fragments.add(galleryFragment);
        }


        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // Set after the adapter so the pager opens on the image that was tapped in the banner.
        viewPager.setCurrentItem(startIndex);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the label in step with swipes; reaching index 0 of five images shows "1/5".
        pageNumView.setText((i + 1) + "/" + imageCount);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
