/*
 * Shows one job posting read from RecruitmentListDao by the "id" extra, and lets the user share
 * it, favourite it, deliver a resume, or call or email the company. onCreate reads the extra,
 * loads the row and fills the views once. onResume reloads the row and switches between the
 * contact panel and the login panel, setting the favourite icon and the deliver button from the
 * session and the row. Favourite and deliver each post one request through ApiClient. On response
 * code 0 they update the cached row, the matching view and the DAO together, so the next onResume
 * reload agrees with what is on screen.
 */
package com.syletro.smarttianyu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.ugc.LoginActivity;
import com.syletro.smarttianyu.database.RecruitmentListDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.DeviceConstants;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.model.Recruitment;
import com.syletro.smarttianyu.widget.CommonAlertDialog;
import com.syletro.smarttianyu.widget.ToastUtil;
import com.syletro.smarttianyu.widget.WechatShare;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Detail page for one recruitment, looked up in RecruitmentListDao by the "id" extra. Whether a user
 * is logged in decides if company contact details or a login prompt is shown, and whether
 * favourite and deliver act or ask for login.
 */
public class RecruitmentDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Key for every lookup in RecruitmentListDao; it stays null when the intent carries no extras.
	 */
	private String recruitmentId;
	/**
	 * Cached row that is reloaded in onResume; the share, dial, email, favourite and deliver
	 * handlers all read it, and a successful favourite toggle changes it in place.
	 */
	private Recruitment recruitment;

	private ImageView favButton;

	private TextView titleCombinationView;
	private TextView publicDateView;
	private TextView titleView;
	private TextView salaryView;
	private TextView cityView;
	private TextView experienceView;
	private TextView degreeView;
	private TextView categoryView;
	private TextView jobDescView;

	private TextView companyNameView;
	private TextView companyAddressView;
	private TextView companyScaleView;
	private TextView companyDescView;
	private TextView companyAuthView;
	private TextView phoneView;
	private TextView emailView;
	private View companyInfoPanel;
	private View loginPanel;
	private CommonAlertDialog.Builder  loginTipDialog;
	private Button  deliverButton;
	
	/**
	 * Up to six welfare tag views, filled in order from the space-separated welfare string; views
	 * with no entry are not touched here.
	 */
	private int[] welfareViewIds = new int[]{R.id.welfare0,R.id.welfare1,R.id.welfare2,
			R.id.welfare3,R.id.welfare4,R.id.welfare5};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recruitment_detail);
		// The order matters: loadRecruitment needs recruitmentId, and initViews reads recruitment
		// straight away.
		loadArguments();
		loadRecruitment();
		initViews();
	}

	private void loadArguments() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			recruitmentId = bundle.getString("id");
		}
	}

	private void loadRecruitment() {
		recruitment = RecruitmentListDao.getInstance().findById(recruitmentId);
	}

	private void initViews() {
		((TextView) findViewById(R.id.topbar_title)).setText("工作详情");
		findViewById(R.id.topbar_left_back).setOnClickListener(this);
		findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);

		deliverButton = (Button)findViewById(R.id.btn_deliver);
		deliverButton.setOnClickListener(this);
		
		favButton = (ImageView) findViewById(R.id.fav);
		favButton.setOnClickListener(this);

		// The share entry is shown only when sharing is enabled.
		if (UserSession.getInstance().shareEnabled) {
			findViewById(R.id.share).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.share).setVisibility(View.GONE);
		}

		// The filled icon needs both a logged-in user and favourite == 1, so a guest sees the
		// empty icon even when the cached row is marked as a favourite.
		if (!TextUtils.isEmpty(UserSession.getInstance().getUsername()) && recruitment.getFavourite() == 1) {
			favButton.setImageResource(R.mipmap.icon_faved);
		} else {
			favButton.setImageResource(R.mipmap.icon_fav);
		}

		titleCombinationView = (TextView) findViewById(R.id.title_combination);
		publicDateView = (TextView) findViewById(R.id.public_date);
		titleView = (TextView) findViewById(R.id.title);
		salaryView = (TextView) findViewById(R.id.salary);
		cityView = (TextView) findViewById(R.id.city);
		experienceView = (TextView) findViewById(R.id.experience);
		degreeView = (TextView) findViewById(R.id.degree);
		categoryView = (TextView) findViewById(R.id.category);
		jobDescView = (TextView) findViewById(R.id.job_desc);
		companyNameView = (TextView) findViewById(R.id.company_name);
		companyAddressView = (TextView) findViewById(R.id.company_address);
		companyScaleView = (TextView) findViewById(R.id.company_scale);
		companyDescView = (TextView) findViewById(R.id.company_desc);
		companyAuthView = (TextView) findViewById(R.id.company_auth);
		companyInfoPanel = findViewById(R.id.company_info);
		loginPanel = findViewById(R.id.login_panel);
		phoneView = (TextView) findViewById(R.id.phone);
		emailView = (TextView) findViewById(R.id.email);

		// For example, area "A" and title "B" give "A急招B".
		titleCombinationView.setText(recruitment.getArea() + "急招" + recruitment.getTitle());
		publicDateView.setText("发布日期:" + recruitment.getDate());
		titleView.setText("职位:" + recruitment.getTitle());
		salaryView.setText(recruitment.getSalary());
		cityView.setText(recruitment.getArea());
		experienceView.setText(recruitment.getExperience());
		degreeView.setText(recruitment.getDegree());
		categoryView.setText(recruitment.getCategory());
		jobDescView.setText(recruitment.getDescription());
		companyNameView.setText(recruitment.getCompany());
		companyAddressView.setText(recruitment.getAddress());
		companyScaleView.setText(recruitment.getScale());
		companyDescView.setText(recruitment.getCompanyDesc());

		// The auth label is hidden only for passed == 0, and nothing in this class shows it again.
		if (recruitment.getPassed() == 0) {
			companyAuthView.setVisibility(View.GONE);
		}

		phoneView.setText(recruitment.getPhone());
		phoneView.setOnClickListener(this);
		emailView.setText(recruitment.getEmail());
		emailView.setOnClickListener(this);
		
		String welfare = recruitment.getWelfare();
		if(!TextUtils.isEmpty(welfare)){
			// "五险一金 包吃住" gives two entries, shown in welfare0 and welfare1. Because the split is
			// on a single space, two spaces in a row produce an empty entry that still takes a
			// view.
			String[] welfares = welfare.split(" ");
			// only as many entries as there are welfare views
			for(int i=0; i < welfares.length && i < welfareViewIds.length; i++){
				TextView welfareView = (TextView)findViewById(welfareViewIds[i]);
				welfareView.setText(welfares[i]);
				welfareView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// The reload lets favourite or delivery changes stored in the DAO by other screens show
		// here on return, along with a login finished in LoginActivity.
		recruitment = RecruitmentListDao.getInstance().findById(recruitmentId);
		
		// Guests get the login panel in place of the company contact details.
		if (TextUtils.isEmpty(UserSession.getInstance().getUsername())) {
			companyInfoPanel.setVisibility(View.GONE);
			loginPanel.setVisibility(View.VISIBLE);
		} else {
			loginPanel.setVisibility(View.GONE);
			companyInfoPanel.setVisibility(View.VISIBLE);
			
			if (recruitment.getFavourite() == 1) {
				favButton.setImageResource(R.mipmap.icon_faved);
			} else {
				favButton.setImageResource(R.mipmap.icon_fav);
			}
			
			// USER_TYPE_COMPANY accounts cannot deliver, so the click listener is removed. Nothing in this
			// class sets it again while the activity lives.
			if(UserSession.getInstance().user.getType() == DeviceConstants.USER_TYPE_COMPANY){
				deliverButton.setText("个人用户可投递简历");
				deliverButton.setBackgroundResource(R.drawable.common_btn_disable);
				deliverButton.setOnClickListener(null);
			}
			
			// This runs after the company-account check, so a delivered row shows the delivered
			// text whatever the account type is.
			if(recruitment.getDeliverStatus() == 1){
				deliverButton.setText("已投递过该职位");
				deliverButton.setBackgroundResource(R.drawable.common_btn_disable);
				deliverButton.setOnClickListener(null);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.topbar_left_back_panel:
		case R.id.topbar_left_back:
			finish();
			break;
		case R.id.fav:
			if (TextUtils.isEmpty(UserSession.getInstance().getUsername())) {
				showLoginTip();
			} else {
				toggleFavourite();
			}
			break;
		case R.id.share:
			Bundle bundle = new Bundle();
			// The share menu gets the H5 link, the title and the description shortened by
			// AppUtils.truncateTo50.
			bundle.putString("h5", recruitment.getH5Url());
			bundle.putString("title", recruitment.getTitle());
			bundle.putString("desc", AppUtils.truncateTo50(recruitment.getDescription()));
			WechatShare.showShareMenu(this, view, bundle);
			break;
		case R.id.btn_login:
		// The login tip dialog takes this activity as its confirm listener, so its positiveButton
		// and the in-page login button both open LoginActivity.
		case R.id.positiveButton:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.phone:
			Intent dialIntent = new Intent();
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			dialIntent.setAction(Intent.ACTION_DIAL);
			dialIntent.setData(Uri.parse("tel:" + recruitment.getPhone()));
			startActivity(dialIntent);
			break;
		case R.id.email:
			// ACTION_SENDTO with mailto data goes only to apps that handle email.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
			emailIntent.setData(Uri.parse("mailto:" + recruitment.getEmail()));
			startActivity(emailIntent);
			break;
		case R.id.btn_deliver:
			// Like favourite, delivering needs a logged-in user; a guest gets the login tip
			// instead.
			if (TextUtils.isEmpty(UserSession.getInstance().getUsername())) {
				showLoginTip();
			} else {
				deliverResume();
			}
			break;
		default:
			break;
		}
	}

	private void toggleFavourite() {
		Map<String, String> params = new HashMap<>();
		params.put("username", UserSession.getInstance().getUsername());
		params.put("type", "jobInfo");
		params.put("contentId", recruitment.getId());

		// The endpoint follows the current state: favourite 1 sends deleteFavorite, and any other
		// value sends addFavorite.
		String path = recruitment.getFavourite() == 1 ? "deleteFavorite" : "addFavorite";
		ApiClient.getInstance().postJson(path, params).subscribe(new ProgressObserver() {
			@Override
			public void onNext(Object responses) {
				handleFavouriteResponse((String) responses);
			}

			public void handleFavouriteResponse(String responses) {
				LogUtils.logMessage("设备页面收藏Server返回:" + responses);
				try {
					int code = ResponseParser.getMsgCode(responses);
					// Only code 0 flips the state. The cached row, the icon and the DAO change
					// together, so a later onResume reload shows the same icon.
					if (code == 0) {
						if (recruitment.getFavourite() == 1) {
							recruitment.setFavourite(0);
							favButton.setImageResource(R.mipmap.icon_fav);
							RecruitmentListDao.getInstance().setFavourite(recruitment.getId(), false);
						} else {
							recruitment.setFavourite(1);
							favButton.setImageResource(R.mipmap.icon_faved);
							RecruitmentListDao.getInstance().setFavourite(recruitment.getId(), true);
						}
					} else {
						// Any other code leaves the favourite state as it was and shows the
						// server's message.
						ToastUtil.showToast(ResponseParser.getMsg(responses));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast("数据解析异常");
				}
			}
		});
	}
	
	private void showLoginTip() {
		// A new builder is made on each call and shown with the fragment tag "guesttips".
		loginTipDialog = new CommonAlertDialog.Builder(this);
		loginTipDialog.setMessage("亲，该功能需要登录个人账户").setCancelable(true).setPositiveButton("确定", this)
				.setNegativeButton("取消", null);
		loginTipDialog.show(getSupportFragmentManager(), "guesttips");
	}

	private void deliverResume() {
		Map<String, String> params = new HashMap<>();
		params.put("username", UserSession.getInstance().getUsername());
		params.put("jobId", recruitment.getId());

		ApiClient.getInstance().postJson("addJobDeliver", params).subscribe(new ProgressObserver() {
			@Override
			public void onNext(Object responses) {
				handleDeliverResponse((String) responses);
			}

			public void handleDeliverResponse(String responses) {
				LogUtils.logMessage("设备页面收藏Server返回:" + responses);
				try {
					int code = ResponseParser.getMsgCode(responses);
					if (code == 0) {
						ToastUtil.showToast("投递成功");
						// Delivery is recorded in the DAO, and the button is disabled right here
						// in the same way onResume disables it for deliverStatus 1.
						RecruitmentListDao.getInstance().markDelivered(recruitment.getId());
						deliverButton.setText("已投递过该职位");
						deliverButton.setBackgroundResource(R.drawable.common_btn_disable);
						deliverButton.setOnClickListener(null);
					} else {
						ToastUtil.showToast(ResponseParser.getMsg(responses));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast("数据解析异常");
				}
			}
		});
	}
}
