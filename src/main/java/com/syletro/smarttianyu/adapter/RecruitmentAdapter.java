/*
 * Adapter for job postings that shows a headline, an area line, the salary and the welfare text in
 * each row. The headline and the area line are both built from the posting's area and title,
 * joined differently.
 */
package com.syletro.smarttianyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.model.Recruitment;

import java.util.ArrayList;
import java.util.List;

public class RecruitmentAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list.
     */
    private List<Recruitment> recruitments = new ArrayList<>();
    private Context context;

    public RecruitmentAdapter(Context context, List<Recruitment> recruitments){
        this.context = context;
        this.recruitments = recruitments;
    }

    @Override
    public int getCount() {
        return recruitments.size();
    }

    @Override
    public Object getItem(int position) {
        return recruitments.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recruitment, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.area = (TextView) convertView.findViewById(R.id.area);
            holder.salary = (TextView) convertView.findViewById(R.id.salary);
            holder.welfare = (TextView) convertView.findViewById(R.id.welfare);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Recruitment recruitment = recruitments.get(position);

        // For area "X" and title "Y" the headline reads "X急招Y" and the line below reads "X-Y".
        holder.title.setText(recruitment.getArea() + "急招" + recruitment.getTitle());
        holder.area.setText(recruitment.getArea() + "-" + recruitment.getTitle());
        holder.salary.setText(recruitment.getSalary());
        holder.welfare.setText(recruitment.getWelfare());

        return convertView;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setRecruitments(List<Recruitment> recruitments) {
        this.recruitments = recruitments;
    }

    private static class ViewHolder {
        public TextView title;
        public TextView area;
        public TextView salary;
        public TextView welfare;

        public ViewHolder() {

        }
    }
}
