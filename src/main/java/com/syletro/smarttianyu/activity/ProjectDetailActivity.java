/*
 * Shows one bidding project from the local DAO, selected by the "id" extra, and lets the user
 * favourite, share, dial the contact phone or go back. onCreate reads the id, loads the record and
 * only then binds views, because bindViews reads the project fields to fill its labels. onResume
 * reloads the record and sets the favourite icon. A favourite toggle posts addFavorite or
 * deleteFavorite depending on the current flag. When the server returns msgcode 0, the flag is
 * flipped in memory, on the icon and in the DAO, so the next onResume reload agrees. Guests get a
 * login dialog instead, and its positive button comes back through onClick.
 */
package com.syletro.smarttianyu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.ugc.LoginActivity;
import com.syletro.smarttianyu.database.ProjectBiddingDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.ProjectBidding;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.CommonAlertDialog;
import com.syletro.smarttianyu.widget.ToastUtil;
import com.syletro.smarttianyu.widget.WechatShare;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;

public class ProjectDetailActivity extends BaseActivity implements View.OnClickListener {
    private String projectId;
    private ImageView favouriteButton;
    /**
     * Replaced by the DAO record in loadProject and again on every onResume; this initial empty
     * instance is only what exists before that.
     */
    private ProjectBidding project = new ProjectBidding();
    private TextView contactView, validateDateView, endDateView, startDateView, corporationView, areaView, titleView, descView, phoneView;
    /**
     * Built anew on each showLoginTip call.
     */
    private CommonAlertDialog.Builder guestTipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_detail);
        readIdFromIntent();
        // Must run before bindViews, which dereferences the project to fill every text view.
        loadProject();
        bindViews();
    }

    private void readIdFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Stays null when the activity starts without extras, and is then passed to the DAO as
            // is.
            projectId = bundle.getString("id");
        }
    }

    private void loadProject() {
        project = ProjectBiddingDao.getInstance().getProjectBidding(projectId);
    }

    private void bindViews() {
        ((TextView) findViewById(R.id.topbar_title)).setText("工程信息");
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        favouriteButton = (ImageView) findViewById(R.id.btn_favourite);
        favouriteButton.setOnClickListener(this);
        // INVISIBLE rather than GONE, so the button keeps its space in the top bar when there is
        // sharing is not enabled.
        if (UserSession.getInstance().shareEnabled) {
            findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_share).setVisibility(View.INVISIBLE);
        }


        titleView = (TextView) findViewById(R.id.title);
        areaView = (TextView) findViewById(R.id.area);
        startDateView = (TextView) findViewById(R.id.start_date);
        validateDateView = (TextView) findViewById(R.id.validate_date);
        corporationView = (TextView) findViewById(R.id.corporation);
        endDateView = (TextView) findViewById(R.id.end_date);
        descView = (TextView) findViewById(R.id.desc);
        contactView = (TextView) findViewById(R.id.contact_name);
        phoneView = (TextView) findViewById(R.id.phone);
        phoneView.setOnClickListener(this);

        // The labels are filled once here; later reloads in onResume refresh only the favourite
        // icon, not these texts.
        titleView.setText(project.getTitle());
        startDateView.setText("发布日期:" + project.getStartDate());
        // Derived from both dates rather than stored; see formatValidityPeriod for how the day
        // count is computed.
        validateDateView.setText(formatValidityPeriod(project.getStartDate(), project.getEndDate()));
        areaView.setText("施工城市:" + project.getArea());
        corporationView.setText("发布单位:" + project.getCorporation());
        endDateView.setText("截止日期:" + project.getEndDate());
        contactView.setText("联系人姓名:" + project.getContract());
        phoneView.setText(project.getPhone());
        descView.setText(project.getDescription());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up any favourite flag written to the DAO while this screen was in
        // the background.
        project = ProjectBiddingDao.getInstance().getProjectBidding(projectId);
        // Logged-out users always see the empty icon, even when the stored flag is 1.
        if (!TextUtils.isEmpty(UserSession.getInstance().getUsername()) && project.getFavourite() == 1) {
            favouriteButton.setImageResource(R.mipmap.icon_faved);
        } else {
            favouriteButton.setImageResource(R.mipmap.icon_fav);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_favourite:
                if (TextUtils.isEmpty(UserSession.getInstance().getUsername())) {
                    showLoginTip();
                } else {
                    toggleFavourite();
                }
                break;
            case R.id.btn_share:
                Bundle bundle = new Bundle();
                bundle.putString("h5", project.getH5Url());
                bundle.putString("title", project.getTitle());
                // Only a shortened description goes into the share payload, next to the H5 link
                // and title.
                bundle.putString("desc", AppUtils.truncateTo50(project.getDescription()));
                WechatShare.showShareMenu(this, v, bundle);
                break;
            case R.id.phone:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                intent.setData(Uri.parse("tel:" + project.getPhone()));
                startActivity(intent);
                break;

            case R.id.topbar_left_back_panel:
            case R.id.topbar_left_back:
                finish();
                break;
            // Reached from the login dialog, which gets this activity as its positive-button
            // listener in showLoginTip.
            case R.id.positiveButton:
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
                break;
            default:
                break;
        }

    }

    /**
     * Sends the current user, content type "tender" and the project id. The endpoint depends on
     * the flag: 1 means the project is already a favourite, so deleteFavorite is called; any other
     * value calls addFavorite.
     */
    private void toggleFavourite() {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", UserSession.getInstance().getUsername());
        params.put("type", "tender");
        params.put("contentId", project.getId());
        String serviceUrl = "addFavorite";
        if (project.getFavourite() == 1) {
            serviceUrl = "deleteFavorite";
        }
        ApiClient.getInstance().postJson(serviceUrl, params).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                // The cast assumes ProgressObserver delivers the response body as a String.
                handleFavouriteResponse((String) o);
            }

            public void handleFavouriteResponse(String response) {
                LogUtils.logMessage("Article 收藏返回:" + response);
                try {
                    int msgcode = ResponseParser.getMsgCode(response);
                    // Any nonzero msgcode leaves the flag, the icon and the DAO unchanged, with no
                    // message to the user.
                    if (msgcode == 0) {
                        // The flag is read again when the response arrives, and the same value
                        // also chose the endpoint, so the flip mirrors the request that was sent.
                        if (project.getFavourite() == 1) {
                            project.setFavourite(0);
                            favouriteButton.setImageResource(R.mipmap.icon_fav);
                            // Persisting the flag keeps the onResume reload from reverting the
                            // icon.
                            ProjectBiddingDao.getInstance().setFavourite(project.getId(), false);
                        } else {
                            project.setFavourite(1);
                            favouriteButton.setImageResource(R.mipmap.icon_faved);
                            ProjectBiddingDao.getInstance().setFavourite(project.getId(), true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }

            }
        });
    }

    private void showLoginTip() {
        guestTipDialog = new CommonAlertDialog.Builder(this);
        guestTipDialog.setMessage("亲，该功能需要登录账户")
                .setCancelable(true)
                .setPositiveButton("确定", this).setNegativeButton("取消", null);
        guestTipDialog.show(getSupportFragmentManager(), "guesttips");
    }

    // Validity in days, counting both the start and the end date
    private String formatValidityPeriod(String start, String end) {
        String validitPeriod = "有效期不详";
        // A missing start or end date keeps the default "unknown validity" text.
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            validitPeriod = "有效期不详";
        } else if (start.equals(end)) {
            validitPeriod = "有效期:1天";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date dateStart = sdf.parse(start);
                Date dateEnd = sdf.parse(end);
                long diff = dateEnd.getTime() - dateStart.getTime();
                // Dates three days apart give 259,200,000 ms, which is 259,200 s, then 259,200 /
                // 86400 = 3, plus 1 = 4 days. The integer division truncates any partial day, and
                // an end before the start gives zero or a negative count.
                int days = (int) (diff / 1000 / 86400) + 1;
                validitPeriod = "有效期:" + days + "天";
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return validitPeriod;
    }
}
