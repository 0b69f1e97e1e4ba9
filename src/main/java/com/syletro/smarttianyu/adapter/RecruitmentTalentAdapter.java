/*
 * Adapter for job postings in the item_recruiment_talent layout. Each row shows the same headline
 * and area line as RecruitmentAdapter, plus the salary and a resume count in place of welfare
 * text.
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

public class RecruitmentTalentAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list.
     */
    private List<Recruitment> recruitments = new ArrayList<>();
    private Context context;

    public RecruitmentTalentAdapter(Context context, List<Recruitment> recruitments){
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recruiment_talent, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.area = (TextView) convertView.findViewById(R.id.area);
            holder.salary = (TextView) convertView.findViewById(R.id.salary);
            holder.resumeTotal = (TextView) convertView.findViewById(R.id.resume_total);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Recruitment recruitment = recruitments.get(position);
        // For area "X" and title "Y" this gives "X急招Y", and the next line gives "X-Y".
        holder.title.setText(recruitment.getArea() + "急招" + recruitment.getTitle());
        holder.area.setText(recruitment.getArea() + "-" + recruitment.getTitle());
        holder.salary.setText(recruitment.getSalary());
        // The count is joined with the suffix by string concatenation, so a total of 5 shows as
        // "5份简历".
        holder.resumeTotal.setText(recruitment.getResumeTotal() + "份简历");

        return convertView;
    }

    /**
     * Only swaps the reference; notifyDataSetChanged is up to the caller.
     */
    public void setRecruitments(List<Recruitment> recruitments) {
        this.recruitments = recruitments;
    }

    private static class ViewHolder {
        public TextView title;
        public TextView area;
        public TextView salary;
        public TextView resumeTotal;

        public ViewHolder() {

        }
    }

}
