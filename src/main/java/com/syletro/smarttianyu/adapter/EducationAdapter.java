/*
 * Displays a read-only list of education entries, binding the graduation time, school, major and
 * degree of each Education into a row. Views are looked up once per inflated row and kept in a
 * holder stored as the row's tag, so scrolling reuses them without further lookups. The list
 * passed to the constructor is used directly, so changes to it appear after notifyDataSetChanged.
 */
package com.syletro.smarttianyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.model.Education;

import java.util.ArrayList;
import java.util.List;

public class EducationAdapter extends BaseAdapter {

    private List<Education> educations = new ArrayList<>();

    private Context context;

    public EducationAdapter(Context context, List<Education> educations) {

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

    /**
     * Ids are not used: every row reports 0, and hasStableIds stays at BaseAdapter's default of
     * false.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EducationHolder holder;
        if (convertView == null) {

            holder = new EducationHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_talent_education, null);
            holder.graduationDateView = (TextView)convertView.findViewById(R.id.graduation_date);
            holder.schoolView = (TextView)convertView.findViewById(R.id.school);
            holder.majorView = (TextView)convertView.findViewById(R.id.major);
            holder.degreeView = (TextView)convertView.findViewById(R.id.degree);
            convertView.setTag(holder);

        } else {

            holder = (EducationHolder)convertView.getTag();
        }

        // All four fields are set on every bind, so a recycled row never keeps text from the entry
        // it showed before.
        Education education = educations.get(position);
        holder.graduationDateView.setText(education.getGraduationTime());
        holder.schoolView.setText(education.getGraduationSchool());
        holder.majorView.setText(education.getMajor());
        holder.degreeView.setText(education.getDegree());

        return convertView;
    }

    private static class EducationHolder {

        public TextView graduationDateView;
        public TextView schoolView;
        public TextView majorView;
        public TextView degreeView;
    }
}
