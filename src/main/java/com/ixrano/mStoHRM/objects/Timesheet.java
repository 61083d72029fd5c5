/*
 * Maps JSON timesheet records into Serializable objects whose ten fields are all kept as strings.
 * The single-object fromJson copies each key that is present into the matching field and leaves
 * absent keys null. The array fromJson calls it for each element and collects the results. Fields
 * are public and are also exposed through plain getters and setters.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Timesheet implements Serializable {

	public String back_date;
	public String current_status;
	public String date_start_stop;
	public String id;
	public String in_time;
	public String out_time;
	public String project;
	public String task;
	public String timesheet_date;
	public String work_hours;

	/**
	 * Each key is read only after has() confirms it, so a missing key leaves its field null
	 * instead of failing. Any JSONException raised while reading aborts the whole record, and null
	 * is returned rather than a partly filled object.
	 */
	public static Timesheet fromJson(JSONObject jsonObj) {
		Timesheet t = new Timesheet();
		try {
			if (jsonObj.has("project")) {
				t.project = jsonObj.getString("project");
			}
			if (jsonObj.has("task")) {
				t.task = jsonObj.getString("task");
			}
			if (jsonObj.has("work_hours")) {
				t.work_hours = jsonObj.getString("work_hours");
			}
			if (jsonObj.has("timesheet_date")) {
				t.timesheet_date = jsonObj.getString("timesheet_date");
			}
			if (jsonObj.has("in_time")) {
				t.in_time = jsonObj.getString("in_time");
			}
			if (jsonObj.has("out_time")) {
				t.out_time = jsonObj.getString("out_time");
			}
			if (jsonObj.has("current_status")) {
				t.current_status = jsonObj.getString("current_status");
			}
			if (jsonObj.has("id")) {
				t.id= jsonObj.getString("id");
			}
			if (jsonObj.has("date_start_stop")) {
				t.date_start_stop= jsonObj.getString("date_start_stop");
			}
			if (jsonObj.has("back_date")) {
				t.back_date= jsonObj.getString("back_date");
			}
			return t;
		} catch (JSONException e) {
			return null;
		}
	}

	public String getBack_date() {
		return back_date;
	}

	public String getCurrent_status() {
		return current_status;
	}

	public String getDate_start_stop() {
		return date_start_stop;
	}

	public String getId() {
		return id;
	}

	public String getIn_time() {
		return in_time;
	}

	public String getOut_time() {
		return out_time;
	}

	public String getProject() {
		return project;
	}

	public String getTask() {
		return task;
	}

	public String getTimesheet_date() {
		return timesheet_date;
	}

	public String getWork_hours() {
		return work_hours;
	}

	public void setBack_date(String back_date) {
		this.back_date = back_date;
	}

	public void setCurrent_status(String current_status) {
		this.current_status = current_status;
	}

	public void setDate_start_stop(String date_start_stop) {
		this.date_start_stop = date_start_stop;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIn_time(String in_time) {
		this.in_time = in_time;
	}

	public void setOut_time(String out_time) {
		this.out_time = out_time;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public void setTask(String task) {
		this.task = task;
	}

	public void setTimesheet_date(String timesheet_date) {
		this.timesheet_date = timesheet_date;
	}

	public void setWork_hours(String work_hours) {
		this.work_hours = work_hours;
	}

	/**
	 * Builds a list in array order. Elements that are not JSON objects, and records for which
	 * fromJson returned null, are skipped, so the list can be shorter than the array. An empty
	 * array gives an empty list.
	 */
	public static ArrayList<Timesheet> fromJson(JSONArray jsonObjects) {
		// Capacity is preset to the element count, which is the upper bound on the list size.
		ArrayList<Timesheet> users = new ArrayList<Timesheet>(jsonObjects.length());
		for (int i = 0; i < jsonObjects.length(); i++) {
			JSONObject jObj;
			try {
				jObj = jsonObjects.getJSONObject(i);
			} catch (Exception e) {
				continue;
			}
			Timesheet u = Timesheet.fromJson(jObj);
			if (u != null) {
				users.add(u);
			}
		}
		return users;
	}

}
