/*
 * Displays one stored news record and lets a signed-in user add or remove it as a favourite.
 * onCreate reads the id extra, fetches the record from NewsDao and fills the views. onResume
 * fetches the record again, so the favourite icon follows what is stored. One click switch handles
 * share, favourite, back and the login dialog's positive button. A favourite change is posted to
 * the server, and only a zero message code flips the in-memory flag, the icon and the stored flag
 * together.
 */
package com.syletro.smarttianyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.ugc.LoginActivity;
import com.syletro.smarttianyu.database.NewsDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.News;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.CommonAlertDialog;
import com.syletro.smarttianyu.widget.ToastUtil;
import com.syletro.smarttianyu.widget.WechatShare;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Shows one news item found by the "id" extra. The item is loaded from NewsDao, not from the
 * intent. Favouriting needs a username. Sharing is shown only when it is enabled.
 */
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener
{
    private TextView titleView, dateView, fromView, contentView;
    private ImageView newsImage, favouriteButton;
    /**
     * Key passed to NewsDao both in onCreate and in every onResume.
     */
    private String          newsId;
    private News            news;
    /**
     * A new builder is made on each guest tap of the favourite button.
     */
    private CommonAlertDialog.Builder loginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        // Order matters: loadNews reads newsId, and initViews reads the news object that loadNews
        // sets.
        readIntentExtras();
        loadNews();

        initViews();
    }

    private void readIntentExtras()
    {
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // With no extras, newsId stays null and is passed to getNewsById as it is.
            newsId = extras.getString("id");
        }
    }

    private void loadNews()
    {
        news = NewsDao.getInstance().getNewsById(newsId);
    }

    private void initViews()
    {
        ((TextView) findViewById(R.id.topbar_title)).setText("热点资讯");

        titleView = (TextView) findViewById(R.id.news_title);
        titleView.setText(news.getTitle());

        dateView = (TextView) findViewById(R.id.public_date);
        dateView.setText(AppUtils.toDateString(news.getPublicDate()));

        fromView = (TextView) findViewById(R.id.news_from);
        fromView.setText(news.getFrom());

        newsImage = (ImageView) findViewById(R.id.news_img);
        ImageLoader.getInstance().displayImage(news.getImage(), newsImage);

        contentView = (TextView) findViewById(R.id.news_content);
        contentView.setText(news.getContent());

        favouriteButton = (ImageView) findViewById(R.id.btn_favourite);
        // shareEnabled is read once, at creation; the share button's visibility is not updated
        // while the screen stays open.
        if(UserSession.getInstance().shareEnabled) {
            findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.btn_share).setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Replaces the object loaded in onCreate, so a favourite flag saved elsewhere while this
        // screen was paused is picked up here.
        news = NewsDao.getInstance().getNewsById(newsId);
        // The filled icon needs both a username and a stored flag of 1, so a logged-out user sees
        // the plain icon even for an item marked as a favourite.
        if (!TextUtils.isEmpty(UserSession.getInstance().getUsername()) && news.getFavourite() == 1)
        {
            favouriteButton.setImageResource(R.mipmap.icon_faved);
        }
        else
        {
            favouriteButton.setImageResource(R.mipmap.icon_fav);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_share: {
                Bundle bundle = new Bundle();
                //这条分享消息被好友点击后的跳转URL。
                bundle.putString("h5", news.getH5Url());
                //分享消息的标题。
                bundle.putString("title", news.getTitle());
                //分享消息的摘要。
                bundle.putString("desc", AppUtils.truncateTo50(news.getContent()));
                //分享消息的图片。
                bundle.putString("image", news.getThumbnail());
                WechatShare.showShareMenu(NewsDetailActivity.this, v, bundle);
            }
            break;
            case R.id.btn_favourite:
                // A guest gets the login prompt instead of a request.
                if(TextUtils.isEmpty(UserSession.getInstance().getUsername()))
                {
                    showLoginDialog();
                }
                else
                {
                    toggleFavourite();
                }
                break;
            case R.id.topbar_left_back_panel:
            case R.id.topbar_left_back:
                finish();
                break;
            // showLoginDialog registers this activity as the positive-button listener, so the
            // confirm tap arrives here and opens LoginActivity.
            case R.id.positiveButton:
                startActivity(new Intent(NewsDetailActivity.this, LoginActivity.class));
                break;
        }
    }

    private void toggleFavourite()
    {
        HashMap parameters = new HashMap();
        parameters.put("username", UserSession.getInstance().getUsername());
        parameters.put("type", "industryInfo");
        parameters.put("contentId", news.getId());
        // The action follows the current flag: 1 sends deleteFavorite, and any other value sends
        // addFavorite.
        String action = news.getFavourite()==1? "deleteFavorite":"addFavorite";

        ApiClient.getInstance().postJson(
                action,
                parameters).subscribe(new ProgressObserver()
        {
            @Override
            public void onNext(Object responseBody)
            {
                handleResponse((String) responseBody);
            }

            public void handleResponse(String response)
            {
                LogUtils.logMessage("News 收藏返回:" + response);
                try
                {
                    int msgCode = ResponseParser.getMsgCode(response);
                    // A non-zero code leaves the flag, the icon and the stored row as they were,
                    // with no message to the user.
                    if (msgCode == 0)
                    {
                        // The flag is flipped from its value at reply time, and the in-memory
                        // object, the icon and NewsDao are updated in the same step.
                        if (news.getFavourite() == 1)
                        {
                            news.setFavourite(0);
                            favouriteButton.setImageResource(R.mipmap.icon_fav);
                            NewsDao.getInstance().setFavourite(
                                    news.getId(),
                                    false);
                        }
                        else
                        {
                            news.setFavourite(1);
                            favouriteButton.setImageResource(R.mipmap.icon_faved);
                            NewsDao.getInstance().setFavourite(
                                    news.getId(),
                                    true);
                        }
                    }
                }
                catch (JSONException e)
                {
                    // On a parse failure nothing is changed, and a toast is shown.
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }
        });
    }

    private void showLoginDialog()
    {
        loginDialog = new CommonAlertDialog.Builder(this);
        loginDialog.setMessage("亲，该功能需要登录账户")//
                .setCancelable(true)//
                .setPositiveButton("确定", this)//
                .setNegativeButton("取消", null);

        loginDialog.show(getSupportFragmentManager(),
                "guesttips");
    }
}
