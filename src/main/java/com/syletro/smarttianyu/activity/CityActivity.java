/*
 * Lists the cities of one province passed in the intent. When a city is tapped, it stores that
 * city's name in LocationManager, sets result code 900 and closes.
 */
package com.syletro.smarttianyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.adapter.CityAdapter;
import com.syletro.smarttianyu.location.LocationManager;
import com.syletro.smarttianyu.model.CityInfoModel;

public class CityActivity extends BaseActivity implements View.OnClickListener{
    private ListView cityListView;
    private CityAdapter cityAdapter;
    /**
     * Set from the serializable province extra; initViews reads its cityList, so the screen needs
     * that extra to open.
     */
    private CityInfoModel.Province province;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        readIntent();
        // readIntent must come first, because initViews uses province.
        initViews();
    }

    private void readIntent(){
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            province = (CityInfoModel.Province)bundle.getSerializable("province");
        }
    }

    private void initViews(){
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.topbar_title);
        title.setText("城市选择");
        cityListView = (ListView) findViewById(R.id.city_list);
        cityAdapter = new CityAdapter(this);
        cityListView.setAdapter(cityAdapter);
        cityAdapter.setCities(province.cityList);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the result code goes back; the chosen city reaches other code through
                // LocationManager, not as intent data.
                setResult(900);
                // position indexes cityList directly, the same list the adapter was given.
                String cityName = province.cityList.get(position).city;
                LocationManager.getInstance().setCity(cityName);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_left_back:
            case R.id.topbar_left_back_panel:
                // The back buttons close without setting a result code, unlike a city tap.
                finish();
                break;
        }
    }

}
