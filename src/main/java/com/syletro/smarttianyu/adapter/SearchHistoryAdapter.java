/*
 * Adapter for search history that puts a header row with a clear button at position 0, followed by
 * one row per entry shifted down by one. An empty or null list yields no rows at all, header
 * included. The clear button empties both the in-memory list and SearchHistoryDao's stored
 * history, then redraws.
 */
package com.syletro.smarttianyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.database.SearchHistoryDao;
import com.syletro.smarttianyu.model.SearchHistory;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {

    private List<SearchHistory> histories = new ArrayList<SearchHistory>();
    private Context context;

    public SearchHistoryAdapter(Context context, List<SearchHistory> histories){
        this.context = context;
        this.histories = histories;
    }

    @Override
    public int getCount() {
        // With three entries the count is 4: the header sits at position 0 and entries 0 to 2 sit
        // at positions 1 to 3.
        if (histories == null || histories.size() == 0){
            return 0;
        }
        return histories.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Offset for the header row, which holds no entry.
        return position == 0 ? null : histories.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, null);
            holder.title = (TextView) convertView.findViewById(R.id.history_title);
            holder.clearButton = (TextView) convertView.findViewById(R.id.btn_clear);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The header and the entries share one layout, so the clear button's visibility is set in
        // both branches for recycled rows.
        if (position == 0){
            holder.title.setText("历史搜索");
            holder.clearButton.setVisibility(View.VISIBLE);
            holder.clearButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    // This clears the list the constructor received, which the caller also holds.
                    // Afterwards getCount returns 0, so the header disappears too.
                    histories.clear();
                    SearchHistoryDao.getInstance().clearAll();
                    notifyDataSetChanged();
                }
            });
        } else {
            // The minus one undoes the header offset, matching getItem.
            SearchHistory history = histories.get(position - 1);
            holder.title.setText(history.getContent());

            holder.clearButton.setVisibility(View.GONE);
        }



        return convertView;
    }

    private static class ViewHolder {
        public TextView title;
        public TextView clearButton;

        public ViewHolder() {

        }
    }
}
