/*
 * Shows one article loaded from the local ArticleDao cache by the id in the intent, and lets a
 * logged-in user add or remove it as a favourite through the server. onCreate reads the id, loads
 * the article and keeps its starting favourite value, then binds the views; onResume reloads the
 * article and sets the favourite icon. A successful toggle changes the field, the icon and the
 * cache together. Leaving by either back path calls sendResult, which reports the id and new value
 * to the caller when it differs from the starting value.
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
import com.syletro.smarttianyu.database.ArticleDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.Article;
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

public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener{
    private String articleId;
    /**
     * Replaced by the cached copy in loadArticle and again on every onResume.
     */
    private Article article = new Article();
    private CommonAlertDialog.Builder tipDialog;
    private TextView titleView,fromView,dateView,contentView;
    private ImageView imageView,favButton;
    /**
     * Favourite value at creation; sendResult compares it with the current one to decide whether
     * the caller must be told.
     */
    private int originalFavourite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        readIntent();
        // readIntent must come before loadArticle, which looks up articleId, and loadArticle
        // before bindViews, which reads the article's fields.
        loadArticle();
        bindViews();
    }

    private void readIntent(){
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            articleId = bundle.getString("id");
        }
    }

    private void loadArticle(){
        article = ArticleDao.getInstance().getById(articleId);
        originalFavourite = article.getFavourite();
    }

    private void bindViews(){
        TextView topbarTitle = (TextView) findViewById(R.id.topbar_title);
        topbarTitle.setText(R.string.study);
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        favButton = (ImageView) findViewById(R.id.btn_favourite);
        favButton.setOnClickListener(this);
        // Share is shown only when sharing is enabled; INVISIBLE keeps its layout space.
        if(UserSession.getInstance().shareEnabled){
            findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
        } else{
            findViewById(R.id.btn_share).setVisibility(View.INVISIBLE);
        }

        titleView = (TextView) findViewById(R.id.article_title);
        fromView = (TextView) findViewById(R.id.article_from);
        dateView =(TextView) findViewById(R.id.public_date);
        imageView = (ImageView) findViewById(R.id.article_img);
        contentView = (TextView) findViewById(R.id.article_content);

        titleView.setText(article.getTitle());
        fromView.setText(article.getFrom());
        dateView.setText(AppUtils.toDateString(article.getPublicDate()));
        ImageLoader.getInstance().displayImage(article.getImage(), imageView);
        contentView.setText(article.getContent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading from the cache picks up favourite changes stored while this screen was hidden.
        // The filled icon needs both a non-empty username and a value of 1, so a logged-out user
        // sees the empty icon.
        article = ArticleDao.getInstance().getById(articleId);
        if (!TextUtils.isEmpty(UserSession.getInstance().getUsername()) && article.getFavourite() == 1) {
            favButton.setImageResource(R.mipmap.icon_faved);
        } else {
            favButton.setImageResource(R.mipmap.icon_fav);
        }
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = null;
        switch (v.getId()) {
            case R.id.topbar_left_back:
            case R.id.topbar_left_back_panel:
                sendResult();
                finish();
                break;
            case R.id.btn_share:
                bundle = new Bundle();
                // The share menu receives the article's web page, title, shortened content and
                // thumbnail.
                bundle.putString("h5", article.getH5Url());
                bundle.putString("title", article.getTitle());
                bundle.putString("desc", AppUtils.truncateTo50(article.getContent()));
                bundle.putString("image", article.getThumbnail());
                WechatShare.showShareMenu(this, v, bundle);
                break;
            case R.id.btn_favourite:
                // Without a username the login prompt is shown and no request is sent.
                if (TextUtils.isEmpty(UserSession.getInstance().getUsername())) {
                    showLoginTip();
                } else {
                    toggleFavourite();
                }
                break;
            // showLoginTip passes this activity as the dialog's positive-button listener; a click
            // on a view with the positiveButton id opens the login screen.
            case R.id.positiveButton:
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }
    }

    private void toggleFavourite(){
        HashMap<String,String> params = new HashMap<>();
        params.put("username", UserSession.getInstance().getUsername());
        params.put("type", "studyInfo");
        params.put("contentId", article.getId());
        // The endpoint follows the current value: 1 calls deleteFavorite, any other value calls
        // addFavorite.
        String url = article.getFavourite() == 1 ? "deleteFavorite" : "addFavorite";
        ApiClient.getInstance().postJson(url, params)
                .subscribe(new ProgressObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String response) {
                        LogUtils.logMessage("Article 收藏返回:" + response);
                        try {
                            if (ResponseParser.getMsgCode(response) == 0) {
                                // Only a zero code flips the value, and the field, icon and cache
                                // change together so onResume's reload shows the same state; any
                                // other code changes nothing and shows no message.
                                if(article.getFavourite() == 1){
                                    article.setFavourite(0);
                                    favButton.setImageResource(R.mipmap.icon_fav);
                                    ArticleDao.getInstance().setFavourite(article.getId(), false);
                                } else{
                                    article.setFavourite(1);
                                    favButton.setImageResource(R.mipmap.icon_faved);
                                    ArticleDao.getInstance().setFavourite(article.getId(), true);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast("数据解析异常");
                        }
                    }
                });
    }

    private void showLoginTip(){
        tipDialog = new CommonAlertDialog.Builder(this);
        tipDialog.setMessage("亲，该功能需要登录账户").setCancelable(true)
                .setPositiveButton("确定", this)
                .setNegativeButton("取消", null);
        tipDialog.show(getSupportFragmentManager(), "guesttips");
    }

    @Override
    public void onBackPressed() {
        // Covers the system back key, since the top-bar buttons call sendResult themselves; it
        // must run before super, which finishes the activity.
        sendResult();
        super.onBackPressed();
    }

    private void sendResult(){
        // Toggling twice brings the value back to the start, so no result is set and the caller
        // receives null data.
        if(originalFavourite!=article.getFavourite()){
            LogUtils.logMessage("通知fav状态改变事件");
            Intent intent = new Intent();
            intent.putExtra("id", articleId);
            intent.putExtra("fav", article.getFavourite());
            // The id and new value go back under RESULT_CANCELED, and ArticleActivity reads them
            // without checking the result code.
            setResult(RESULT_CANCELED, intent);
        }
    }
}
