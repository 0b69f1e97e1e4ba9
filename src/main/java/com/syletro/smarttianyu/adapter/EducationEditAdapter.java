/*
 * Shows the user's education entries in an editable list, each row carrying edit and delete
 * buttons. Deleting removes the entry from the very list the adapter was given and refreshes the
 * rows, so the caller's list changes too. Editing opens EducationAddActivity and passes the
 * entry's four fields along with its index in a Bundle. setEducations swaps the list without
 * refreshing, which leaves notifyDataSetChanged to the caller.
 */
package com.syletro.smarttianyu.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.ugc.EducationAddActivity;
import com.syletro.smarttianyu.model.Education;

import java.util.ArrayList;
import java.util.List;

public class EducationEditAdapter extends BaseAdapter {

    private List<Education> educations = new ArrayList<>();

    private Context context;

    public EducationEditAdapter(Context context, List<Education> educations) {

        this.context = context;
        this.educations = educations;
    }

    @Override
    public int getCount() {
        return educations.size();
    }

    @Override
    public Object getItem(int i) {
        return educations.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        EducationEditHolder holder;
        if (convertView == null) {

            holder = new EducationEditHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_education, null);
            holder.graduationDateView = (TextView)convertView.findViewById(R.id.graduation_date);
            holder.schoolView = (TextView)convertView.findViewById(R.id.school);
            holder.majorView = (TextView)convertView.findViewById(R.id.major);
            holder.degreeView = (TextView)convertView.findViewById(R.id.degree);
            holder.editButton = (ImageView)convertView.findViewById(R.id.btn_edu_edit);
            holder.deleteButton = (ImageView)convertView.findViewById(R.id.btn_edu_del);
            holder.lastDivider = (View)convertView.findViewById(R.id.last_view);
            convertView.setTag(holder);

        } else {

            holder = (EducationEditHolder)convertView.getTag();
        }

        Education education = educations.get(position);
        holder.graduationDateView.setText(education.getGraduationTime());
        holder.schoolView.setText(education.getGraduationSchool());
        holder.majorView.setText(education.getMajor());
        holder.degreeView.setText(education.getDegree());

        // Only the last row shows lastDivider; with three entries, position 2 shows it and
        // positions 0 and 1 hide it. Both states are set because rows are recycled.
        if (position == (educations.size() - 1)) {
            holder.lastDivider.setVisibility(View.VISIBLE);
        } else {
            holder.lastDivider.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind and capture that bind's position. After a removal,
        // notifyDataSetChanged rebinds the rows, so later taps use the shifted positions: deleting
        // position 1 of three entries leaves two, and the row that showed entry 2 is rebound as
        // position 1.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                educations.remove(position);
                notifyDataSetChanged();
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keys graduationTime, school, major, degree and index are the extras
                // EducationAddActivity is started with.
                Education item = educations.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("graduationTime", item.getGraduationTime());
                bundle.putString("school", item.getGraduationSchool());
                bundle.putString("major", item.getMajor());
                bundle.putString("degree", item.getDegree());
                bundle.putInt("index", position);
                Intent intent = new Intent(context, EducationAddActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    public void setEducations(List<Education> educations) {
        this.educations = educations;
    }

    private static class EducationEditHolder {

        public TextView graduationDateView;
        public TextView schoolView;
        public TextView majorView;
        public TextView degreeView;
        public ImageView editButton;
        public ImageView deleteButton;
        public View lastDivider;
    }
}
