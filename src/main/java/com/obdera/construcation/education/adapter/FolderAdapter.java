/*
 * Shows folders from a list of maps, each row a TextView holding the "title" string with the "img"
 * drawable resource on its left. A NameHolder stored as the row's tag saves the view lookup when a
 * row is recycled.
 */
package com.obdera.construcation.education.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.construcation.education.R;

import java.util.List;
import java.util.Map;

/**
 * 文件夹列表适配器
 *
 */
public class FolderAdapter extends BaseAdapter {

	/**
	 * Kept by reference, so edits the caller makes to this list show after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> folders;

	private Context context;

	public FolderAdapter(Context context, List<Map<String, Object>> folders) {
		this.context = context;
		this.folders = folders;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NameHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so layout params on path_item's root are not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.path_item, null);

			holder = new NameHolder();

			holder.title = (TextView) convertView
					.findViewById(R.id.folderItemTextView);

			convertView.setTag(holder);
		} else {
			holder = (NameHolder) convertView.getTag();
		}

		Map<String, Object> folder = folders.get(position);
		holder.title.setText((String) folder.get("title"));
		// Every map needs an Integer under "img": a missing key throws on unboxing, while 0 shows
		// no icon.
		holder.title.setCompoundDrawablesWithIntrinsicBounds(
				(Integer) folder.get("img"), 0, 0, 0);

		return convertView;
	}

	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public Object getItem(int position) {
		return folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
