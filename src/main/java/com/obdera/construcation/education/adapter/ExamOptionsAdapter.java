/*
 * Shows a list of answer options built from StudyRecord entries. Each row shows the record's title
 * and is styled by the number in its score field. Rows are recycled through a holder stored in the
 * tag, so each bind sets the background and text color again.
 */
package com.obdera.construcation.education.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.entity.StudyRecord;

import java.util.List;

/**
 * 考试先项适配器
 *
 */
public class ExamOptionsAdapter extends BaseAdapter {

    /**
     * Kept as passed in by the caller, not copied.
     */
    private List<StudyRecord> options;
    private LayoutInflater inflater;

    public ExamOptionsAdapter(Context context, List<StudyRecord> options) {
        this.options = options;
        this.inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return options.size();
    }

    /**
     * Returns the position, not the record; callers that need the record read it from the list
     * themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The option layout is inflated only when no recycled view is passed in.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.exam_opions_help_item, null);
        }
        // The holder stored as the tag caches the layout and text lookups.
        ExamOptionViewHolder holder = (ExamOptionViewHolder) convertView.getTag();

        if (holder == null) {
            holder = new ExamOptionViewHolder();
            holder.contentLayout = convertView.findViewById(R.id.contentLayout);
            holder.valueText = (TextView) convertView.findViewById(R.id.valueTextView);
            convertView.setTag(holder);
        }
        holder.valueText.setText(options.get(position).getRecordTitle());
        // A score of 0 gets the plain option background with dark text, 3 (picked) and 1 (the right
        // answer, after submitting) the highlighted background with white text, 2 (a wrong pick) red text.
        int rightOrWrong = Integer.valueOf(options.get(position).getRecordScore());
        // A value outside 0 to 3 matches no branch, so the row keeps the background and color the
        // recycled view last had.
        if (rightOrWrong == 0) {
            holder.contentLayout.setBackgroundResource(R.drawable.exam_help_option_norul);
            holder.valueText.setTextColor(0xFF3E3E3E);
        } else if (rightOrWrong == 3 || rightOrWrong == 1) {
            holder.contentLayout.setBackgroundResource(R.drawable.exam_help_option);
            holder.valueText.setTextColor(0xFFFFFFFF);
        } else if (rightOrWrong == 2) {
            holder.contentLayout.setBackgroundResource(R.drawable.exam_help_option_norul);
            holder.valueText.setTextColor(0xFFE53935);
        }
        return convertView;
    }

    /**
     * Holds the option's background layout and its text.
     */
    public class ExamOptionViewHolder {
        public View contentLayout;
        public TextView valueText;
    }
}
