/*
 * Lists study sessions in the order given. Each row shows the start time formatted by DateUtil,
 * then the video id and the time studied as formatted by TimeUtil.
 */
package com.obdera.construcation.education.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.construcation.education.util.TimeUtil;
import com.obdera.lib.util.DateUtil;

import java.util.Date;
import java.util.List;

/**
 * A course's study sessions (db.CourseDao.getHistoryDetails: video id, start time in ms, seconds):
 * the start time, then the video and how long it was studied.
 */
public class HistoryContentAdapter extends BaseAdapter {

	private final Context context;
	private final List details;

	public HistoryContentAdapter(Context context, List details) {
		this.context = context;
		this.details = details;
	}

	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public Object getItem(int position) {
		return details.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// Each item must be a String[] of at least three parts: 0 the video id, 1 the start time
		// in epoch milliseconds, 2 whole seconds studied. Text that is not a number in 1 or 2
		// throws NumberFormatException. For example, {"v3", "1000", "90"} shows one second after
		// the epoch, then 视频 v3 with 90 seconds studied.
		String[] detail = (String[]) details.get(position);
		((TextView) convertView.findViewById(android.R.id.text1))
				.setText(DateUtil.format(new Date(Long.parseLong(detail[1]))));
		((TextView) convertView.findViewById(android.R.id.text2))
				.setText("视频 " + detail[0] + "  学习 " + TimeUtil.formatDuration(Integer.parseInt(detail[2])));
		return convertView;
	}
}
