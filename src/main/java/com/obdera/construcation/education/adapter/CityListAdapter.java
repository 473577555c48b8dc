/*
 * Feeds an ExpandableListView with one group row per Module and one child row per Lesson in that
 * module's lesson list. Group rows show the module title and an arrow that changes with the
 * expansion state. Child rows show the lesson description plus three views, line1 to line3, whose
 * visibility depends on where the child sits in its group. Counts and lookups read the module list
 * and each lesson list directly on every call, so the view sees whatever those lists hold when it
 * asks.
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
import com.obdera.construcation.education.entity.Lesson;
import com.obdera.construcation.education.entity.Module;

import java.util.List;

/**
 * 课程基本信息适配器
 */

public class CityListAdapter extends BaseExpandableListAdapter {

    /**
     * Used only to build the inflater.
     */
    private Context context;
    /**
     * Kept as passed in by the caller, not copied; group positions index this list, and child
     * positions index each module's lesson list.
     */
    private List<Module> cityGroups;
    private LayoutInflater inflater;


    /**
     * The inflater is created once here and reused for every group and child row.
     */
    public CityListAdapter(Context context, List<Module> cityGroups) {
        this.cityGroups = cityGroups;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Leaves the context, the list and the inflater unset.
     */
    public CityListAdapter() {

    }

    /**
     * Returns the Lesson at childPosition in the lesson list of the module at groupPosition.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return cityGroups.get(groupPosition).getLessons().get(childPosition);
    }

    /**
     * Ids are plain positions within the group.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the child layout is inflated only when convertView is
        // null.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.splash_city_child_item, null);
        }

        // The holder stored as the view's tag caches the lookups, so findViewById runs once for
        // each inflated child row.
        CityViewHolder viewHolder = (CityViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new CityViewHolder();
            viewHolder.projectNameText = (TextView) convertView.findViewById(R.id.city_child_projectName);

            viewHolder.line1 = convertView.findViewById(R.id.line1);
            viewHolder.line2 = convertView.findViewById(R.id.line2);
            viewHolder.line3 = convertView.findViewById(R.id.line3);
            convertView.setTag(viewHolder);

        }
        Lesson courseSource = cityGroups.get(groupPosition).getLessons().get(childPosition);

        String memo = courseSource.getLessonDescription();
        viewHolder.projectNameText.setText(memo);
        // A lone child shows line1 and line3. In a longer group the first child shows line1 and
        // line2, the last child only line3, and any other child only line2. With 3 lessons, child
        // 0 gets line1 and line2, child 1 gets line2, and child 2 gets line3. Every branch sets
        // all three views, so a recycled row never keeps the visibility of its previous position.
        if (cityGroups.get(groupPosition).getLessons() != null) {
            int size = cityGroups.get(groupPosition).getLessons().size();
            if (size == 1) {
                viewHolder.line1.setVisibility(View.VISIBLE);
                viewHolder.line2.setVisibility(View.GONE);
                viewHolder.line3.setVisibility(View.VISIBLE);
            } else {
                if (childPosition == 0) {
                    viewHolder.line1.setVisibility(View.VISIBLE);
                    viewHolder.line2.setVisibility(View.VISIBLE);
                    viewHolder.line3.setVisibility(View.GONE);
                } else if (childPosition == size - 1) {
                    viewHolder.line1.setVisibility(View.GONE);
                    viewHolder.line2.setVisibility(View.GONE);
                    viewHolder.line3.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.line1.setVisibility(View.GONE);
                    viewHolder.line2.setVisibility(View.VISIBLE);
                    viewHolder.line3.setVisibility(View.GONE);
                }
            }
        }


        return convertView;

    }


    /**
     * Reads the size of the module's lesson list, which must be non-null for every group.
     */
    public int getChildrenCount(int groupPosition) {
        return cityGroups.get(groupPosition).getLessons().size();
    }

    public Object getGroup(int groupPosition) {
        return cityGroups.get(groupPosition);
    }

    public int getGroupCount() {
        return cityGroups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * One holder serves both row kinds: group rows fill the first three fields, and child rows
     * fill projectNameText and the three line views.
     */
    class CityViewHolder {
        public ImageView groupLeftButton;
        public TextView groupNameText;
        public ImageView groupArrowImage;
        public TextView projectNameText;
        public View line1, line2, line3;

    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Module cityGroup = cityGroups.get(groupPosition);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.splash_city_group_item, null);
        }

        // When the view has no holder in its tag, a new one is filled with the three group views
        // before binding.
        CityViewHolder holder = (CityViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new CityViewHolder();
            holder.groupLeftButton = (ImageView) convertView.findViewById(R.id.city_group_leftbtn);
            holder.groupNameText = (TextView) convertView.findViewById(R.id.city_group_name);
            holder.groupArrowImage = (ImageView) convertView.findViewById(R.id.city_group_img);
        }

        holder.groupNameText.setText(cityGroup.getModuleTitle());

        // 第二个参数为是否被拉开
        if (isExpanded) {
            holder.groupArrowImage.setImageResource(R.drawable.choose_icon_packup);
        } else {
            holder.groupArrowImage.setImageResource(R.drawable.choose_icon_openup);
        }
        return convertView;
    }

    /**
     * Tells the list that an id stays tied to the same item, although ids here are positions.
     */
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Every child row can be selected.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
