/*
 * Shows one used-equipment listing, read from the local SaleRentEquipmentDao by the "id" and
 * "type" extras, with an image banner, price, details and seller contact. onCreate loads the
 * record before binding views, since initViews reads its fields. Each time the screen resumes,
 * onResume decides whether the contact details or a login prompt show, and which favourite icon
 * applies. A tap on the favourite icon either asks the user to log in or posts an add or delete
 * request; on success the in-memory flag, the icon and the DAO copy change together. Banner taps
 * hand the image list to GalleryActivity.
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
import com.syletro.smarttianyu.database.SaleRentEquipmentDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.Equipment;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.CenterImageHolder;
import com.syletro.smarttianyu.widget.CommonAlertDialog;
import com.syletro.smarttianyu.widget.ToastUtil;
import com.syletro.smarttianyu.widget.WechatShare;
import com.syletro.smarttianyu.widget.easybanner.ConvenientBanner;
import com.syletro.smarttianyu.widget.easybanner.holder.HolderCreator;
import com.syletro.smarttianyu.widget.easybanner.listener.BannerClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class EquipmentDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts as an empty Equipment so the views can still be bound when the intent carries no
     * extras; loadEquipment replaces it from the DAO otherwise.
     */
    private Equipment equipment = new Equipment();
    private String equipmentId;
    /**
     * Listing type from the intent; it picks the DAO lookup, the price suffix and the favourite
     * category sent to the server.
     */
    private int equipmentType;
    private ConvenientBanner banner;
    private ImageView favView;
    private CommonAlertDialog.Builder dialogBuilder;
    private TextView priceView;
    private TextView publicDateView;
    private TextView descView;
    private TextView contactView;
    private TextView phoneView;
    private TextView titleView;
    private TextView brandView;
    private TextView modelView;
    private TextView productView;
    private TextView cityView;
    private View loginPanel;
    /**
     * Holds the non-empty image URLs in img, img2, img3 order. Both the banner and the gallery
     * intent use this list, so banner positions match gallery indices.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInsatnceState) {
        super.onCreate(savedInsatnceState);
        setContentView(R.layout.activity_equipment_detail);
        // Must run before initViews, which reads equipment to fill the banner and text views.
        loadEquipment();
        initViews();
    }

    private void loadEquipment() {

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            equipmentId = bundle.getString("id");
            equipmentType = bundle.getInt("type");
            // type 3 is a rental, anything else is a sale
            if (equipmentType == 3) {
                equipment = SaleRentEquipmentDao.getInstance().getRentEquipment(equipmentId);
            } else {
                equipment = SaleRentEquipmentDao.getInstance().getSellEquipment(equipmentId);
            }

        }
    }

    private void initViews() {
        ((TextView) findViewById(R.id.topbar_title)).setText("详情");
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);

        findViewById(R.id.btn_login).setOnClickListener(this);

        banner = (ConvenientBanner) findViewById(R.id.easyBanner);

        favView = (ImageView) findViewById(R.id.fav);
        favView.setOnClickListener(this);

        if (UserSession.getInstance().shareEnabled) {
            findViewById(R.id.share).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.share).setVisibility(View.GONE);
        }

        priceView = (TextView) findViewById(R.id.price);
        publicDateView = (TextView) findViewById(R.id.public_date);
        descView = (TextView) findViewById(R.id.desc);
        contactView = (TextView) findViewById(R.id.contact);
        phoneView = (TextView) findViewById(R.id.phone);
        phoneView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        brandView = (TextView) findViewById(R.id.brand);
        modelView = (TextView) findViewById(R.id.model);
        productView = (TextView) findViewById(R.id.product);
        cityView = (TextView) findViewById(R.id.city);

        loginPanel = findViewById(R.id.login_panel);

        // Empty image fields are skipped, so the list holds zero to three URLs. For example, with
        // only img and img3 set the banner has two pages, and img3 sits at index 1.
        if (!TextUtils.isEmpty(equipment.getImg())) {
            imageUrls.add(equipment.getImg());
        }

        if (!TextUtils.isEmpty(equipment.getImg2())) {
            imageUrls.add(equipment.getImg2());
        }

        if (!TextUtils.isEmpty(equipment.getImg3())) {
            imageUrls.add(equipment.getImg3());
        }

        banner.setPages(new HolderCreator() {
            @Override
            public Object createHolder() {
                return new CenterImageHolder();
            }
        }, imageUrls);

        // Indicator dots and auto-turning every 5000 ms apply only with two or more images, so a
        // single image stays still.
        if (imageUrls.size() > 1) {
            banner.setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused});
            banner.startTurning(5000L);
        }

        banner.setOnBannerClickListener(new BannerClickListener() {
            @Override
            public void onBannerClick(int position) {
                // The "images" and "curItem" keys are the ones GalleryActivity reads, and position
                // opens the gallery on the tapped picture.
                Intent intent = new Intent(EquipmentDetailActivity.this, GalleryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("images", imageUrls);
                bundle.putInt("curItem", position);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Rentals show a per-day price, so 200 becomes "200元/天"; other types show the plain total
        // "200元".
        if (equipmentType == 3) {
            priceView.setText(equipment.getPrice() + "元/天");
        } else {
            priceView.setText(equipment.getPrice() + "元");
        }

        publicDateView.setText("发布时间:" + equipment.getPublicDate());
        descView.setText(equipment.getDesc());
        contactView.setText(equipment.getContact());
        phoneView.setText(equipment.getPhone());
        titleView.setText(equipment.getTitle());
        brandView.setText(equipment.getBrand());
        modelView.setText(equipment.getModel());
        productView.setText(equipment.getProduct());
        cityView.setText(equipment.getCity());

    }

    @Override
    protected void onResume() {
        super.onResume();

        // This check sits in onResume rather than onCreate, so after returning from LoginActivity
        // the contact name and phone appear without recreating the screen.
        if (!TextUtils.isEmpty(UserSession.getInstance().getUsername())) {
            loginPanel.setVisibility(View.GONE);
            contactView.setVisibility(View.VISIBLE);
            phoneView.setVisibility(View.VISIBLE);
        } else {
            contactView.setVisibility(View.GONE);
            phoneView.setVisibility(View.GONE);
            loginPanel.setVisibility(View.VISIBLE);
        }

        // The filled icon needs both a logged-in user and a favourite flag of 1. A guest always
        // sees the empty icon, even when the cached record is marked.
        if (!TextUtils.isEmpty(UserSession.getInstance().getUsername()) && equipment.getFavourite() == 1) {
            favView.setImageResource(R.mipmap.icon_faved);
        } else {
            favView.setImageResource(R.mipmap.icon_fav);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topbar_left_back:
            case R.id.topbar_left_back_panel:
                finish();
                break;

            case R.id.fav:
                // Guests get the login dialog, and only a logged-in user triggers the network
                // request.
                if (TextUtils.isEmpty(UserSession.getInstance().getUsername())) {
                    showLoginDialog();
                } else {
                    toggleFavourite();
                }
                break;

            case R.id.share:
                Bundle shareBundle = new Bundle();
                shareBundle.putString("h5", equipment.getH5Url());
                shareBundle.putString("title", equipment.getTitle());
                // The description is shortened by AppUtils.truncateTo50 before it goes to the
                // WeChat share menu, along with the H5 link, title and first image.
                shareBundle.putString("desc", AppUtils.truncateTo50(equipment.getDesc()));
                shareBundle.putString("image", equipment.getImg());
                WechatShare.showShareMenu(this, view, shareBundle);
                break;

            // positiveButton is the confirm button of the dialog built in showLoginDialog, which
            // registers this activity as its listener. Both that button and the inline login
            // button open LoginActivity.
            case R.id.positiveButton:
            case R.id.btn_login:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;

            case R.id.phone:
                Intent intent2 = new Intent();
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                intent2.setAction(Intent.ACTION_DIAL);
                intent2.setData(Uri.parse("tel:" + equipment.getPhone()));
                startActivity(intent2);
                break;

            default:
                break;
        }
    }

    /**
     * Sends an add or a delete for the current listing depending on its favourite flag, then
     * mirrors a successful result locally. The request carries the session username, a category
     * string and the record id.
     */
    private void toggleFavourite() {

        HashMap<String, String> params = new HashMap<>();
        params.put("username", UserSession.getInstance().getUsername());

        // Here the category is deviceSale only for type 2; every other type posts deviceRent.
        if (equipmentType == 2) {
            params.put("type", "deviceSale");
        } else {
            params.put("type", "deviceRent");
        }

        params.put("contentId", equipment.getId());

        String url = "addFavorite";

        // The endpoint follows the current state: a flag of 1 posts deleteFavorite, and anything
        // else posts addFavorite.
        if (equipment.getFavourite() == 1) {
            url = "deleteFavorite";
        }

        ApiClient.getInstance().postJson(url, params).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object result) {
                String response = (String) result;
                LogUtils.logMessage("设备页面收藏Server返回:" + response);
                try {
                    // A message code of 0 counts as success, and the flag is read again here. For
                    // example, a flag of 1 becomes 0, the icon empties and the DAO row is
                    // unmarked. Any other code leaves the state unchanged and shows the server
                    // message in a toast.
                    if (ResponseParser.getMsgCode(response) == 0) {
                        if (equipment.getFavourite() == 1) {
                            equipment.setFavourite(0);
                            favView.setImageResource(R.mipmap.icon_fav);

                            // The DAO copy is updated too, so other screens that read the same
                            // record see the new state.
                            if (equipmentType == 2) {
                                SaleRentEquipmentDao.getInstance().setSellFavourite(equipment.getId(), false);
                            } else {
                                SaleRentEquipmentDao.getInstance().setRentFavourite(equipment.getId(), false);
                            }

                        } else {
                            equipment.setFavourite(1);
                            favView.setImageResource(R.mipmap.icon_faved);

                            if (equipmentType == 2) {
                                SaleRentEquipmentDao.getInstance().setSellFavourite(equipment.getId(), true);
                            } else {
                                SaleRentEquipmentDao.getInstance().setRentFavourite(equipment.getId(), true);
                            }
                        }
                    } else {
                        ToastUtil.showToast(ResponseParser.getMsg(response));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }

            @Override
            public void onError(Throwable t) {
                // The ProgressObserver handling runs first, then a generic request-failed toast
                // appears; the flag is not touched.
                super.onError(t);
                ToastUtil.showToast("请求异常");
            }
        });

    }

    private void showLoginDialog() {
        // A new builder is made on each call. Its positive button routes to onClick, and the
        // cancel button has no listener.
        dialogBuilder = new CommonAlertDialog.Builder(this);
        dialogBuilder.setMessage("亲，该功能需要登录账户").setCancelable(true).setPositiveButton("确定", this).setNegativeButton("取消", null);
        dialogBuilder.show(getSupportFragmentManager(), "guesttips");
    }
}
