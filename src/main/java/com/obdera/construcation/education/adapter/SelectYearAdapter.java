/*
 * Lists StringPair entries as rows of one text each, showing each pair's second value. getItem
 * returns the whole pair, so a click handler can read either value from it.
 */
package com.obdera.construcation.education.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.entity.StringPair;

import java.util.List;

/**
 * 选择课程年份适配器
 * 
 */

public class SelectYearAdapter extends BaseAdapter {

	private List<StringPair> years;


	private Context context;

	/**
	 * Keeps the caller's list and context; the context inflates each new row.
	 */
	public SelectYearAdapter(List<StringPair> years,
			Context context) {
		this.years = years;

		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		YearViewHolder holder;
		// The holder is built and saved only when a row is inflated; recycled rows read it back
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.select_year_item, null);

			holder = new YearViewHolder();

			holder.yearText = (TextView) convertView
					.findViewById(R.id.titleTextView);

			convertView.setTag(holder);
		} else {
			holder = (YearViewHolder) convertView.getTag();
		}

		holder.yearText.setText(years.get(position).getSecond());

		return convertView;
	}

	@Override
	public int getCount() {
		return years.size();
	}

	@Override
	public Object getItem(int position) {
		return years.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Static, so it holds no reference to the adapter.
	 */
	static class YearViewHolder {
		TextView yearText;
	}
}
