/*
 * Maps one JSON object, or each object in a JSON array, onto a flat record of string fields for an
 * attendance correction: employee, in and out dates and times, mode, remarks, location and dates.
 * The single-object parser copies only the keys that are present and leaves the rest null. The
 * array parser calls it for each element and drops elements that are not objects or that it
 * rejects. approval_status is never read from JSON and is filled only through its setter.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model Class For Regularization Request
 */
public class Regularization implements Serializable {
  public String ecode;
  /**
   * Also receives "employee_name" from JSON, which takes precedence over "first_name" when both
   * keys are sent.
   */
  public String first_name;
  public String employee_id;
  public String in_date;
  public String out_date;
  public String gender;
  public String in_time;
  public String out_time;
  public String register_id;
  public String mode;
  public String remarks;
  public String other_remarks;
  public String attendance_date;
  public String application_date;
  public String approval_status;
  /**
   * Stays null until a "profile_image" key is parsed or the setter is called.
   */
  public String profileImage = null;
  public String location;

  /**
   * Keys are checked one at a time with has(), so a missing key leaves its field null rather than
   * failing the parse. The returned object is null only when a getString call throws.
   */
  public static Regularization fromJson(JSONObject jsonObject) {
    Regularization regularization = new Regularization();
    try {
      if (jsonObject.has("attendance_date")) {
        regularization.attendance_date = jsonObject.getString("attendance_date");
      }
      if (jsonObject.has("in_time")) {
        regularization.in_time = jsonObject.getString("in_time");
      }
      if (jsonObject.has("out_time")) {
        regularization.out_time = jsonObject.getString("out_time");
      }
      if (jsonObject.has("ecode")) {
        regularization.ecode = jsonObject.getString("ecode");
      }
      if (jsonObject.has("first_name")) {
        regularization.first_name = jsonObject.getString("first_name");
      }
      if (jsonObject.has("employee_id")) {
        regularization.employee_id = jsonObject.getString("employee_id");
      }
      // Runs after the "first_name" check, so when both keys are present "employee_name"
      // overwrites first_name; moving this block above that check would make "first_name" win
      // instead.
      if (jsonObject.has("employee_name")) {
        regularization.first_name = jsonObject.getString("employee_name");
      }
      if (jsonObject.has("in_date")) {
        regularization.in_date = jsonObject.getString("in_date");
      }
      if (jsonObject.has("out_date")) {
        regularization.out_date = jsonObject.getString("out_date");
      }
      if (jsonObject.has("gender")) {
        regularization.gender = jsonObject.getString("gender");
      }
      if (jsonObject.has("register_id")) {
        regularization.register_id = jsonObject.getString("register_id");
      }
      if (jsonObject.has("application_date")) {
        regularization.application_date = jsonObject.getString("application_date");
      }
      if (jsonObject.has("profile_image")) {
        regularization.profileImage = jsonObject.getString("profile_image");
      }
      if (jsonObject.has("remarks")) {
        regularization.remarks = jsonObject.getString("remarks");
      }
      if (jsonObject.has("other_remarks")) {
        regularization.other_remarks = jsonObject.getString("other_remarks");
      }
      if (jsonObject.has("location")) {
        regularization.location = jsonObject.getString("location");
      }
      if (jsonObject.has("mode")) {
        regularization.mode = jsonObject.getString("mode");
      }
    } catch (JSONException e) {
      // Any JSONException drops the whole record, including fields already copied, and callers
      // receive null.
      return null;
    }
    return regularization;
  }

  public String getLocation() {
    return location;
  }

  public String getApplication_date() {
    return application_date;
  }

  public String getApproval_status() {
    return approval_status;
  }

  public String getAttendance_date() {
    return attendance_date;
  }

  public String getEcode() {
    return ecode;
  }

  public String getEmployee_id() {
    return employee_id;
  }

  public String getFirst_name() {
    return first_name;
  }

  public String getGender() {
    return gender;
  }

  public String getIn_date() {
    return in_date;
  }

  public String getIn_time() {
    return in_time;
  }

  public String getMode() {
    return mode;
  }

  public String getOther_remarks() {
    return other_remarks;
  }

  public String getOut_date() {
    return out_date;
  }

  public String getOut_time() {
    return out_time;
  }

  public String getProfileImage() {
    return profileImage;
  }

  public String getRegister_id() {
    return register_id;
  }

  public String getRemarks() {
    return remarks;
  }

  public void setApplication_date(String application_date) {
    this.application_date = application_date;
  }

  public void setApproval_status(String approval_status) {
    this.approval_status = approval_status;
  }

  public void setAttendance_date(String attendance_date) {
    this.attendance_date = attendance_date;
  }

  public void setEcode(String ecode) {
    this.ecode = ecode;
  }

  public void setEmployee_id(String employee_id) {
    this.employee_id = employee_id;
  }

  public void setFirst_name(String first_name) {
    this.first_name = first_name;
  }

  public void setGender(String gender) {
    this.gender = gender;
  }

  public void setIn_date(String in_date) {
    this.in_date = in_date;
  }

  public void setIn_time(String in_time) {
    this.in_time = in_time;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  public void setOther_remarks(String other_remarks) {
    this.other_remarks = other_remarks;
  }

  public void setOut_date(String out_date) {
    this.out_date = out_date;
  }

  public void setOut_time(String out_time) {
    this.out_time = out_time;
  }

  public void setProfileImage(String profileImage) {
    this.profileImage = profileImage;
  }

  public void setRegister_id(String register_id) {
    this.register_id = register_id;
  }

  public void setRemarks(String remarks) {
    this.remarks = remarks;
  }

  /**
   * Presizes the list to the array length; an empty array gives an empty list, while a null array
   * throws NullPointerException at the length() call. Elements that are not JSON objects are
   * skipped by the catch, and elements that fromJson rejects with null are left out. The result
   * may therefore be shorter than the input, and its indexes need not match the array's.
   */
  public static ArrayList<Regularization> fromJson(JSONArray jsonObjects) {
    ArrayList<Regularization> items
        = new ArrayList<Regularization>(jsonObjects.length());
    for (int i = 0; i < jsonObjects.length(); i++) {
      JSONObject object;
      try {
        object = jsonObjects.getJSONObject(i);
      } catch (Exception e) {
        continue;
      }
      Regularization item = Regularization.fromJson(object);
      if (item != null)
        items.add(item);
    }
    return items;
  }
}
