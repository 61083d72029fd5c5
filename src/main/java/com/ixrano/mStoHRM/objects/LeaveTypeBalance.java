/*
 * Holds one leave type's balance figures (opening, accrued, availed, adjusted, closing), read from
 * a JSON object. It also holds apply and document flags, a month, an id and a list of CompoffData
 * items. The single-object parser trims closing_balance, reads negative_balance as an int and
 * passes the compoff_data array to CompoffData.fromJson. The array parser runs the single-object
 * parser for each element. Several accessors are aliases for one field: getCount and getStrCount
 * both return closingBalance, getType and getStrType return leaveCode, and getCanApply and
 * getCanApplyStatus return canApply.
 */
package com.ixrano.mStoHRM.objects;

import com.ixrano.mStoHRM.fragments.leave.CompoffData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveTypeBalance implements Serializable {


    /**
     * fromJson strips every '.00' substring before storing the value, so a server value of '12.00'
     * is held as '12' while '7.50' is unchanged.
     */
    public String closingBalance;

    public String leaveType;
    public String leaveCode;
    public String ob;
    public String accrued;

    public  String availed;
    public  String adjusted;
    public String leaveTypeId;
    /**
     * An int, unlike the other figures, so it stays 0 when the JSON has no negative_balance key.
     */
    public int negativeBalance;
    public String canApply;
    public String document_status;
    public String compoff_required;
    /**
     * Starts as an empty list, so callers get a non-null list when compoff_data is absent or the
     * object came from a constructor. fromJson replaces it with the parsed list when the key
     * exists.
     */
    public List<CompoffData> compoffDataList = new ArrayList<>();


    public String getDocument_status() {
        return document_status;
    }

    public void setDocument_status(String document_status) {
        this.document_status = document_status;
    }

    public String getCompoff_required() {
        return compoff_required;
    }

    public void setCompoff_required(String compoff_required) {
        this.compoff_required = compoff_required;
    }

    public List<CompoffData> getCompoffDataList() {
        return compoffDataList;
    }

    public void setCompoffDataList(List<CompoffData> compoffDataList) {
        this.compoffDataList = compoffDataList;
    }

    public String getCanApplyStatus() {
        return canApply;
    }

    public void setCanApplyStatus(String canApply) {
        this.canApply = canApply;
    }

    public String getApplied_leave_count() {
        return applied_leave_count;
    }

    public void setApplied_leave_count(String applied_leave_count) {
        this.applied_leave_count = applied_leave_count;
    }

    /**
     * applied_leave_count, document_no_of_days and id are filled only from JSON or their setters;
     * the full constructor does not set them.
     */
    public String applied_leave_count;
    public String document_no_of_days;

    public String getDocument_no_of_days() {
        return document_no_of_days;
    }

    public void setDocument_no_of_days(String document_no_of_days) {
        this.document_no_of_days = document_no_of_days;
    }

    public String id;

    public LeaveTypeBalance() {}

    /**
     * Each key is read only if present. A JSONException from any read makes the method return null
     * and drops the whole balance. This includes a compoff_data value that is not an array and a
     * negative_balance that getInt cannot turn into an int.
     */
    public static LeaveTypeBalance fromJson(JSONObject jsonObject) {
        LeaveTypeBalance drumbeats = new LeaveTypeBalance();
        // Deserialize json into object fields
        try {
            if(jsonObject.has("leave_code")) {
                drumbeats.leaveCode = jsonObject.getString("leave_code");
            }
            if(jsonObject.has("leave_type")) {
                drumbeats.leaveType = jsonObject.getString("leave_type");
            }
            if(jsonObject.has("leave_type_id")) {
                drumbeats.leaveTypeId = jsonObject.getString("leave_type_id");
            }
            if(jsonObject.has("ob")) {
                drumbeats.ob = jsonObject.getString("ob");
            }
            if(jsonObject.has("accrued")) {
                drumbeats.accrued = jsonObject.getString("accrued");
            }
            if(jsonObject.has("availed")) {
                drumbeats.availed = jsonObject.getString("availed");
            }
            if(jsonObject.has("adjusted")) {
                drumbeats.adjusted = jsonObject.getString("adjusted");
            }
            if(jsonObject.has("closing_balance")) {
                drumbeats.closingBalance = jsonObject.getString("closing_balance");
                // String.replace removes every '.00' occurrence, not only a trailing one, so
                // '12.00' becomes '12' and '0.00' becomes '0'.
                drumbeats.closingBalance = drumbeats.closingBalance.replace(".00", "");
            }
            if(jsonObject.has("negative_balance")) {
                drumbeats.negativeBalance = jsonObject.getInt("negative_balance");
            }
            if(jsonObject.has("can_apply")) {
                drumbeats.canApply = jsonObject.getString("can_apply");
            }
            if(jsonObject.has("document_status")) {
                drumbeats.document_status = jsonObject.getString("document_status");
            }
            if(jsonObject.has("document_no_of_days")) {
                drumbeats.document_no_of_days = jsonObject.getString("document_no_of_days");
            }
            if(jsonObject.has("compoff_required")) {
                drumbeats.compoff_required = jsonObject.getString("compoff_required");
            }
            if(jsonObject.has("compoff_data")) {
                // The list built here replaces the empty default; CompoffData.fromJson decides how
                // its elements are handled.
                drumbeats.compoffDataList = CompoffData.fromJson(jsonObject.getJSONArray("compoff_data"));
            }
            if(jsonObject.has("id")) {
                drumbeats.id = jsonObject.getString("id");
            }
            if(jsonObject.has("applied_leave_count")) {
                drumbeats.applied_leave_count = jsonObject.getString("applied_leave_count");
            }
            if(jsonObject.has("month")) {
                drumbeats.month = jsonObject.getString("month");
            }
        } catch (JSONException e) {
            return null;
        }
        // Return new object
        return drumbeats;
    }

    public String getAccrued() {
        return accrued;
    }

    public String getCanApply() {
        return canApply;
    }

    public String getStrCount() {
        return closingBalance;
    }

    public String getStrType() {
        return leaveCode;
    }

    public String getStrLeaveType() {
        return leaveType;
    }

    public String getAdjusted() {
        return adjusted;
    }

    public String getAvailed() {
        return availed;
    }

    public String getOb() {
        return ob;
    }

    public String getCount() {
        return closingBalance;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public String getLeaveTypeId() {
        return leaveTypeId;
    }

    public int getNegativeBalance() {
        return negativeBalance;
    }

    public String getType() {
        return leaveCode;
    }

    public void setAccrued(String accrued) {
        this.accrued = accrued;
    }

    public void setAdjusted(String adjusted) {
        this.adjusted = adjusted;
    }

    public void setAvailed(String availed) {
        this.availed = availed;
    }

    public void setOb(String ob) {
        this.ob = ob;
    }
    public void setCanApply(String canApply) {
        this.canApply = canApply;
    }
    /**
     * setType and setStrType both write leaveCode, and setCount and setStrCount both write
     * closingBalance, matching the getter aliases. These setters skip the '.00' trimming that
     * fromJson applies.
     */
    public void setType(String leaveCode) {
        this.leaveCode = leaveCode;
    }
    public void setStrCount(String closingBalance) {
        this.closingBalance = closingBalance;
    }
    public void setStrType(String leaveCode) {
        this.leaveCode = leaveCode;
    }
    public void setCount(String closingBalance) {
        this.closingBalance = closingBalance;
    }
    public void setStrLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }
    public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }
    public void setLeaveTypeId(String leaveTypeId) {
        this.leaveTypeId = leaveTypeId;
    }

    public void setNegativeBalance(int negativeBalance) {
        this.negativeBalance = negativeBalance;
    }
    /**
     * Read from the month key in fromJson. It is declared here among the accessors but is set the
     * same way as the other public fields.
     */
    public String month;

    public String getId() {
        return id;
    }

    public String getMonth() {
        return month;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    /**
     * Sets only the ten balance fields. id, month, the document and compoff fields and
     * applied_leave_count keep their defaults, so compoffDataList stays the empty list and the
     * others stay null.
     */
    public LeaveTypeBalance(String closingBalance, String leaveType, String leaveCode, String ob, String accrued, String availed, String adjusted, String leaveTypeId, int negativeBalance, String canApply) {
        this.closingBalance = closingBalance;
        this.leaveCode = leaveCode;
        this.leaveType = leaveType;
        this.ob = ob;
        this.accrued = accrued;
        this.availed = availed;
        this.adjusted = adjusted;
        this.leaveTypeId = leaveTypeId;
        this.negativeBalance = negativeBalance;
        this.canApply = canApply;
    }
    /**
     * Keeps array order, skipping elements that are not JSON objects and those whose parse returns
     * null. For example, an array of five with one malformed compoff_data entry gives four
     * balances.
     */
    public static ArrayList<LeaveTypeBalance> fromJson(JSONArray jsonObjects) {
        ArrayList<LeaveTypeBalance> users = new ArrayList<LeaveTypeBalance>(jsonObjects.length());
        // Process each result in json array, decode and convert to business
        // object
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject drumbeatsJson = null;
            try {
                drumbeatsJson =  jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            LeaveTypeBalance user = LeaveTypeBalance.fromJson(drumbeatsJson);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }
}
