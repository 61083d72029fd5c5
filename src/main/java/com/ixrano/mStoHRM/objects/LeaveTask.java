/*
 * Models one leave request as seen in a task list, with thirteen String fields covering employee
 * name, gender, dates, day count, attachment and profile image. The single-object parser copies
 * each present snake_case key into its field. The array parser applies it to every object element
 * of a JSON array and keeps the non-null results. The class declares no constructor, so instances
 * come from the implicit no-argument one and are filled through fields or setters.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveTask implements Serializable{
    public String applicationDate;
    public String applicationStatus;
    public String attachment;
    public String ecode;
    public String employeeName;
    public String gender;
    public String leaveDescription;
    public String leaveFrom;
    public String leaveReason;
    public String leaveTo;
    public String noOfDays;
    public String registerId;
    /**
     * Starts as null, the same as the other fields' default, and keeps that value when
     * profile_image is absent from the JSON.
     */
    public String profileImage = null;


    /**
     * Thirteen keys are tried in turn, each guarded by has(), so absent keys leave their fields
     * null. The first JSONException from a present key abandons the object, and null is returned.
     */
    public static LeaveTask fromJson(JSONObject jsonObject) {
        LeaveTask drumbeats = new LeaveTask();
        // Deserialize json into object fields
        try {

            // The JSON key leave_register_id fills registerId, and no_of_days fills noOfDays.
            // These keys do not match the field names, so a search by field name will not find
            // them.
            if(jsonObject.has("leave_register_id")) {
                drumbeats.registerId = jsonObject.getString("leave_register_id");
            }
            if(jsonObject.has("ecode")) {
                drumbeats.ecode = jsonObject.getString("ecode");
            }
            if(jsonObject.has("application_status")) {
                drumbeats.applicationStatus = jsonObject.getString("application_status");
            }
            if(jsonObject.has("leave_reason")) {
                drumbeats.leaveReason = jsonObject.getString("leave_reason");
            }
            if(jsonObject.has("employee_name")) {
                drumbeats.employeeName = jsonObject.getString("employee_name");
            }
            if(jsonObject.has("no_of_days")) {
                drumbeats.noOfDays = jsonObject.getString("no_of_days");
            }
            if(jsonObject.has("leave_description")) {
                drumbeats.leaveDescription = jsonObject.getString("leave_description");
            }
            if(jsonObject.has("leave_from")) {
                drumbeats.leaveFrom = jsonObject.getString("leave_from");
            }
            if(jsonObject.has("leave_to")) {
                drumbeats.leaveTo = jsonObject.getString("leave_to");
            }
            if(jsonObject.has("gender")) {
                drumbeats.gender = jsonObject.getString("gender");
            }
            // application_date is kept as the raw string with no date parsing, so its format is
            // whatever the server sends.
            if(jsonObject.has("application_date")) {
                drumbeats.applicationDate = jsonObject.getString("application_date");
            }
            if(jsonObject.has("profile_image")) {
                drumbeats.profileImage = jsonObject.getString("profile_image");
            }
            // The attachment value is stored as the raw string from the JSON; no decoding or
            // fetching happens here.
            if(jsonObject.has("attachment")) {
                drumbeats.attachment = jsonObject.getString("attachment");
            }

        } catch (JSONException e) {
            return null;
        }
        // Return new object
        return drumbeats;
    }


    public String getApplicationDate() {
        return applicationDate;
    }

    public String getApplicationStatus() {
        return applicationStatus;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getEcode() {
        return ecode;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getGender() {
        return gender;
    }

    public String getLeaveDescription() {
        return leaveDescription;
    }

    public String getLeaveFrom() {
        return leaveFrom;
    }

    public String getLeaveReason() {
        return leaveReason;
    }

    public String getLeaveTo() {
        return leaveTo;
    }

    public String getNoOfDays() {
        return noOfDays;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getRegisterId() {
        return registerId;
    }

    public void setApplicationDate(String applicationDate) {
        this.applicationDate = applicationDate;
    }

    public void setApplicationStatus(String applicationStatus) {
        this.applicationStatus = applicationStatus;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setEcode(String ecode) {
        this.ecode = ecode;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    /**
     * Writes the same field as setEmployeeName. Either setter may be used, and the later call
     * wins.
     */
    public void setEmployee_name(String employeeName) {
        this.employeeName = employeeName;
    }
    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLeaveDescription(String leaveDescription) {
        this.leaveDescription = leaveDescription;
    }

    public void setLeaveFrom(String leaveFrom) {
        this.leaveFrom = leaveFrom;
    }

    public void setLeaveReason(String leaveReason) {
        this.leaveReason = leaveReason;
    }

    public void setLeaveTo(String leaveTo) {
        this.leaveTo = leaveTo;
    }

    /**
     * Another setter for leaveFrom, with the same effect as setLeaveFrom.
     */
    public void setLeave_from(String leaveFrom) {
        this.leaveFrom = leaveFrom;
    }
    public void setNoOfDays(String noOfDays) {
        this.noOfDays = noOfDays;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }
    /**
     * Builds a list, in input order, from the elements that are JSON objects and parse without a
     * JSONException. With an empty array the loop does not run, and an empty list is returned.
     */
    public static ArrayList<LeaveTask> fromJson(JSONArray jsonObjects) {
        ArrayList<LeaveTask> users = new ArrayList<LeaveTask>(jsonObjects.length());
        // Process each result in json array, decode and convert to business
        // object
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject drumbeatsJson = null;
            try {
                drumbeatsJson =  jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            LeaveTask user = LeaveTask.fromJson(drumbeatsJson);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }
}
