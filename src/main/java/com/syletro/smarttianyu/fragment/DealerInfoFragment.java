/*
 * Shows a dealer's address, phone and description, all taken from the fragment arguments, and
 * handles two taps. Tapping the phone number opens the dialer, and tapping the map image opens
 * MapOverlayActivity with the dealer's name and coordinates. onCreateView runs readArguments
 * before initViews because the views are filled from the fields it sets.
 */
package com.syletro.smarttianyu.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.MapOverlayActivity;

public class DealerInfoFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;

    private TextView addressView;
    private TextView phoneView;
    private TextView descView;

    private String name;
    private String address;
    private String phone;
    private String desc;
    /**
     * Bundle.getDouble returns 0.0 for a missing key, so absent coordinates end up as 0.
     */
    private double longitude;
    private double latitude;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.page_dealer_info, null);
        readArguments();
        initViews();
        return rootView;
    }

    private void readArguments() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            name = bundle.getString("name");
            address = bundle.getString("address");
            phone = bundle.getString("phone");
            desc = bundle.getString("desc");
            longitude = bundle.getDouble("longitude");
            latitude = bundle.getDouble("latitude");
        }
    }

    private void initViews() {
        // The map image and the phone text share this fragment as their click listener, and
        // onClick tells them apart by view id.
        rootView.findViewById(R.id.map_img).setOnClickListener(this);
        addressView = (TextView) rootView.findViewById(R.id.address);
        phoneView = (TextView) rootView.findViewById(R.id.phone);
        descView = (TextView) rootView.findViewById(R.id.desc);

        phoneView.setOnClickListener(this);

        addressView.setText("地址:" + address);
        phoneView.setText(phone);
        descView.setText(desc);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.phone:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in; the user still has to
                // place the call.
                intent.setData(Uri.parse("tel:" + phone));
                getActivity().startActivity(intent);
                break;
            case R.id.map_img:
                // Both values must be strictly positive. For example, longitude 116.4 with
                // latitude 39.9 opens the map, but a missing coordinate (0) or any negative value
                // does nothing.
                if (longitude > 0 && latitude > 0) {
                    Intent mapIntent = new Intent(getActivity(), MapOverlayActivity.class);
                    Bundle data = new Bundle();
                    // The receiving activity reads the name under "agentName", not the "name" key
                    // this fragment read it from.
                    data.putString("agentName", name);
                    data.putDouble("longitude", longitude);
                    data.putDouble("latitude", latitude);
                    mapIntent.putExtras(data);
                    startActivity(mapIntent);
                }
                break;
        }
    }
}
