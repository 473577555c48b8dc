/*
 * Shows study history as an expandable list. Each group row is a LearnDetail with its progress
 * text, an arrow for the expansion state, and an icon that switches when EducationDao reports
 * study time not yet uploaded for the group's session id. The children are the group's
 * QuestionRecord entries, each showing two times as colored HTML and a relative last-update time
 * parsed from the record's answer field. Rows are recycled through holders stored in their tags,
 * and every bind rewrites each view it sets.
 */
package com.obdera.construcation.education.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.entity.LearnDetail;
import com.obdera.construcation.education.entity.QuestionRecord;
import com.obdera.construcation.education.util.TimeUtil;
import com.obdera.construcation.education.util.ToastUtil;
import com.obdera.lib.util.DateUtil;

import java.util.List;

/**
 * 历史学习记录适配器
 * 
 */
public class HistoryCourseExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate group rows; child rows use the inflater built from it.
     */
    private Context context;
    /**
     * Kept as passed in by the caller; group positions index it, and child positions index each
     * group's question list.
     */
    private List<LearnDetail> historyGroups;
    private LayoutInflater inflater;

    public HistoryCourseExpandableAdapter(Context context,
                                          List<LearnDetail> historyGroups) {
        this.context = context;
        this.historyGroups = historyGroups;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Returns the QuestionRecord at childPosition in the group's question list.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return historyGroups.get(groupPosition).getQuestions()
                .get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // The child layout is inflated only when no recycled view is passed in.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.history_course_child_item,
                    null);
        }

        // The holder stored as the tag caches the four view lookups for the row.
        HistoryChildViewHolder viewHolder = (HistoryChildViewHolder) convertView
                .getTag();
        if (viewHolder == null) {
            viewHolder = new HistoryChildViewHolder();
            viewHolder.totalStudyTimeText = (TextView) convertView
                    .findViewById(R.id.totalStudyTimeTextView);
            viewHolder.localStudyTimeText = (TextView) convertView
                    .findViewById(R.id.localStudyTimeTextView);
            viewHolder.loginNumText = (TextView) convertView
                    .findViewById(R.id.loginNumTextView);
            viewHolder.updateTimeText = (TextView) convertView
                    .findViewById(R.id.updateTimeTextView);
            convertView.setTag(viewHolder);

        }
        QuestionRecord childQuestion = historyGroups.get(groupPosition)
                .getQuestions().get(childPosition);

        // The record's score is shown unchanged as the total study figure.
        int totalStudyTime = childQuestion.getScore();

        // Uses integer division by 60: 150 gives "2", 45 gives "0", and any value below 60,
        // negatives included, gives "0".
        int localTime = childQuestion.getTimeSpent();
        String localStudyTime = "";
        if (localTime / 60 > 0) {
            localStudyTime += localTime / 60;
        } else {
            localStudyTime = "0";
        }

        // Each number is wrapped in a colored font tag, followed by the minutes label, and
        // rendered through Html.fromHtml.
        viewHolder.totalStudyTimeText.setText(Html
                .fromHtml("<font color=\"#F8A74E\">" + totalStudyTime
                        + "</font>分钟"));
        viewHolder.localStudyTimeText.setText(Html
                .fromHtml("<font color=\"#F8A74E\">" + localStudyTime
                        + "</font>分钟"));
        // The answer field holds the date text that DateUtil.parseDate reads.
        String lastUpdateTime = childQuestion.getAnswer();
        ToastUtil.show("lastUpdateTime-----"+lastUpdateTime);
        // A null or empty value shows the unknown label. Otherwise the parsed date is turned into
        // relative text and rendered as HTML.
        if (lastUpdateTime != null && !"".equals(lastUpdateTime)) {
            viewHolder.updateTimeText.setText(Html.fromHtml(TimeUtil
                    .formatRelativeTime(DateUtil.parseDate(lastUpdateTime))));
        } else {
            viewHolder.updateTimeText.setText("未知");
        }

        return convertView;
    }

    /**
     * Reads the size of the group's question list, which must be non-null for every group.
     */
    public int getChildrenCount(int groupPosition) {
        return historyGroups.get(groupPosition).getQuestions().size();
    }

    public Object getGroup(int groupPosition) {
        return historyGroups.get(groupPosition);
    }

    public int getGroupCount() {
        return historyGroups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        LearnDetail courseSource = historyGroups.get(groupPosition);
        // The group layout is inflated only when no recycled view is passed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.history_course_group_item, null);
        }

        HistoryGroupViewHolder viewHolder = (HistoryGroupViewHolder) convertView
                .getTag();
        if (viewHolder == null) {
            viewHolder = new HistoryGroupViewHolder();
            viewHolder.titleText = (TextView) convertView
                    .findViewById(R.id.titleTextView);
            viewHolder.arrowIcon = (ImageView) convertView
                    .findViewById(R.id.imageView);
            viewHolder.leftIcon = (ImageView) convertView
                    .findViewById(R.id.imageViewLeft);
            convertView.setTag(viewHolder);

        }
        viewHolder.titleText.setText(courseSource.getProgress());
        // An expanded group shows list_arrow_down, and a collapsed one shows arrow.
        viewHolder.arrowIcon
                .setImageResource(isExpanded ? (R.drawable.list_arrow_down)
                        : R.drawable.arrow);

        ToastUtil.show("flag == "
                + EducationDao.hasUnuploadedStudyTime(courseSource.getSessionId()));
        // EducationDao is queried on each bind. A true result gives history_btn_update_highlight,
        // and false gives history_icon.
        viewHolder.leftIcon
                .setImageResource(!EducationDao.hasUnuploadedStudyTime(courseSource.getSessionId())
                        ? (R.drawable.history_icon)
                        : (R.drawable.history_btn_update_highlight));

        return convertView;
    }

    /**
     * Tells the list that an id stays tied to the same item, although ids here are positions.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    class HistoryChildViewHolder {
        public TextView totalStudyTimeText;
        public TextView updateTimeText;
        public TextView localStudyTimeText;
        public TextView loginNumText;
    }

    class HistoryGroupViewHolder {
        public TextView titleText;
        public ImageView arrowIcon;
        public ImageView leftIcon;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected.
        return true;
    }
}
