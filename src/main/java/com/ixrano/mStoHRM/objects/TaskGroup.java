/*
 * Describes a task group by name, code and count, filled from the JSON keys "name", "code" and
 * "count" or through the constructor and setters. The array overload turns each object element
 * into an instance via fromJson and skips anything it cannot read.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskGroup implements Serializable {
    /**
     * Kept as the raw "count" text; no numeric conversion happens here.
     */
    public String count;
    public String taskName;
    public String taskCode;

    public TaskGroup() {

    }


    /**
     * Stores only the first three arguments. The second becomes taskCode and the third taskName,
     * which is the reverse of the field declaration order.
     */
    public TaskGroup(String count, String taskCode, String taskName, String erp_task_id, String erp_proj_id, String erp_task_start_date, String erp_task_end_date, String erp_task_work_planned) {
        this.count = count;
        this.taskName = taskName;
        this.taskCode = taskCode;
    }

    public String getCount() {
        return count;
    }

    public String getTaskCode() {
        return taskCode;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setTaskCode(String taskCode) {
        this.taskCode = taskCode;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    /**
     * A missing key leaves its field null; a JSONException returns null instead of a partial
     * group.
     */
    public static TaskGroup fromJson(JSONObject jsonObject){
        TaskGroup item = new TaskGroup();

        try {
            if(jsonObject.has("name")){
                item.taskName = jsonObject.getString("name");
            }
            if(jsonObject.has("code")){
                item.taskCode = jsonObject.getString("code");
            }
            if(jsonObject.has("count")){
                item.count = jsonObject.getString("count");
            }

        } catch (JSONException e) {
            return null;
        }
        return item;
    }

    /**
     * Skips non-object elements and null parses; an empty array gives an empty list.
     */
    public static ArrayList<TaskGroup> fromJson(JSONArray jsonObjects) {
        ArrayList<TaskGroup> items = new ArrayList<TaskGroup>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject object;
            try {
                object = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            TaskGroup item = TaskGroup.fromJson(object);
            if (item != null)
                items.add(item);
        }
        return items;
    }

}
