/*
 * Lists Experience entries for editing, each row showing company, position, work period and
 * description, with edit and delete icons. Delete removes the entry from the shared list in memory
 * and redraws at once, with no network call. Edit passes the entry's fields and its index to
 * ExperienceAddActivity. Because the list is held by reference, removals here are visible to
 * whatever owns the list.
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
import com.syletro.smarttianyu.activity.ugc.ExperienceAddActivity;
import com.syletro.smarttianyu.model.Experience;

import java.util.ArrayList;
import java.util.List;

public class ExperienceEditAdapter extends BaseAdapter {
    private Context context;
    private List<Experience> experiences = new ArrayList<Experience>();

    public ExperienceEditAdapter(Context context, List<Experience> experiences){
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
        return 0;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_experience, null);
            viewHolder.compname = (TextView)convertView.findViewById(R.id.compname);
            viewHolder.position  =(TextView)convertView.findViewById(R.id.position);
            viewHolder.workTime = (TextView)convertView.findViewById(R.id.workinouttime);
            viewHolder.desc = (TextView)convertView.findViewById(R.id.desc);
            viewHolder.editButton = (ImageView)convertView.findViewById(R.id.btn_experience_edit);
            viewHolder.deleteButton = (ImageView)convertView.findViewById(R.id.btn_experience_del);
            viewHolder.lastView = convertView.findViewById(R.id.last_view);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Experience experience = experiences.get(i);
        viewHolder.compname.setText(experience.getCompname());
        viewHolder.position.setText(experience.getPosition());
        viewHolder.workTime.setText(experience.getInTime() + "~" + experience.getOutTime());
        viewHolder.desc.setText(experience.getDesc());

        // Only the last row shows last_view, and the else branch hides it again on recycled rows.
        // With 4 entries, only index 3 shows it.
        if (i == (experiences.size() - 1)){
            viewHolder.lastView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.lastView.setVisibility(View.GONE);
        }

        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the entry at the bound index, then notifyDataSetChanged rebinds the
                // visible rows so their listeners pick up the shifted indices. Removing index 1 of
                // 3 moves the old index 2 to index 1.
                experiences.remove(i);
                notifyDataSetChanged();
            }
        });
        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is read again at click time, using the index captured at bind.
                Experience experience = experiences.get(i);

                Bundle bundle = new Bundle();
                bundle.putString("compname", experience.getCompname());
                bundle.putString("position", experience.getPosition());
                bundle.putString("intime",experience.getInTime());
                bundle.putString("outtime",experience.getOutTime());
                bundle.putString("desc",experience.getDesc());
                // Unlike the String fields, the index is passed as an int, and it points at the
                // right entry only while the list keeps its order.
                bundle.putInt("index",i);

                Intent intent = new Intent(context, ExperienceAddActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Reference swap only; no redraw happens here.
     */
    public void setExperiences(List<Experience> experiences){
        this.experiences = experiences;
    }

    /**
     * Holds one row's views, including both icons and the last-row marker.
     */
    private static class ViewHolder{
        public TextView compname;
        public TextView position;
        public TextView workTime;
        public TextView desc;
        public ImageView editButton;
        public ImageView deleteButton;
        public View lastView;
    }
}
