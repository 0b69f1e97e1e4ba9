/*
 * Shows stored push messages in a swipeable list; the user can open one in a web view or swipe it
 * away to delete it. onResume reloads the list from PushMsgDao and registers this activity as a
 * push listener, and onPause unregisters it. As a result, onMessage only adds new messages, at the
 * top, between those two calls. A deletion is applied to the list and view first, then to the
 * database by message id.
 */
package com.syletro.smarttianyu.activity.ugc;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.SmartTYApplication;
import com.syletro.smarttianyu.adapter.MsgAdapter;
import com.syletro.smarttianyu.activity.BaseActivity;
import com.syletro.smarttianyu.activity.CommonWebViewActivity;
import com.syletro.smarttianyu.database.PushMsgDao;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.model.PushMsg;
import com.syletro.smarttianyu.push.PushMessageListener;
import com.syletro.smarttianyu.widget.ToastUtil;
import com.syletro.smarttianyu.widget.swipemenulistview.SwipeMenuCreator;
import com.syletro.smarttianyu.widget.swipemenulistview.SwipeMenu;
import com.syletro.smarttianyu.widget.swipemenulistview.SwipeMenuItem;
import com.syletro.smarttianyu.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class MsgCenterActivity extends BaseActivity implements View.OnClickListener, PushMessageListener {

    private SwipeMenuListView msgListView;
    private MsgAdapter msgAdapter;
    /**
     * Replaced by a fresh list from PushMsgDao on every onResume; item clicks, swipe deletes and
     * onMessage all index into whichever list this field holds at that moment.
     */
    private List<PushMsg> msgList = new ArrayList<PushMsg>();
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_center);
        initViews();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        ((TextView) findViewById(R.id.topbar_title)).setText("我的消息");
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);

        emptyView = (TextView) findViewById(R.id.push_empty_info);
        emptyView.setText("暂无消息");
        msgListView = (SwipeMenuListView) findViewById(R.id.msg_list);
        // The empty view takes the list's place whenever the adapter has no rows, showing "暂无消息".
        msgListView.setEmptyView(emptyView);
        initSwipeMenu();

        msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight to an index in msgList, since no header rows are added;
                // the row's id, title and url go to CommonWebViewActivity as the "id", "title" and
                // "link" extras.
                PushMsg msg = msgList.get(position);
                Intent intent = new Intent(MsgCenterActivity.this, CommonWebViewActivity.class);
                Bundle data = new Bundle();
                data.putString("id", msg.getId());
                data.putString("title", msg.getTitle());
                data.putString("link", msg.getUrl());
                intent.putExtras(data);
                startActivity(intent);
            }
        });
    }

    /**
     * 加载消息
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate picks up messages stored or deleted while another
        // screen was in front; the adapter is built once and afterwards only given the new list.
        msgList = PushMsgDao.getInstance().getPushMsgs();
        if (msgAdapter == null) {
            msgAdapter = new MsgAdapter(this, msgList);
            msgListView.setAdapter(msgAdapter);
        } else {
            msgAdapter.setMsgs(msgList);
            msgAdapter.notifyDataSetChanged();
        }
        // Registering in onResume and removing in onPause keeps the application from delivering
        // messages to this screen while it is not in front.
        SmartTYApplication.getInstance().addPushListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SmartTYApplication.getInstance().removePushListener(this);
    }

    /**
     * 按钮的单击事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_left_back_panel:
            case R.id.topbar_left_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 设置删除按钮
     */
    private void initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(MsgCenterActivity.this);
                // Each row gets this single 70dp delete button, so the button has index 0 in the
                // menu click handler.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(AppUtils.dpToPx(70));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        msgListView.setMenuCreator(creator);
        msgListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only button the creator adds; the row is removed from msgList and
                // the view refreshed before PushMsgDao deletes the stored message by its id.
                switch (index) {
                    case 0:
                        // 删除Item
                        PushMsg msg = msgList.get(position);
                        // 集合中移除指定的对象
                        msgList.remove(position);
                        msgAdapter.notifyDataSetChanged();
                        ToastUtil.showToast("删除成功");
                        PushMsgDao.getInstance().deletePushMsg(msg.getId());
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 显示消息
     */
    @Override
    public void onMessage(PushMsg msg) {
        // New messages go to index 0 so the newest shows first; the adapter check guards against a
        // call arriving before onResume has built the adapter.
        if (msgAdapter != null) {
            msgList.add(0, msg);
            msgAdapter.setMsgs(msgList);
            msgAdapter.notifyDataSetChanged();
        }
    }
}
