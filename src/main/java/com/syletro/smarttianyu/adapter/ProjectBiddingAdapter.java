/*
 * Lists project biddings with a title, the start date after a publish-date label, and a validity
 * length in days. formatValidity derives that length from the start and end date strings. Rows are
 * reused through a holder kept as the view tag, and setBiddings replaces the list reference
 * without notifying.
 */
package com.syletro.smarttianyu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.model.ProjectBidding;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProjectBiddingAdapter extends BaseAdapter {

	private Context context;
	private List<ProjectBidding> biddings = new ArrayList<ProjectBidding>();
	
	public ProjectBiddingAdapter(Context context, List<ProjectBidding> biddings) {
		super();
		this.context = context;
		this.biddings = biddings;
	}

	@Override
	public int getCount() {
		return biddings.size();
	}

	@Override
	public Object getItem(int position) {
		return biddings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProjectBiddingViewHolder holder = null;
		if (convertView == null) {
			holder = new ProjectBiddingViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_project_bidding, null);
			holder.titleText = (TextView)convertView.findViewById(R.id.title);
			holder.startDateText = (TextView)convertView.findViewById(R.id.start_date);
			holder.validateDateText = (TextView)convertView.findViewById(R.id.validate_date);
			convertView.setTag(holder);
		} else {
			holder = (ProjectBiddingViewHolder)convertView.getTag();
		}
		
		ProjectBidding bidding = biddings.get(position);
		holder.titleText.setText(bidding.getTitle());
		// Shows the start date string as it is, without parsing it.
		holder.startDateText.setText("发布日期:"+bidding.getStartDate());
		holder.validateDateText.setText(formatValidity(bidding.getStartDate(), bidding.getEndDate()));
		return convertView;
	}

	public void setBiddings(List<ProjectBidding> biddings) {
		this.biddings = biddings;
	}
	
	/**
	 * Returns the unknown-validity text when either date is empty or fails to parse. Identical
	 * strings give 1 day without any parsing. Otherwise both dates are parsed as yyyy-MM-dd, and
	 * the millisecond difference is truncated to whole days and counted inclusively. For example,
	 * dates three days apart differ by 259200000 ms, which gives 3 days and the text "有效期:4天".
	 */
	private String formatValidity(String startDate, String endDate) {
		if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)) {
			return "有效期不详";
		} else {
			if (startDate.equals(endDate)) {
				return "有效期:1天";
			} else {
				// A new formatter is made on each call, because SimpleDateFormat is not
				// thread-safe and should not be shared.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date d1 = dateFormat.parse(startDate);
					Date d2 = dateFormat.parse(endDate);
					long diff = d2.getTime() - d1.getTime();
					// The integer division drops any remainder, so a partial day does not count.
					int days = (int)(diff/1000/3600/24);
					// The +1 counts both the start day and the end day.
					return "有效期:"+(days+1)+"天";
				} catch (ParseException e) {
					e.printStackTrace();
					return "有效期不详";
				}
			}
		}
	}
	
	/**
	 * Holds the title, start date and validity views of one row.
	 */
	private static class ProjectBiddingViewHolder {
		public TextView titleText;
		public TextView startDateText;
		public TextView validateDateText;
	}
}
