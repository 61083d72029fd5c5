/*
 * Holds one attendance row parsed from the server's JSON. The row is either a punch (att_date,
 * att_time) or a day's summary with in and out times, work hours and the two half-day values. The
 * array fromJson walks the entries and calls the object fromJson on each, and absent keys leave
 * their fields null.
 */
package com.ixrano.mStoHRM.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model Class For Attendance: a punch (att_date, att_time) or a day of the attendance history.
 */
public class Attendance {

  /**
   * att_date and att_time are filled for a punch and the fields below for a history day; each key
   * is read on its own, so a row may carry either group or both.
   */
  public String att_date;
  public String att_time;
  public String attendance_date;
  public String in_time;
  public String out_time;
  public String work_hours;
  public String first_half;
  public String second_half;

  public String getAtt_date() {
    return att_date;
  }

  public String getAtt_time() {
    return att_time;
  }

  public String getAttendance_date() {
    return attendance_date;
  }

  public String getIn_time() {
    return in_time;
  }

  public String getOut_time() {
    return out_time;
  }

  public String getWork_hours() {
    return work_hours;
  }

  public String getFirst_half() {
    return first_half;
  }

  public String getSecond_half() {
    return second_half;
  }

  /**
   * Every key is optional; a JSONException while reading any of them discards the whole row by
   * returning null rather than a partly filled one.
   */
  public static Attendance fromJson(JSONObject jsonObject) {
    Attendance attendance = new Attendance();
    try {
      if (jsonObject.has("att_date")) {
        attendance.att_date = jsonObject.getString("att_date");
      }
      if (jsonObject.has("att_time")) {
        attendance.att_time = jsonObject.getString("att_time");
      }
      if (jsonObject.has("attendance_date")) {
        attendance.attendance_date = jsonObject.getString("attendance_date");
      }
      if (jsonObject.has("in_time")) {
        attendance.in_time = jsonObject.getString("in_time");
      }
      if (jsonObject.has("out_time")) {
        attendance.out_time = jsonObject.getString("out_time");
      }
      if (jsonObject.has("work_hours")) {
        attendance.work_hours = jsonObject.getString("work_hours");
      }
      if (jsonObject.has("first_half")) {
        attendance.first_half = jsonObject.getString("first_half");
      }
      if (jsonObject.has("second_half")) {
        attendance.second_half = jsonObject.getString("second_half");
      }
    } catch (JSONException e) {
      return null;
    }
    return attendance;
  }

  /**
   * Entries that are not JSON objects, and rows the object parser returns null for, are skipped,
   * so the result can be shorter than the array; the order is kept.
   */
  public static ArrayList<Attendance> fromJson(JSONArray jsonObjects) {
    ArrayList<Attendance> items = new ArrayList<Attendance>(jsonObjects.length());
    for (int i = 0; i < jsonObjects.length(); i++) {
      JSONObject object;
      try {
        object = jsonObjects.getJSONObject(i);
      } catch (Exception e) {
        continue;
      }
      Attendance item = Attendance.fromJson(object);
      if (item != null)
        items.add(item);
    }
    return items;
  }
}
