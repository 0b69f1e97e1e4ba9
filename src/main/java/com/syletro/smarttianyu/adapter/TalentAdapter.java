/*
 * Adapter that lists candidate profiles: a circular avatar, the name, the age, the years of
 * experience, the degree, the city, the expected post and the expected salary. The age and the
 * years of experience both come from AppUtils.getAgeYears, applied to the birth date and the
 * work-start date. The avatar uses display options built once by this adapter, not the application
 * defaults.
 */
package com.syletro.smarttianyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.model.Talent;
import com.syletro.smarttianyu.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class TalentAdapter extends BaseAdapter {

    /**
     * Built in the constructor and passed on every avatar load in place of the application
     * defaults. It shows the not-logged-in photo while loading and for an empty URI, crops to a
     * circle, and sets no caching flags.
     */
    private DisplayImageOptions displayOptions;
    /**
     * The constructor replaces this empty list with the caller's list.
     */
    private List<Talent> talents = new ArrayList<>();
    private Context context;

    public TalentAdapter(Context context, List<Talent> talents){
        this.context = context;
        this.talents = talents;

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.photo_default_not_login)
                .showImageForEmptyUri(R.drawable.photo_default_not_login)
                .displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer())
                .build();
    }

    @Override
    public int getCount() {
        return talents.size();
    }

    @Override
    public Object getItem(int position) {
        return talents.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_talent, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.age = (TextView) convertView.findViewById(R.id.age);
            holder.experience = (TextView) convertView.findViewById(R.id.experience);
            holder.degree = (TextView) convertView.findViewById(R.id.degree);
            holder.city = (TextView) convertView.findViewById(R.id.city);
            holder.expectedPost = (TextView) convertView.findViewById(R.id.expected_post);
            holder.expectedSalary = (TextView) convertView.findViewById(R.id.expected_salary);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Talent talent = talents.get(position);
        ImageLoader.getInstance().displayImage(talent.getAvatar(), holder.avatar, displayOptions);
        holder.name.setText(talent.getName());
        // The same helper gives both figures: a result of 28 for the birth date shows "28岁", and 5
        // for the work-start date shows "5年经验".
        holder.age.setText(AppUtils.getAgeYears(talent.getBirth()) + "岁");
        holder.experience.setText(AppUtils.getAgeYears(talent.getDateOfWork()) + "年经验");
        holder.degree.setText(talent.getDegree());
        holder.city.setText(talent.getLiveCity());
        holder.expectedPost.setText(talent.getExpectedPost());
        holder.expectedSalary.setText(talent.getExpectedSalary());

        return convertView;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged.
     */
    public void setTalents(List<Talent> talents) {
        this.talents = talents;
    }

    /**
     * Caches the eight child views found in the row's first inflation, so later binds skip the
     * findViewById calls.
     */
    private static class ViewHolder {
        public ImageView avatar;
        public TextView name;
        public TextView age;
        public TextView experience;
        public TextView degree;
        public TextView city;
        public TextView expectedPost;
        public TextView expectedSalary;

        public ViewHolder() {

        }
    }
}
