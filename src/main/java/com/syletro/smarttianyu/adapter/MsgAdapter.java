/*
 * Binds push messages to item_msg rows with a title, content and date. An unread message gets a
 * red "New!" marker appended to its HTML-rendered title. A message without a date shows the
 * current day in yyyy-MM-dd form. Rows are recycled through a ViewHolder in the tag.
 */
package com.syletro.smarttianyu.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.model.PushMsg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgAdapter extends BaseAdapter {

	private Context context;
	private List<PushMsg> msgs  = new ArrayList<PushMsg>();

	/**
	 * One formatter is reused for every row that has no date of its own.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public MsgAdapter(Context context, List<PushMsg> msgs){
		this.context = context;
		this.msgs = msgs;
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int i) {
		return msgs.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_msg, null);
			viewHolder.titleText = (TextView)convertView.findViewById(R.id.msg_title);
			viewHolder.contentText = (TextView)convertView.findViewById(R.id.msg_content);
			viewHolder.dateText = (TextView)convertView.findViewById(R.id.msg_date);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}

		PushMsg msg = msgs.get(i);
		String title = msg.getTitle();
		// Read state 0 marks a message as unread. The marker is added as HTML, so the whole title,
		// including any markup it already holds, goes through Html.fromHtml.
		if (msg.getReadState() == 0) {
			title += "<font color='#FF0000'><em>New!</em></font>";
		}

		viewHolder.titleText.setText(Html.fromHtml(title));
		viewHolder.contentText.setText(msg.getContent());
		// An empty or null date falls back to the date at bind time, so the shown day can change
		// when the row is rebound later.
		if (TextUtils.isEmpty(msg.getDate())) {
			Date today = new Date();
			viewHolder.dateText.setText(dateFormat.format(today));
		}else{
			viewHolder.dateText.setText(msg.getDate());
		}

		return convertView;
	}

	/**
	 * Reference swap only; redraw with notifyDataSetChanged.
	 */
	public void setMsgs(List<PushMsg> msgs){
		this.msgs = msgs;
	}

	private static class ViewHolder{
		public TextView titleText;
		public TextView contentText;
		public TextView dateText;
	}
}
