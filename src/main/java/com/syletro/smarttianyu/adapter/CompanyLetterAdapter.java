/*
 * Shows a list of companies with alphabetical headers. Each row view is inflated once and reused
 * through a holder stored as its tag. A row shows its sort letter as a header only when it is the
 * first row in the list whose sort letter starts with that uppercased character; every other row
 * shows a divider instead. setCompanies swaps the list reference without notifying the list view.
 */
package com.syletro.smarttianyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.model.Company;

import java.util.ArrayList;
import java.util.List;

public class CompanyLetterAdapter extends BaseAdapter {

	private Context context;
	private List<Company> companies = new ArrayList<Company>();
	
	public CompanyLetterAdapter(Context context, List<Company> companies) {
		super();
		this.context = context;
		this.companies = companies;
	}

	@Override
	public int getCount() {
		return companies.size();
	}

	@Override
	public Object getItem(int position) {
		return companies == null ? null : companies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CompanyViewHolder holder = null;
		if (convertView == null) {
			holder = new CompanyViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_product_company, null);
			holder.letterText = (TextView)convertView.findViewById(R.id.company_letter);
			holder.nameText = (TextView)convertView.findViewById(R.id.company_name);
			holder.dividerImage = (ImageView)convertView.findViewById(R.id.company_divider);
			convertView.setTag(holder);
		} else {
			holder = (CompanyViewHolder)convertView.getTag();
		}
		
		Company company = companies.get(position);
		// getLetterCode and getPositionForLetter together decide the header. With sort letters
		// "a", "A", "b", both of the first two map to 'A', so the first-match index is 0. Row 0
		// shows the header "a", row 1 shows a divider, and row 2 shows "b". The scan starts from
		// index 0 on every bind, so each row costs time proportional to the list length.
		int section = getLetterCode(position);
		int firstOfLetter = getPositionForLetter(section);
		if (position == firstOfLetter) {
			holder.letterText.setVisibility(View.VISIBLE);
			holder.dividerImage.setVisibility(View.GONE);
			holder.letterText.setText(company.getSortLetter());
		} else {
			holder.letterText.setVisibility(View.GONE);
			holder.dividerImage.setVisibility(View.VISIBLE);
		}
		holder.nameText.setText(company.getName());
		return convertView;
	}

	/**
	 * Returns the uppercased first character of the row's sort letter as an int, so the sort
	 * letter must be non-empty.
	 */
	private int getLetterCode(int position) {
		Company company = companies.get(position);
		String letter = company.getSortLetter();
		return letter.toUpperCase().charAt(0);
	}
	
	/**
	 * Scans from the top and returns the first index whose uppercased first character equals the
	 * given code, or -1 when none does.
	 */
	private int getPositionForLetter(int section) {
	     for (int i = 0; i < getCount(); i++) {
		     String sortStr = companies.get(i).getSortLetter();
		     char firstChar = sortStr.toUpperCase().charAt(0);
		     if (firstChar == section) {
		    	 return i;
		     }
	     }
	     return -1;
	}
	
	public void setCompanies(List<Company> companies) {
		this.companies = companies;
	}
	
	/**
	 * Keeps the row's child views so a recycled row skips the findViewById lookups.
	 */
	private static class CompanyViewHolder {
		public TextView letterText;
		public TextView nameText;
		public ImageView dividerImage;
	}
	
}
