/*
 * Lists the user's own equipment listings. onResume shows the EquipmentDao cache, then chains a
 * getDeviceSales request into a getDeviceRents request and collects both into one list. That list
 * replaces the cache and the screen only when both requests succeed. A progress panel covers the
 * chain. Tapping a row passes that listing's id to EquipmentAddActivity, and the top-bar button
 * opens it blank.
 */
package com.syletro.smarttianyu.activity.ugc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.BaseActivity;
import com.syletro.smarttianyu.adapter.EquipmentStatusAdapter;
import com.syletro.smarttianyu.database.EquipmentDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.Equipment;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 我的租售: the user's own sale and rent listings with their review state. "发布" opens
 * EquipmentAddActivity for a new listing, a row opens it to edit that listing.
 */
public class EquipmentRSActivity extends BaseActivity implements View.OnClickListener {

    private View progressPanel;
    private EquipmentStatusAdapter adapter;
    /**
     * Always the same list object the adapter holds, so a tapped position maps to the row shown.
     */
    private List<Equipment> equipments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_rs);
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.topbar_title)).setText("我的租售");
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        findViewById(R.id.topbar_edit).setOnClickListener(this);
        progressPanel = findViewById(R.id.progress_panel);

        ListView listView = (ListView) findViewById(R.id.equipment_list);
        // The empty view shows whenever the adapter has no rows, whether from the cache or the
        // server.
        listView.setEmptyView(findViewById(R.id.empty_view));
        adapter = new EquipmentStatusAdapter(this, equipments);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // EquipmentAddActivity looks the listing up in EquipmentDao by this id.
                Intent intent = new Intent(EquipmentRSActivity.this, EquipmentAddActivity.class);
                // The position indexes equipments, which showEquipments keeps in step with the
                // adapter.
                intent.putExtra("id", equipments.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // EquipmentAddActivity returns no result but saves into EquipmentDao, so the cache is
        // shown at once and then replaced by the server's list.
        showEquipments(EquipmentDao.getInstance().findAll());
        progressPanel.setVisibility(View.VISIBLE);
        // Each resume starts with a fresh empty list, so items from an earlier resume are never
        // counted twice.
        loadEquipments("getDeviceSales", new ArrayList<Equipment>());
    }

    private void showEquipments(List<Equipment> list) {
        // The field is reassigned, not filled, so the click handler reads the list the adapter now
        // shows.
        equipments = list;
        adapter.setEquipments(equipments);
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches the user's sales, then the rents; the two together replace the EquipmentDao cache.
     */
    private void loadEquipments(final String method, final List<Equipment> mine) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", UserSession.getInstance().getUsername());
        params.put("mine", "1");
        params.put("start", "1");
        params.put("offset", "50");
        ApiClient.getInstance().postJson(method, params).subscribe(new ProgressObserver<String>() {
            @Override
            public void onNext(String response) {
                try {
                    // A failed code at either step stops the chain. If sales succeed and rents
                    // fail, the sales already collected are not saved and the cached list stays on
                    // screen.
                    if (ResponseParser.getMsgCode(response) != 0) {
                        progressPanel.setVisibility(View.GONE);
                        ToastUtil.showToast(ResponseParser.getMsg(response));
                        return;
                    }
                    mine.addAll(ResponseParser.parseDevices(response));
                    if ("getDeviceSales".equals(method)) {
                        // The panel stays visible, as the second request is still running.
                        loadEquipments("getDeviceRents", mine);
                        return;
                    }
                    progressPanel.setVisibility(View.GONE);
                    // Clearing before inserting removes listings the server no longer returns.
                    EquipmentDao.getInstance().deleteAll();
                    EquipmentDao.getInstance().insertAll(mine);
                    showEquipments(mine);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressPanel.setVisibility(View.GONE);
                    ToastUtil.showToast("数据解析异常");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // On a network error the cached list stays on screen.
                progressPanel.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_left_back_panel:
            case R.id.topbar_left_back:
                finish();
                break;
            case R.id.topbar_edit:
                // No extras at all: any extras would put EquipmentAddActivity into edit mode.
                startActivity(new Intent(this, EquipmentAddActivity.class));
                break;
        }
    }
}
