/*
 * A read-only list adapter that shows each Experience as a row with company name, position, work
 * period and description. Rows are recycled through a ViewHolder kept in the row's tag. Unlike the
 * edit variant, it has no buttons and no setter, so it always shows the list given to the
 * constructor.
 */
package com.syletro.smarttianyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.model.Experience;

import java.util.ArrayList;
import java.util.List;

public class ExperienceAdapter extends BaseAdapter {
    private Context context;
    /**
     * Replaced by the constructor's list and never swapped afterwards.
     */
    private List<Experience> experiences = new ArrayList<Experience>();

    public ExperienceAdapter(Context context, List<Experience> experiences){
        this.context = context;
        this.experiences = experiences;
    }

    @Override
    public int getCount() {
        return experiences.size();
    }

    @Override
    public Object getItem(int i) {
        return experiences.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Each row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_talent_experience, null);
            viewHolder.compname = (TextView) convertView.findViewById(R.id.compname);
            viewHolder.position = (TextView) convertView.findViewById(R.id.position);
            viewHolder.workTime = (TextView) convertView.findViewById(R.id.workinouttime);
            viewHolder.desc = (TextView) convertView.findViewById(R.id.desc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Experience experience = experiences.get(i);
        viewHolder.compname.setText(experience.getCompname());
        viewHolder.position.setText(experience.getPosition());
        // The period joins the two times with a tilde, so in-time "X" and out-time "Y" give "X~Y".
        // A null time is shown as the text null.
        viewHolder.workTime.setText(experience.getInTime() + "~" + experience.getOutTime());
        viewHolder.desc.setText(experience.getDesc());

        return convertView;
    }

    /**
     * Caches one row's four text views.
     */
    private static class ViewHolder{
        public TextView compname;
        public TextView position;
        public TextView workTime;
        public TextView desc;
    }
}
