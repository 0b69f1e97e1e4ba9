/*
 * Shows one agent's location on a Baidu map as a marker drawn from a layout, and opens driving
 * directions there when the marker is tapped. The name and coordinates come from the launch
 * extras. They are read before initViews because addAgentMarker uses them at once. The map view's
 * resume, pause and destroy steps follow the activity's own lifecycle.
 */
package com.syletro.smarttianyu.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.location.LocationManager;
import com.syletro.smarttianyu.widget.ToastUtil;

public class MapOverlayActivity extends BaseActivity implements View.OnClickListener{

    private MapView mapView;
    private BaiduMap baiduMap;
    private Marker marker;
    private BitmapDescriptor markerIcon;
    /**
     * Filled by readIntentExtras. Without extras the coordinates stay 0.0 and the name null, so
     * the marker sits at 0,0 with no title.
     */
    private double longitude ;
    private double latitude  ;
    private String agentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapoverlay);
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            agentName = extras.getString("agentName");
            longitude = extras.getDouble("longitude");
            latitude = extras.getDouble("latitude");
        }
    }

    private void initViews() {
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        ((TextView)findViewById(R.id.topbar_title)).setText("地图");
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        addAgentMarker();
    }

    private void addAgentMarker() {
        // LatLng takes latitude first. The same point is used for the marker and for the zoom-13
        // camera move below.
        LatLng point = new LatLng(latitude,longitude);
        markerIcon = createMarkerBitmap();
        MarkerOptions option = new MarkerOptions().position(point).icon(markerIcon).zIndex(9).title(agentName);
        // The returned overlay is kept so the click listener can tell this marker apart from any
        // other.
        marker = (Marker) baiduMap.addOverlay(option);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 13);
        baiduMap.animateMapStatus(u);
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker==MapOverlayActivity.this.marker) {//点击的是维修商标记时打开导航
                    navigateToAgent();
                }
                // Returning true consumes every marker tap, including taps on any other marker,
                // which do nothing.
                return true;
            }
        });
    }

    /**
     * Renders the map_popup layout, with the agent name filled in, to a bitmap. UNSPECIFIED specs
     * let the view take its natural size, layout places it at that size, and the drawing cache
     * captures it as an image for the marker.
     */
    private BitmapDescriptor createMarkerBitmap(){
        View v  = View.inflate(this, R.layout.map_popup, null);
        TextView view = (TextView) v.findViewById(R.id.agent_name);
        view.setText(agentName);
        //让v知道自己多大,多高
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        v.measure(widthSpec, heightSpec);
        int width = v.getMeasuredWidth();
        int height = v.getMeasuredHeight();
        //设置view的显示范围
        v.layout(0, 0, width, height);
        //利用view创建一个bitmap
        v.buildDrawingCache();
        Bitmap bitmap = v.getDrawingCache();
        // 关闭view的绘图缓存
        v.setDrawingCacheEnabled(false);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public void navigateToAgent(){
        // The route starts from the last position held by LocationManager. Any exception from
        // opening the external map app's driving route is shown as a toast instead of ending the
        // screen.
        LatLng p1 = new LatLng(LocationManager.getInstance().latitude, LocationManager.getInstance().longitude);
        LatLng p2 = new LatLng(latitude,longitude);
        RouteParaOption paraOption = new RouteParaOption().startPoint(p1).endPoint(p2).startName("我的位置").endName(agentName);
        try {
            BaiduMapRoutePlan.openBaiduMapDrivingRoute(paraOption, MapOverlayActivity.this);

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this,"您尚未安装百度地图或者百度地图版本过低");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map's native resources and the marker image are released with the screen.
        mapView.onDestroy();
        markerIcon.recycle();
    }

    @Override
    public void onClick(View v) {
        // Both the back icon and its surrounding panel close the screen.
        switch (v.getId()){
            case R.id.topbar_left_back:
            case R.id.topbar_left_back_panel:
                finish();
                break;

            default:
                break;
        }
    }
}
