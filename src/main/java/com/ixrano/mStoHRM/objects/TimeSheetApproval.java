/*
 * Holds one timesheet approval record as strings: ids, employee name and code, date fields, hours,
 * status, designation, and the client, project and task. fromJson copies each JSON key that is
 * present into the field of the same name. The array overload applies it to every element and
 * drops elements that are not objects or that fail to parse. Only the implicit no-argument
 * constructor exists, so instances are built by fromJson or by setting fields directly.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeSheetApproval implements Serializable {

    /**
     * Read from the "id" key; it is separate from emp_id, which comes from "emp_id".
     */
    public String id;
    public String ecode;
    public String employee_name;
    /**
     * date_for, date_from and date_to come from three separate keys and are copied as text, with
     * no date parsing or range check here.
     */
    public String date_for;
    public String date_from;
    public String date_to;
    /**
     * Kept as the raw "hours" text; nothing here converts or sums it.
     */
    public String hours;
    /**
     * Raw status text; no values are checked here.
     */
    public String status;
    public String designation;
    public String client;
    public String project;
    public String task;
    public String emp_id;

    /**
     * The JSON key names match the field names exactly, but only the string literals drive
     * parsing, so renaming a field leaves parsing unchanged while renaming a key string does not.
     * Absent keys leave nulls, and a JSONException during any read discards the item and returns
     * null.
     */
    public static TimeSheetApproval fromJson(JSONObject jsonObject){
        TimeSheetApproval item = new TimeSheetApproval();
        try {
            if(jsonObject.has("id")){
                item.id = jsonObject.getString("id");
            }
            if(jsonObject.has("employee_name")){
                item.employee_name = jsonObject.getString("employee_name");
            }
            if(jsonObject.has("ecode")){
                item.ecode = jsonObject.getString("ecode");
            }
            if(jsonObject.has("date_for")){
                item.date_for = jsonObject.getString("date_for");
            }
            if(jsonObject.has("date_from")){
                item.date_from = jsonObject.getString("date_from");
            }
            if(jsonObject.has("date_to")){
                item.date_to = jsonObject.getString("date_to");
            }
            if(jsonObject.has("hours")){
                item.hours = jsonObject.getString("hours");
            }
            if(jsonObject.has("status")){
                item.status = jsonObject.getString("status");
            }
            if(jsonObject.has("designation")){
                item.designation = jsonObject.getString("designation");
            }
            if(jsonObject.has("client")){
                item.client = jsonObject.getString("client");
            }
            if(jsonObject.has("project")){
                item.project = jsonObject.getString("project");
            }
            if(jsonObject.has("task")){
                item.task = jsonObject.getString("task");
            }
            if(jsonObject.has("emp_id")){
                item.emp_id = jsonObject.getString("emp_id");
            }

        } catch (JSONException e) {
            return null;
        }
        return item;
    }

    public String getClient() {
        return client;
    }

    public String getDate_for() {
        return date_for;
    }

    public String getDate_from() {
        return date_from;
    }

    public String getDate_to() {
        return date_to;
    }

    public String getDesignation() {
        return designation;
    }

    public String getEcode() {
        return ecode;
    }

    public String getEmp_id() {
        return emp_id;
    }

    public String getEmployee_name() {
        return employee_name;
    }

    public String getHours() {
        return hours;
    }

    public String getId() {
        return id;
    }

    public String getProject() {
        return project;
    }

    public String getStatus() {
        return status;
    }

    public String getTask() {
        return task;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setDate_for(String date_for) {
        this.date_for = date_for;
    }

    public void setDate_from(String date_from) {
        this.date_from = date_from;
    }

    public void setDate_to(String date_to) {
        this.date_to = date_to;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setEcode(String ecode) {
        this.ecode = ecode;
    }

    public void setEmp_id(String emp_id) {
        this.emp_id = emp_id;
    }

    public void setEmployee_name(String employee_name) {
        this.employee_name = employee_name;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTask(String task) {
        this.task = task;
    }

    /**
     * Presized to the array length; elements that are not JSON objects, or that fromJson returns
     * as null, are then skipped, so indexes in the result need not match the array. An empty array
     * yields an empty list, and a null array throws NullPointerException at length().
     */
    public static ArrayList<TimeSheetApproval> fromJson(JSONArray jsonObjects) {
        ArrayList<TimeSheetApproval> items = new ArrayList<TimeSheetApproval>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject object;
            try {
                object = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            TimeSheetApproval item = TimeSheetApproval.fromJson(object);
            if (item != null)
                items.add(item);
        }
        return items;
    }
}
