/*
 * Drives the product catalogue list: row 0 is a top panel of shortcut buttons and a grid of
 * brands, and each later row is a company, grouped under letter headers. getCount, getItem and
 * getView all shift by one, so row p shows companies.get(p - 1). The shortcut buttons open
 * RecommendActivity on page 0, 1 or 2. The favourites button opens FavouriteActivity only when
 * UserSession holds a username and otherwise shows a login prompt. Tapping a brand opens
 * CompanyActivity with that brand's id. setData swaps both lists without refreshing, so the caller
 * must call notifyDataSetChanged afterwards.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.CompanyActivity;
import com.syletro.smarttianyu.activity.RecommendActivity;
import com.syletro.smarttianyu.activity.ugc.FavouriteActivity;
import com.syletro.smarttianyu.activity.ugc.LoginActivity;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.Company;
import com.syletro.smarttianyu.widget.CommonAlertDialog;
import com.syletro.smarttianyu.widget.FillingGridView;

import java.util.ArrayList;
import java.util.List;

public class ProductCatalogAdapter extends BaseAdapter {

    private Context context;
    private List<Company> companies = new ArrayList<>();
    private List<Company> brands = new ArrayList<>();
    private CommonAlertDialog.Builder loginDialog;

    /**
     * Two layouts: the top panel uses type 0 and each company row type 1, which keeps ListView
     * from recycling a company row into the panel position or the reverse.
     */
    private final int viewTypeCount = 2;
    private final int topViewType = 0;
    private final int companyViewType = 1;

    /**
     * Holds the type of the row last bound by getView; each call overwrites it.
     */
    private int viewType;

    public ProductCatalogAdapter(Context context, List<Company> companies, List<Company> brands) {
        this.context = context;
        this.companies = companies;
        this.brands = brands;
    }

    /**
     * A null companies list gives a count of 0, so even the top panel disappears; an empty list
     * gives 1 and shows only the panel.
     */
    @Override
    public int getCount() {
        // one extra row for the top panel
        return this.companies == null ? 0 : this.companies.size() + 1;
    }

    @Override
    public Object getItem(int position) {

        // A row p greater than 0 maps to companies.get(p - 1); the top panel holds no company.
        return this.companies == null ? null : position > 0 ? this.companies.get(position - 1) :
                null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {

        return position == 0 ? topViewType : companyViewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        viewType = getItemViewType(position);
        if (viewType == topViewType) {
            final TopHolder topHolder;
            if (convertView == null) {

                topHolder = new TopHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_product_top, null);
                topHolder.hotButton = (Button) convertView.findViewById(R.id.icon_hot_products);
                topHolder.newButton = (Button) convertView.findViewById(R.id.icon_new_products);
                topHolder.rankingButton = (Button) convertView.findViewById(R.id.icon_dealer_ranking);
                topHolder.favouriteButton = (Button) convertView.findViewById(R.id.icon_favourite);

                topHolder.brandsPanel = (LinearLayout) convertView.findViewById(R.id.select_brands_panel);

                topHolder.companyGrid = (FillingGridView)convertView.findViewById(R.id.company_grid);
                convertView.setTag(topHolder);
            } else {

                topHolder = (TopHolder)convertView.getTag();
            }

            // When brands is null the panel is hidden, and none of the listeners below are set on
            // this bind.
            if (brands == null) {
                topHolder.brandsPanel.setVisibility(View.GONE);
            } else {

                topHolder.brandsPanel.setVisibility(View.VISIBLE);
                // A new CompanyAdapter is built on each bind of the top row, so the grid follows
                // the current brands list.
                CompanyAdapter adapter = new CompanyAdapter(context, brands);
                topHolder.companyGrid.setAdapter(adapter);
                topHolder.companyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(context, CompanyActivity.class);
                        Bundle bundle = new Bundle();
                        // position here is the grid cell that was tapped; it indexes brands
                        // directly because the grid's adapter was built from the same list.
                        bundle.putString("id", brands.get(position).getId());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });

                topHolder.hotButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, RecommendActivity.class);
                        Bundle bundle = new Bundle();
                        // The hot, new and ranking buttons differ only in the page value they
                        // pass: 0, 1 and 2.
                        bundle.putInt("page", 0);
                        intent.putExtras(bundle);
                        context.startActivity(intent);

                    }
                });

                topHolder.newButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, RecommendActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("page", 1);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });

                topHolder.rankingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, RecommendActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("page", 2);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });

                topHolder.favouriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A non-empty username counts as logged in; a null or empty one shows the
                        // login prompt instead.
                        if (!TextUtils.isEmpty(UserSession.getInstance().getUsername())) {

                            Intent intent = new Intent(context, FavouriteActivity.class);
                            context.startActivity(intent);
                        } else {
                            showLoginTips();
                        }
                    }
                });
            }

        } else {

            final CompanyHolder holder;
            // Company rows are offset by the top panel, so list position 5 binds companies.get(4).
            int newPos = position - 1;
            if (convertView == null) {

                holder = new CompanyHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_product_company, null);
                holder.letterView = (TextView)convertView.findViewById(R.id.company_letter);
                holder.nameView = (TextView)convertView.findViewById(R.id.company_name);
                holder.dividerView = (ImageView)convertView.findViewById(R.id.company_divider);
                convertView.setTag(holder);

            } else {
                holder = (CompanyHolder)convertView.getTag();
            }

            Company company = companies.get(newPos);

            // getLetterAt gives the first character of the company's sort letter as an int, and
            // getPositionForLetter then searches for that value.
            int section = getLetterAt(newPos);

            // Example: sort letters A, A, B give newPos 0 the header A, newPos 1 only the divider,
            // and newPos 2 the header B. When no match is found, firstOfLetter is -1 and the row
            // shows only the divider.
            int firstOfLetter = getPositionForLetter(section);

            // show the letter header only on the first company of each letter group
            if (newPos == firstOfLetter) {
                holder.letterView.setVisibility(View.VISIBLE);
                holder.dividerView.setVisibility(View.GONE);
                holder.letterView.setText(company.getSortLetter());
            } else {

                holder.letterView.setVisibility(View.GONE);
                holder.dividerView.setVisibility(View.VISIBLE);
            }

            holder.nameView.setText(company.getName());
        }

        return convertView;
    }

    /**
     * Returns the first character of the sort letter at a company index without changing its case;
     * the sort letter must be non-empty.
     */
    private int getLetterAt(int position) {

        String sortLetter = companies.get(position).getSortLetter();

        return sortLetter.charAt(0);
    }

    /**
     * Scans the companies from the start and returns the index of the first one whose upper-cased
     * first sort character equals letter, or -1 if none does; the bound getCount() - 1 equals
     * companies.size(). Because the scan is linear, each company row bind costs time proportional
     * to the list length.
     */
    public int getPositionForLetter(int letter) {
        for (int i = 0, count = getCount() - 1; i < count; i++) {
            char first_letter = companies.get(i).getSortLetter().toUpperCase().charAt(0);
            if (first_letter == letter) {
                return i;
            }
        }
        return -1;
    }

    public void setData(List<Company> companies, List<Company> brands) {

        this.companies = companies;
        this.brands = brands;
    }

    /**
     * Builds and shows a dialog asking the user to log in; its confirm button opens LoginActivity
     * and its cancel button is given no listener. context must be a FragmentActivity, since the
     * dialog is shown through its support fragment manager under the tag guesttips.
     */
    private void showLoginTips() {

        loginDialog = new CommonAlertDialog.Builder(context);
        loginDialog.setMessage("亲，该功能需要登录账户")
                .setCancelable(true)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null);
        loginDialog.show(((FragmentActivity)context).getSupportFragmentManager(), "guesttips");

    }

    private static class TopHolder {
        public Button hotButton;
        public Button newButton;
        public Button rankingButton;
        public Button favouriteButton;

        public LinearLayout brandsPanel;
        public FillingGridView companyGrid;
    }

    /**
     * Views of a company row: the letter header, the name, and the divider shown in place of the
     * header.
     */
    private static class CompanyHolder {

        public TextView letterView;
        public TextView nameView;
        public ImageView dividerView;
    }
}
