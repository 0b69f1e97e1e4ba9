/*
 * Hosts the list of equipment for sale. It sets up the top bar, adds one EquipmentListFragment
 * with type 2 into content_fragment, and opens SearchActivity scoped to sales from the search
 * icon. The fragment is added only when the container is empty, so after recreation the instance
 * the manager restored is reused rather than stacked.
 */
package com.syletro.smarttianyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.fragment.EquipmentListFragment;

public class EquipmentSellActivity extends BaseActivity implements View.OnClickListener {

    private ImageView searchButton;

    @Override
    protected void onCreate(Bundle savedInsatnceState) {

        super.onCreate(savedInsatnceState);

        setContentView(R.layout.activity_equipment);
        
        initViews();
        
    }

    
    private void initViews() {

        ((TextView) findViewById(R.id.topbar_title)).setText(R.string.equipment_used_sell);
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);

        // The shared top bar's search icon is made visible and routed to onClick here.
        searchButton = (ImageView) findViewById(R.id.topbar_search);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(this);

        // After a recreation (e.g. rotation) the fragment manager has restored the list already.
        if (getSupportFragmentManager().findFragmentById(R.id.content_fragment) != null) {
            return;
        }
        EquipmentListFragment fragment = new EquipmentListFragment();
        Bundle bundle = new Bundle();
        // type 2: equipment for sale
        bundle.putInt("type", 2);
        fragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content_fragment, fragment);
        transaction.commit();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topbar_left_back:
            case R.id.topbar_left_back_panel:
                // Either the back icon or its wider surrounding panel closes the screen.
                finish();
                break;

            case R.id.topbar_search:
                Intent intent = new Intent(this, SearchActivity.class);

                Bundle bundle = new Bundle();
                // search_type 2 matches the list's type, so searches stay within sale listings;
                // the rental screen passes 3 instead.
                bundle.putInt("search_type", 2);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
