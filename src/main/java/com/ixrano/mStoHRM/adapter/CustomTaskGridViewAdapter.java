/*
 * Fills an ArrayAdapter-backed grid or list of TaskGroup items, each showing a count and a task
 * name. getView inflates a row through the Activity's inflater only when no recycled view is
 * given, and caches its views in a RecordHolder stored as the row's tag. It then counts the runs
 * of differing task names from the start up to the position to decide whether to hide the row's
 * separator. taskGroupCount is captured once at construction, so the separator check compares
 * against the list size at that time.
 */
package com.ixrano.mStoHRM.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.TaskGroup;

import java.util.ArrayList;

public class CustomTaskGridViewAdapter extends ArrayAdapter<TaskGroup> {

    /**
     * Must be an Activity, because getView casts it to reach getLayoutInflater.
     */
    public Context context;
    public int layoutResourceId;
    /**
     * taskGroupCount is set once in the constructor; uniqueTaskCount is rewritten on every getView
     * call.
     */
    public int taskGroupCount = 0, uniqueTaskCount = 0;
    public String lastTaskName = null;
    /**
     * The same list instance is handed to the ArrayAdapter superclass, so both see the same items.
     */
    public ArrayList<TaskGroup> taskGroups = new ArrayList<>();

    /**
     * Constructor
     */
    public CustomTaskGridViewAdapter(Context mContext, int layoutResourceId, ArrayList<TaskGroup> groups) {
        super(mContext, layoutResourceId, groups);
        this.layoutResourceId = layoutResourceId;
        this.context = mContext;
        this.taskGroups = groups;
        taskGroupCount = taskGroups.size();
    }

    /**
     * Overridden method: getView
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder = null;
        try {
            // A null convertView means there is no recycled row to reuse. The holder is built once
            // per inflated row and kept as its tag.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new RecordHolder();
                holder.countText = (TextView) row.findViewById(R.id.txtTypeCount);
                holder.taskNameText = (TextView) row.findViewById(R.id.txtType);
                holder.separatorView = row.findViewById(R.id.txtView);
                row.setTag(holder);
            } else {
                holder = (RecordHolder) row.getTag();
            }

            TaskGroup group = taskGroups.get(position);

            // uniqueTaskCount and lastTaskName live on the adapter, not on the row. They are
            // recomputed from the start of the list up to this position on every getView call.
            uniqueTaskCount = 0;
            lastTaskName = null;
            // For names A, A, B at position 2, the loop counts A, skips the second A and counts B,
            // giving 2. A null name is never counted but still resets lastTaskName, so a following
            // name is counted even if it repeats the one before the null.
            for (int i = 0; i <= position; i++) {
                String name = taskGroups.get(i).getTaskName();
                if (name != null && !name.equals(lastTaskName)) {
                    uniqueTaskCount++;
                }
                lastTaskName = name;
            }
            holder.countText.setText(group.getCount());
            holder.taskNameText.setText(group.getTaskName());
            // Padding and background are reapplied on every call, so recycled rows look the same
            // as newly inflated ones.
            holder.countText.setPadding(0, -15, 0, 0);
            holder.countText.setBackgroundResource(R.drawable.ic_leave_bg);
            // The separator is hidden only when the run count equals the size taken at
            // construction. With names A, B, C, only position 2 hides it; with any equal
            // neighbours, such as A, A, B, no row hides it.
            if (uniqueTaskCount == taskGroupCount) {
                holder.separatorView.setVisibility(View.GONE);
            } else {
                holder.separatorView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
        }
        // Returned even after a swallowed exception; if inflation itself failed, row is still the
        // null convertView.
        return row;
    }

    /**
     * View holder class
     */
    public static class RecordHolder {
        public TextView taskNameText, countText;
        public View separatorView;
    }
}
