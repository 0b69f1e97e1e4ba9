/*
 * Hosts a two-page ViewPager of equipment lists with a tappable panel and an indicator for each
 * page, plus a link to publish equipment that needs a logged-in user. Tapping a panel moves the
 * pager and swaps the indicators, and swiping reaches onPageSelected, which swaps them the same
 * way, so either path leaves only the current page's indicator visible. The publish link checks
 * the session username: when one is set it opens EquipmentRSActivity, and otherwise it shows a
 * login dialog. The dialog's positive button uses this fragment as its listener, which sends that
 * click back into onClick to open LoginActivity.
 */
package com.syletro.smarttianyu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.ugc.EquipmentRSActivity;
import com.syletro.smarttianyu.activity.ugc.LoginActivity;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.widget.CommonAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Two pages: index 0 lists rent items (type 3) and index 1 sell items (type 2). The order in
 * fragments must match the indices used in onClick and onPageSelected.
 */
public class DeviceFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private View rootView;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private View rentPanel;
    private View sellPanel;
    private ImageView rentIndicator;
    private ImageView sellIndicator;

    /**
     * A new builder is created each time showLoginDialog runs.
     */
    private CommonAlertDialog.Builder dialog;


    /**
     * initViews fills this list, and the pager adapter reads its pages from it.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.page_device, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        // Both panels and the publish text all route their clicks to onClick.
        rentPanel = rootView.findViewById(R.id.rent_panel);
        rentPanel.setOnClickListener(this);
        sellPanel = rootView.findViewById(R.id.sell_panel);
        sellPanel.setOnClickListener(this);
        rootView.findViewById(R.id.public_equipment_text).setOnClickListener(this);

        // The ids are spelled "indiactor" to match the layout.
        rentIndicator = (ImageView) rootView.findViewById(R.id.rent_indiactor);
        sellIndicator = (ImageView) rootView.findViewById(R.id.sell_indiactor);
        viewPager = (ViewPager) rootView.findViewById(R.id.device_viewpager);

        // A recreated view builds the two pages again, so the list starts empty each time.
        fragments.clear();
        EquipmentListFragment rentFragment = new EquipmentListFragment();
        Bundle rentData = new Bundle();
        rentData.putInt("type", 3);
        rentFragment.setArguments(rentData);
        fragments.add(rentFragment);

        EquipmentListFragment sellFragment = new EquipmentListFragment();
        Bundle sellData = new Bundle();
        sellData.putInt("type", 2);
        sellFragment.setArguments(sellData);
        fragments.add(sellFragment);

        // The adapter serves fragments by position and reports the list size as its count, so it
        // always matches the list built above. The pages live in this fragment's own manager, so
        // a recreated view gets their views back.
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };

        viewPager.setAdapter(pagerAdapter);
        // Page changes from swiping reach onPageSelected, which keeps the indicators in step with
        // the pager.
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // showLoginDialog registers this fragment as the dialog's positive-button listener, so
            // this case handles the login choice.
            case R.id.positiveButton:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.rent_panel:
                // The indicators are set here directly, so they are correct even when the pager is
                // already on this page.
                viewPager.setCurrentItem(0);
                sellIndicator.setVisibility(View.GONE);
                rentIndicator.setVisibility(View.VISIBLE);
                break;
            case R.id.sell_panel:
                viewPager.setCurrentItem(1);
                rentIndicator.setVisibility(View.GONE);
                sellIndicator.setVisibility(View.VISIBLE);
                break;
            case R.id.public_equipment_text:
                // A null or empty username counts as logged out.
                String username = UserSession.getInstance().getUsername();
                if (!TextUtils.isEmpty(username)) {
                    Intent intent = new Intent(getActivity(), EquipmentRSActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    showLoginDialog();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every position other than 0 is treated as the sell page, which is correct because the
        // pager has exactly two pages.
        if (position == 0) {
            sellIndicator.setVisibility(View.GONE);
            rentIndicator.setVisibility(View.VISIBLE);
        } else {
            rentIndicator.setVisibility(View.GONE);
            sellIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Builds a cancelable dialog in which the positive button leads to login and the negative
     * button has no listener.
     */
    private void showLoginDialog() {
        dialog = new CommonAlertDialog.Builder(getActivity());
        dialog.setMessage("亲，该功能需要登录账户")
                .setCancelable(true)
                .setPositiveButton("确定", this)
                .setNegativeButton("取消", null);
        // The dialog is shown through the activity's support fragment manager under the tag
        // "guesttips".
        dialog.show(getActivity().getSupportFragmentManager(), "guesttips");
    }
}
