/*
 * List adapter that shows articles with an image, a title, a favourite icon and a share button,
 * and binds that row's click handlers each time a row is drawn. The filled favourite icon appears
 * only when a username is present and the article's favourite flag is 1. Tapping favourite without
 * a username opens a dialog that leads to LoginActivity. Otherwise it posts addFavorite or
 * deleteFavorite, chosen from the current flag, and on a zero message code it updates the model
 * and ArticleDao and then redraws. The share tap packs the article into a Bundle for WechatShare's
 * menu.
 */
package com.syletro.smarttianyu.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ArticleAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this initial list with the caller's own list, so changes the caller
	 * makes show up after notifyDataSetChanged.
	 */
	private List<Article> articles = new ArrayList<>();
	/**
	 * Rebuilt each time showLoginTip runs; it only holds the most recent dialog.
	 */
	private CommonAlertDialog.Builder tipDialog;

	/**
	 * Used to inflate rows and start activities, and cast to FragmentActivity in showLoginTip, so
	 * it must be one when that dialog is shown.
	 */
	private Context context;
	
	public ArticleAdapter(Context context, List<Article> articles) {
		this.context = context;
		this.articles = articles;
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Always 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row brings back its holder through the tag, along with the previous article's
		// state. That is why each binding below sets both of its branches.
		if (convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_article, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.favView = (ImageView) convertView.findViewById(R.id.fav);
            holder.shareView = (ImageView) convertView.findViewById(R.id.share);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        // INVISIBLE hides the share icon but keeps its space, so row layout does not shift with
        // the setting.
        if (UserSession.getInstance().shareEnabled){
            holder.shareView.setVisibility(View.VISIBLE);
        } else {
            holder.shareView.setVisibility(View.INVISIBLE);
        }

        Article article = articles.get(position);
        ImageLoader.getInstance().displayImage(article.getImage(), holder.imageView);
        holder.titleView.setText(article.getTitle());

        // Both conditions must hold: a logged-out user sees the empty icon even when the article's
        // flag is 1.
        if (!TextUtils.isEmpty(UserSession.getInstance().getUsername()) && article.getFavourite() == 1){
            holder.favView.setImageResource(R.mipmap.icon_faved);
        } else {
            holder.favView.setImageResource(R.mipmap.icon_fav);
        }

        LogUtils.logMessage("绘制:"+article.getTitle());

        // The listeners are replaced on every bind so that a recycled row's handlers use its
        // current position. The article is looked up again at click time from that position.
        holder.shareView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Bundle bundle = new Bundle();

                Article article = articles.get(position);
                bundle.putString("h5", article.getH5Url());
                bundle.putString("title", article.getTitle());
                String text = AppUtils.truncateTo50(article.getContent());
                bundle.putString("desc", text);
                bundle.putString("image", article.getThumbnail());

                WechatShare.showShareMenu(context, v, bundle);
            }
        });

        // The username check happens at click time, so logging in while the list is open takes
        // effect without a redraw.
        holder.favView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if (TextUtils.isEmpty(UserSession.getInstance().getUsername())){
                    showLoginTip();
                }else{
                    toggleFavourite(position);
                }
            }
        });
		
		return convertView;
	}

    /**
     * 替换列表数据
     * @param articles 新的文章列表
     */
	public void setArticles(List<Article> articles) {
		this.articles = articles;
	}

    private void showLoginTip(){
        tipDialog = new CommonAlertDialog.Builder(context);
        tipDialog.setMessage("亲，该功能需要登录账户").setCancelable(true)
                .setPositiveButton("确定", new View.OnClickListener() {
                    public void onClick(View v) {
                        // 跳转到登录页面
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                }).setNegativeButton("取消", null);
        // Casting the context throws ClassCastException if it is not a FragmentActivity;
        // "guesttips" is the fragment tag.
        tipDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "guesttips");
    }

    /**
     * The endpoint follows the flag at tap time. For example, flag 1 sends deleteFavorite and
     * success sets it to 0; any other value sends addFavorite and success sets it to 1.
     */
    private void toggleFavourite(int position){
        final Article article = articles.get(position);
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", UserSession.getInstance().getUsername());
        params.put("type", "studyInfo");

        params.put("contentId", article.getId());
        final String api;
        if (article.getFavourite() == 1){
            api = "deleteFavorite";
        } else {
            api = "addFavorite";
        }

        // The Article object is captured here, so the update lands on that object even if the list
        // is replaced before the response arrives.
        ApiClient.getInstance().postJson(api, params)
                .subscribe(new ProgressObserver<String>() {
                    @Override
                    public void onNext(String response) {
                        handleResponse(response);
                    }

                    public void handleResponse(String response) {
                        LogUtils.logMessage("Article 收藏返回:" + response);
                        try {
                            int msgCode = ResponseParser.getMsgCode(response);
                            // A non-zero code leaves the flag and the DAO untouched and shows
                            // nothing; only a JSON parse failure shows a toast.
                            if (msgCode == 0) {
                                // The model field and the DAO row are set together to what the
                                // request did, and then the list redraws.
                                if ("deleteFavorite".equals(api)){
                                    article.setFavourite(0);
                                    ArticleDao.getInstance().setFavourite(article.getId(), false);
                                } else {
                                    article.setFavourite(1);
                                    ArticleDao.getInstance().setFavourite(article.getId(), true);
                                }

                                notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast("数据解析异常");
                        }

                    }
                });
    }

    private static class ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        private ImageView favView;
        private ImageView shareView;

        public ViewHolder() {
        }
    }
}
