/*
 * Holds one leave record from a history listing: eight leave fields read from JSON, plus employee
 * code, name and designation. The single-object parser fills the leave fields from snake_case keys
 * and then sets the three employee fields to null. Those fields therefore hold values only when
 * the constructor or setters supply them. The array parser applies the single-object parser to
 * each element and gathers the successful results.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveHistory implements Serializable{

    public String applicationNumber;
    public String leaveTypeCode;
    public String leaveTypeDesc;
    public String leaveFrom;
    public String leaveTo;
    public String leaveReason;
    public String applicationStatus;
    public String numDays;
    /**
     * employeeCode, employeeName and employeeDesig are never read from JSON. They stay null unless
     * the constructor or a setter supplies them.
     */
    public String employeeCode;
    public String employeeName;
    public String employeeDesig;


    public LeaveHistory() {}

    /**
     * Missing keys leave their fields null. A JSONException on any read returns null, discarding
     * the object entirely rather than returning a partial record.
     */
    public static LeaveHistory fromJson(JSONObject jsonObject) {
        LeaveHistory drumbeats = new LeaveHistory();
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
            // The key num_of_days fills numDays, and the value stays a string with no numeric
            // parsing.
            if(jsonObject.has("num_of_days")) {
                drumbeats.numDays = jsonObject.getString("num_of_days");
            }
            // Clears the employee fields on every successful parse, so a record built from JSON
            // never carries employee data, even if the JSON had such keys.
            drumbeats.employeeName = null;
            drumbeats.employeeDesig = null;
            drumbeats.employeeCode = null;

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

    public String getEmployeeCode() {
        return employeeCode;
    }

    public String getEmployeeDesig() {
        return employeeDesig;
    }

    public String getEmployeeName() {
        return employeeName;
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

    public String getNumDays() {
        return numDays;
    }

    public void setApplicationNumber(String applicationNumber) {
        this.applicationNumber = applicationNumber;
    }

    public void setApplicationStatus(String applicationStatus) {
        this.applicationStatus = applicationStatus;
    }

    public void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }

    public void setEmployeeDesig(String employeeDesig) {
        this.employeeDesig = employeeDesig;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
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


    public void setNumDays(String numDays) {
        this.numDays = numDays;
    }

    /**
     * The parameter order places employeeName before employeeCode, the reverse of the field
     * declarations. Assignment is by name, so each value still lands in its matching field as long
     * as callers follow this signature.
     */
    public LeaveHistory(String applicationNumber, String leaveTypeCode, String leaveTypeDesc,
                        String leaveFrom, String leaveTo, String leaveReason,
                        String applicationStatus, String numDays, String employeeName, String employeeCode,
                        String employeeDesig) {
        this.applicationNumber = applicationNumber;
        this.leaveTypeCode = leaveTypeCode;
        this.leaveTypeDesc = leaveTypeDesc;
        this.leaveFrom = leaveFrom;
        this.leaveTo = leaveTo;
        this.leaveReason = leaveReason;
        this.applicationStatus = applicationStatus;
        this.numDays = numDays;
        this.employeeCode = employeeCode;
        this.employeeName = employeeName;
        this.employeeDesig = employeeDesig;
    }
    /**
     * Skips elements that are not JSON objects and any object whose parse returns null, keeping
     * the rest in array order. For an array of four where one element fails, the list holds three.
     */
    public static ArrayList<LeaveHistory> fromJson(JSONArray jsonObjects) {
        ArrayList<LeaveHistory> users = new ArrayList<LeaveHistory>(jsonObjects.length());
        // Process each result in json array, decode and convert to business
        // object
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject drumbeatsJson = null;
            try {
                drumbeatsJson =  jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            LeaveHistory user = LeaveHistory.fromJson(drumbeatsJson);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }
}
