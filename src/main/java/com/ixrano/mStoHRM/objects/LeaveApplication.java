/*
 * Represents one leave application as nine String fields. The single-object parser fills eight of
 * them from JSON keys such as application_number, leave_from and num_of_days. The array parser
 * walks a JSON array, hands each object element to that parser and gathers the non-null results.
 * leaveTypeId is never read from JSON; only the full constructor or its setter sets it.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveApplication implements Serializable {
    public String applicationNumber;
    public String leaveTypeCode;
    public String leaveTypeDesc;
    public String leaveFrom;
    public String leaveTo;
    public String leaveReason;
    public String applicationStatus;
    public String numDays;

    /**
     * fromJson does not fill this field, so it is null on objects parsed from JSON until
     * setLeaveTypeId is called.
     */
    public String leaveTypeId;


    public LeaveApplication() {}

    /**
     * Each key is checked with has() before it is read, so a missing key leaves the field null
     * rather than failing. A JSONException from a present key returns null, and the fields read
     * before it are discarded with the object.
     */
    public static LeaveApplication fromJson(JSONObject jsonObject) {
        LeaveApplication drumbeats = new LeaveApplication();
        // Deserialize json into object fields
        try {
            if(jsonObject.has("application_number")) {
                drumbeats.applicationNumber = jsonObject.getString("application_number");
            }
            if(jsonObject.has("leave_type_code")) {
                drumbeats.leaveTypeCode = jsonObject.getString("leave_type_code");
            }
            if(jsonObject.has("leave_type_desc")) {
                drumbeats.leaveTypeDesc = jsonObject.getString("leave_type_desc");
            }
            if(jsonObject.has("leave_from")) {
                drumbeats.leaveFrom = jsonObject.getString("leave_from");
            }
            if(jsonObject.has("leave_to")) {
                drumbeats.leaveTo = jsonObject.getString("leave_to");
            }
            if(jsonObject.has("leave_reason")) {
                drumbeats.leaveReason = jsonObject.getString("leave_reason");
            }
            if(jsonObject.has("application_status")) {
                drumbeats.applicationStatus = jsonObject.getString("application_status");
            }
            // The JSON key is num_of_days while the field is numDays. The count is kept as the
            // string the server sent, with no numeric parsing.
            if(jsonObject.has("num_of_days")) {
                drumbeats.numDays = jsonObject.getString("num_of_days");
            }
        } catch (JSONException e) {
            return null;
        }
        // Return new object
        return drumbeats;
    }

    public String getApplicationNumber() {
        return applicationNumber;
    }

    public String getApplicationStatus() {
        return applicationStatus;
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

    public String getLeaveTypeCode() {
        return leaveTypeCode;
    }

    public String getLeaveTypeDesc() {
        return leaveTypeDesc;
    }

    public String getLeaveTypeId() {
        return leaveTypeId;
    }

    public String getNumDays() {
        return numDays;
    }

    public void setApplicationNumber(String applicationNumber) {
        this.applicationNumber = applicationNumber;
    }

    public void setApplicationStatus(String applicationStatus) {
        this.applicationStatus = applicationStatus;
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

    public void setLeaveTypeCode(String leaveTypeCode) {
        this.leaveTypeCode = leaveTypeCode;
    }

    public void setLeaveTypeDesc(String leaveTypeDesc) {
        this.leaveTypeDesc = leaveTypeDesc;
    }

    public void setLeaveTypeId(String leaveTypeId) {
        this.leaveTypeId = leaveTypeId;
    }

    public void setNumDays(String numDays) {
        this.numDays = numDays;
    }

    /**
     * Assigns all nine fields, including leaveTypeId, which the JSON path never sets. The
     * arguments are positional Strings, so swapping the from/to pair or the code/desc pair
     * compiles without error.
     */
    public LeaveApplication(String applicationNumber, String leaveTypeCode, String leaveTypeDesc, String leaveFrom, String leaveTo, String leaveReason, String applicationStatus, String numDays, String leaveTypeId) {
        this.applicationNumber = applicationNumber;
        this.leaveTypeCode = leaveTypeCode;
        this.leaveTypeDesc = leaveTypeDesc;
        this.leaveFrom = leaveFrom;
        this.leaveTo = leaveTo;
        this.leaveReason = leaveReason;
        this.applicationStatus = applicationStatus;
        this.numDays = numDays;
        this.leaveTypeId = leaveTypeId;
    }
    /**
     * Produces a list in array order. Non-object elements fail getJSONObject and are skipped, and
     * objects whose parse returns null are left out. An empty or all-invalid array therefore gives
     * an empty list rather than null.
     */
    public static ArrayList<LeaveApplication> fromJson(JSONArray jsonObjects) {
        ArrayList<LeaveApplication> users = new ArrayList<LeaveApplication>(jsonObjects.length());
        // Process each result in json array, decode and convert to business
        // object
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject drumbeatsJson = null;
            try {
                drumbeatsJson =  jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            LeaveApplication user = LeaveApplication.fromJson(drumbeatsJson);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }
}
