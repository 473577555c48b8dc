/*
 * Lists courses as groups and their lectures as children, and each lecture row shows its name, a
 * download button and a media-type icon. For each child bind, the lecture is found in progressList
 * by download id and wrapped in a DownloadIndex. If downloadingList contains that index, the row
 * gets the in-progress look with a percentage; otherwise the lecture's own download state picks
 * the button look. When checkState is "1", a checkbox replaces the type icon afterwards,
 * reflecting whether checkedDownloads contains the same index. The lists are held by reference, so
 * changes the caller makes to them show at the next bind.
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
import com.obdera.construcation.education.entity.CourseDetail;
import com.obdera.construcation.education.entity.Lecture;
import com.obdera.construcation.education.util.ToastUtil;
import com.obdera.frame.cwarepackage.download.DownloadQueue;
import com.obdera.frame.cwarepackage.download.entity.DownloadIndex;
import com.obdera.frame.cwarepackage.download.settings.DownloadSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载适配器
 * 
 */

public class DownloadExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate group rows.
     */
    private Context context;
    /**
     * The empty list is replaced by the constructor argument.
     */
    private List<CourseDetail> courses = new ArrayList<CourseDetail>();
    /**
     * Downloads selected while check mode is on; may be null, which leaves every checkbox
     * unselected.
     */
    private ArrayList<DownloadIndex> checkedDownloads;
    /**
     * The value "1" turns check mode on; any other value, including null, leaves it off.
     */
    private String checkState;
    private LayoutInflater inflater;
    /**
     * Positions in this list become the DownloadIndex values used for matching.
     */
    private List<Lecture> progressList = new ArrayList<Lecture>();
    /**
     * In-progress downloads; must be non-null, since contains is called on it for every child
     * bind.
     */
    private List<DownloadIndex> downloadingList;

    public DownloadExpandableAdapter(Context context, List<CourseDetail> courses,
                                     String checkState, ArrayList<DownloadIndex> checkedDownloads, List<DownloadIndex> downloadingList,
                                     List<Lecture> progressList) {

        this.inflater = LayoutInflater.from(context);
        this.checkState = checkState;
        this.checkedDownloads = checkedDownloads;
        this.downloadingList = downloadingList;
        this.courses = courses;
        this.context = context;
        this.progressList = progressList;
    }

    /**
     * Returns the Lecture at childPosition in the course's lecture list.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return courses.get(groupPosition).getLectures().get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Reads the size of the course's lecture list, which must be non-null for every group.
     */
    public int getChildrenCount(int groupPosition) {
        return courses.get(groupPosition).getLectures().size();
    }

    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        DownloadViewHolder holder = null;
        Lecture lecture = courses.get(groupPosition).getLectures()
                .get(childPosition);
        // A holder is built and saved as the tag only when a row is inflated; recycled rows take
        // it back from the tag.
        if (convertView == null) {
            holder = new DownloadViewHolder();
            convertView = inflater.inflate(R.layout.download_cware_item, null);
            holder.videoNameText = (TextView) convertView
                    .findViewById(R.id.tv_video_name);
            holder.typeImage = (ImageView) convertView
                    .findViewById(R.id.image_type);
            holder.downloadButton = (TextView) convertView
                    .findViewById(R.id.image_download);
            holder.playImage = (ImageView) convertView
                    .findViewById(R.id.isPlay);
            convertView.setTag(holder);
        } else {
            holder = (DownloadViewHolder) convertView.getTag();
        }
        holder.videoNameText.setText(lecture.getVideoName());

        DownloadQueue.getInstance();
        // This is the lecture's position in progressList, matched by download id. A lecture with
        // no match gets -1, which matches no entry.
        int index = indexOfDownload(lecture);
        // Matching against downloadingList and checkedDownloads goes through DownloadIndex.equals,
        // on a task built from this index alone.
        DownloadIndex downloadTask = new DownloadIndex(index);
        // A running download takes priority over the lecture's stored download state.
        if (downloadingList.contains(downloadTask)) {
            String percent = "";
            // A zero downloaded size or a total of 0 or less gives "0%" without dividing, so a
            // zero total never reaches the division.
            if (lecture.getDownloadedSize() == 0 || lecture.getTotalSize() <= 0) {
                percent = "0%";
            } else {
                // Uses integer division of the downloaded size times 100 by the total. For
                // example, 5,000,000 of 20,000,000 gives 500,000,000 / 20,000,000 = 25, shown as "25%".
                percent = lecture.getDownloadedSize() * 100L
                        / lecture.getTotalSize() + "%";
            }
            ToastUtil.show("下载的百分比==="+percent);
            holder.downloadButton.setText(percent);
            holder.downloadButton
                    .setBackgroundResource(R.drawable.download_btn_pause_bg);
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.typeImage.setVisibility(View.VISIBLE);
            setVideoIcon(holder.typeImage,
                    lecture.getMediaType());
        } else if (lecture.getDownloadState() == 0) {
            // State 0: the button is empty with the start background. The icon gets the mode-based
            // drawable and is then hidden.
            holder.downloadButton.setText("");
            holder.downloadButton
                    .setBackgroundResource(R.drawable.download_btn_downloadbegin_bg);
            holder.downloadButton.setVisibility(View.VISIBLE);
            setVideoIcon(holder.typeImage, 2);
            holder.typeImage.setVisibility(View.INVISIBLE);
        } else if (lecture.getDownloadState() == 1) {
            // State 1: empty text with the finished background, through setDownloadState.
            setDownloadState(holder.downloadButton, 1);
            holder.typeImage.setVisibility(View.VISIBLE);
            setVideoIcon(holder.typeImage,
                    lecture.getMediaType());
        } else if (lecture.getDownloadState() == 4) {
            // State 4: a pause label over the pause background, with the icon shown. Any other
            // state matches no branch, so the button and icon keep what the recycled row last had.
            holder.downloadButton.setText("暂停");
            holder.downloadButton
                    .setBackgroundResource(R.drawable.download_btn_pause_bg);
            holder.downloadButton.setVisibility(View.VISIBLE);
            setVideoIcon(holder.typeImage,
                    lecture.getMediaType());
            holder.typeImage.setVisibility(View.VISIBLE);
        }

        // Runs after the state branches and overrides the type icon. The icon is made visible,
        // even in state 0, and shows the selected or empty checkbox depending on whether
        // checkedDownloads contains downloadTask.
        if (checkState != null && checkState.equals("1")) {
            holder.typeImage.setVisibility(View.VISIBLE);
            if (checkedDownloads != null && checkedDownloads.contains(downloadTask)) {
                holder.typeImage
                        .setImageResource(R.drawable.download_manager_checkbox_select);
            } else {
                holder.typeImage
                        .setImageResource(R.drawable.download_manager_checkbox_none);
            }
        }
        return convertView;
    }

    /**
     * Media type 0 maps to the video drawable and 1 to the audio drawable. Type 2 follows the
     * media mode in DownloadSettings: 0 gives video, any other mode gives audio. Any other type
     * leaves the icon unchanged.
     */
    private void setVideoIcon(ImageView typeImage, int mediaType) {
        if (mediaType == 0) {
            //视频
            typeImage.setImageResource(R.drawable.download_video_btn_bg);
        } else if (mediaType == 1) {
            //音频
            typeImage.setImageResource(R.drawable.download_audio_btn_bg);
        } else if (mediaType == 2) {
            //根据设置的视频音频模式分别显示视频或音频
            if (DownloadSettings.getInstance().getMediaMode() == 0) {
                // 视频
                ToastUtil.show("视频.......");
                typeImage.setImageResource(R.drawable.download_video_btn_bg);
            } else {
                ToastUtil.show("音频.......");
                typeImage.setImageResource(R.drawable.download_audio_btn_bg);
            }

        }
    }

    /**
     * State -1 gives the start background, and states 0 and 1 give the finished background, each
     * with empty visible text. Any other state changes nothing.
     */
    private void setDownloadState(TextView downloadButton, int state) {
        if (state == -1) {
            downloadButton.setText("");
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton
                    .setBackgroundResource(R.drawable.download_btn_downloadbegin_bg);
        } else if (state == 0) {
            downloadButton.setText("");
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton
                    .setBackgroundResource(R.drawable.download_btn_downloadfinished_bg);
        } else if (state == 1) {
            downloadButton.setText("");
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton
                    .setBackgroundResource(R.drawable.download_btn_downloadfinished_bg);
        }

    }

    /**
     * Scans progressList in order and returns the first position whose download id equals the
     * lecture's, or -1. With ids [a, b, c] and a lecture id of b, it returns 1. equals is called
     * on the lecture's id, so that id must be non-null.
     */
    private int indexOfDownload(Lecture lecture) {
        int index = -1;
        for (int i = 0; i < progressList.size(); i++) {
            if (lecture.getDownloadId().equals(
                    progressList.get(i).getDownloadId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    public Object getGroup(int groupPosition) {
        return courses.get(groupPosition);
    }

    public int getGroupCount() {
        return courses.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        CourseDetail courseDetail = courses.get(groupPosition);
        VideoGroupViewHolder holder =
                null;
        // The holder is built and saved only when a row is inflated; recycled rows read it back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.video_group_item, null);
            holder =
                    new VideoGroupViewHolder();
            holder.courseNameText = (TextView) convertView
                    .findViewById(R.id.video_course_name);
            convertView.setTag(holder);
        } else {
            holder = (VideoGroupViewHolder) convertView.getTag();
        }
        holder.courseNameText.setText(courseDetail.getCourseTitle());

        return convertView;
    }

    /**
     * Tells the list that an id stays tied to the same item, although ids here are positions.
     */
    public boolean hasStableIds() {
        return true;
    }

    /**
     * 课程下视频列表的viewholder
     * 
     * 
     */
    final class DownloadViewHolder {
        public TextView videoNameText;
        public ImageView typeImage;
        public ImageView playImage;
        public TextView downloadButton;
    }

    class VideoGroupViewHolder {
        TextView courseNameText;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every lecture row can be selected.
        return true;
    }
}
