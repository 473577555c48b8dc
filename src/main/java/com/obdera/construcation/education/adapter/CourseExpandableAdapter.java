/*
 * Shows one group row per LearnDetail, with its progress text, a downloaded/total video count
 * taken from EducationDao, and a play icon that is highlighted for the session matching
 * currentPlayId. For every group, getChildrenCount returns 0 and getChild returns null. When
 * getChildView binds a row, it takes a CourseDetail from courseChildren by both positions and
 * shows its page count against its study count. Both row kinds share CourseViewHolder, stored as
 * the view's tag, and each kind fills only the fields its own layout has.
 */
package com.obdera.construcation.education.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.entity.CourseDetail;
import com.obdera.construcation.education.entity.LearnDetail;

import java.util.List;

/**
 * 课程基本信息适配器
 *
 */

public class CourseExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Used to build the inflater and to inflate group rows.
     */
    private Context context;
    /**
     * Group positions index this list.
     */
    private List<LearnDetail> courseGroups;
    /**
     * Runs in parallel with courseGroups: courseChildren.get(g) holds the CourseDetail entries for
     * group g.
     */
    private List<List<CourseDetail>> courseChildren;
    private LayoutInflater inflater;
    private String currentPlayId;
    private String areaId;
    private String projectId;
    private String uid;

    /**
     * areaId, projectId and uid go unchanged into both EducationDao counts for every group.
     * currentPlayId picks which group gets the highlighted play icon. The lists are kept, not
     * copied.
     */
    public CourseExpandableAdapter(Context context,
                                   List<LearnDetail> courseGroups,
                                   List<List<CourseDetail>> courseChildren, String currentPlayId, String areaId, String projectId, String uid) {
        this.context = context;
        this.courseGroups = courseGroups;
        this.courseChildren = courseChildren;
        this.currentPlayId = currentPlayId;
        this.areaId = areaId;
        this.projectId = projectId;
        this.uid = uid;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Returns null for every position.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // The child layout is inflated only when no recycled view is passed in.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.course_child_item, null);
        }

        // The holder stored as the tag caches the four view lookups for the row.
        CourseViewHolder viewHolder = (CourseViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new CourseViewHolder();
            viewHolder.titleText = (TextView) convertView
                    .findViewById(R.id.titleTextView);
            viewHolder.openImage = (ImageView) convertView
                    .findViewById(R.id.openImageView);
            viewHolder.downloadAllImage = (ImageView) convertView
                    .findViewById(R.id.downloadAllImageView);
            viewHolder.totalSizeText = (TextView) convertView
                    .findViewById(R.id.totalSizeTextView);
            convertView.setTag(viewHolder);
        }
        // courseChildren must hold a list at groupPosition with more than childPosition entries.
        CourseDetail courseDetail = courseChildren.get(groupPosition).get(
                childPosition);
        viewHolder.titleText.setText(courseDetail.getCourseCover());
        // Shows total pages, then a slash, then the study count; for example, 12 and 5 give
        // "12/5".
        viewHolder.totalSizeText.setText(courseDetail.getTotalPages() + "/" + courseDetail.getStudyCount());
        // The open icon is hidden on every child bind.
        viewHolder.openImage.setVisibility(View.GONE);
        // Equal counts show the download-all icon. Otherwise it is made INVISIBLE, so the row
        // keeps its space and the text does not shift.
        if (courseDetail.getTotalPages() == courseDetail.getStudyCount()) {
            viewHolder.downloadAllImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.downloadAllImage.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Reports no children for any group.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return courseGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return courseGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        LearnDetail courseSource = courseGroups.get(groupPosition);
        if (convertView == null) {
            // Builds a new LayoutInflater from the context instead of using the stored one.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.course_group_item, null);
        }

        // The holder stored as the tag caches the group view lookups.
        CourseViewHolder viewHolder = (CourseViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new CourseViewHolder();
            viewHolder.titleText = (TextView) convertView
                    .findViewById(R.id.titleTextView);
            viewHolder.groupImage = (ImageView) convertView
                    .findViewById(R.id.imageView);
            viewHolder.groupImageLeft = (ImageView) convertView
                    .findViewById(R.id.imageViewLeft);
            viewHolder.downloadedNumberText = (TextView) convertView
                    .findViewById(R.id.downloaded_number_textview);
            convertView.setTag(viewHolder);
        }
        // The title shows the group's progress value.
        viewHolder.titleText.setText(courseSource.getProgress());

        // Both counts are queried on every bind of a group row, so each redraw reads them fresh
        // from EducationDao. They are keyed on the group's status plus the area, project and user ids.
        int videoDownloadedNum = EducationDao.countDownloadedVideos(courseSource.getStatus(),
                areaId, projectId, uid);
        int videoCount = EducationDao.countCourseVideos(courseSource.getStatus(),
                areaId, projectId, uid);

        // Shows downloaded over total; 3 downloaded of 10 gives "3/10", and the view is made
        // visible on every bind.
        viewHolder.downloadedNumberText.setText(videoDownloadedNum + "/"
                + videoCount);
        viewHolder.downloadedNumberText.setVisibility(View.VISIBLE);

        // equals is called on the session id, so it must be non-null, while a null currentPlayId
        // matches no group. Both branches make the icon visible, so only the drawable changes
        // between them.
        if (courseSource.getSessionId().equals(currentPlayId)) {
            viewHolder.groupImageLeft.setVisibility(View.VISIBLE);
            viewHolder.groupImageLeft
                    .setImageResource(R.drawable.class_btn_play_highlight);
        } else {
            viewHolder.groupImageLeft.setVisibility(View.VISIBLE);
            viewHolder.groupImageLeft
                    .setImageResource(R.drawable.class_btn_play_normal);
        }

        return convertView;
    }

    /**
     * Child rows use titleText, totalSizeText, openImage and downloadAllImage. Group rows use
     * titleText, groupImage, groupImageLeft and downloadedNumberText.
     */
    class CourseViewHolder {
        public TextView titleText;
        public TextView totalSizeText;
        public ImageView openImage;
        public ImageView downloadAllImage;
        public ImageView groupImage;
        public ImageView groupImageLeft;
        public TextView downloadedNumberText;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected.
        return true;
    }

}
