/*
 * Holds one comp-off record, with every field kept as a string, and builds such records from JSON.
 * The single-object fromJson copies each known key only when it is present, leaving absent fields
 * null, and returns null if any read throws. The array fromJson feeds each element through it and
 * keeps only the records that parse, so the result can be shorter than the input. getId and
 * getName are aliases for register_id and total_days.
 */
package com.ixrano.mStoHRM.fragments.leave;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompoffData implements Serializable {
    public String register_id;
    public String total_days;
    public String compoff_days;
    public String compoff_date;
    public String worked_hours;
    public String remarks;
    public String expiry_date;

    /**
     * Reads the keys one by one. Any exception discards the whole record rather than returning it
     * half filled.
     */
    public static CompoffData fromJson(JSONObject jsonObject) {
        CompoffData compoffData = new CompoffData();
        try {
            // Deserialize json into object fields
            // Compoff id

            if (jsonObject.has("register_id")) {
                compoffData.register_id = jsonObject.getString("register_id");
            }
            // Compoff total days
            if (jsonObject.has("total_days"))
                compoffData.total_days = jsonObject.getString("total_days");
            // Compoff remaining days
            if (jsonObject.has("compoff_days"))
                compoffData.compoff_days = jsonObject.getString("compoff_days");
            // Compoff date
            if (jsonObject.has("compoff_date"))
                compoffData.compoff_date = jsonObject.getString("compoff_date");
            // Compoff worked hours
            if (jsonObject.has("worked_hours"))
                compoffData.worked_hours = jsonObject.getString("worked_hours");
            // Compoff remarks
            if (jsonObject.has("remarks"))
                compoffData.remarks = jsonObject.getString("remarks");

            // Compoff expiry date
            if (jsonObject.has("expiry_date"))
                compoffData.expiry_date = jsonObject.getString("expiry_date");

        } catch (Exception e) {
            // A null here tells the array overload to drop this entry.
            return null;
        }
        // Return new object
        return compoffData;
    }

    public String getCompoff_date() {
        return compoff_date;
    }

    public void setCompoff_date(String compoff_date) {
        this.compoff_date = compoff_date;
    }

    public String getCompoff_days() {
        return compoff_days;
    }

    public void setCompoff_days(String compoff_days) {
        this.compoff_days = compoff_days;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    /**
     * Alias for register_id; setId writes the same field.
     */
    public String getId() {
        return register_id;
    }

    public void setId(String id) {
        this.register_id = id;
    }

    /**
     * Returns total_days, and setName writes total_days, so "name" and "total days" are one value.
     */
    public String getName() {
        return total_days;
    }

    public void setName(String name) {
        this.total_days = name;
    }

    public String getRegister_id() {
        return register_id;
    }

    public void setRegister_id(String register_id) {
        this.register_id = register_id;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getTotal_days() {
        return total_days;
    }

    public void setTotal_days(String total_days) {
        this.total_days = total_days;
    }

    public String getWorked_hours() {
        return worked_hours;
    }

    public void setWorked_hours(String worked_hours) {
        this.worked_hours = worked_hours;
    }

    // Factory method to convert an array of JSON objects into a list of objects
    public static ArrayList<CompoffData> fromJson(JSONArray jsonObjects) {
        // Capacity is preset to the input length. For example, three entries where the second is
        // not an object give a list of two records in the original order.
        ArrayList<CompoffData> users = new ArrayList<CompoffData>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                // Entries that are not JSON objects are skipped instead of ending the loop.
                continue;
            }
            CompoffData user = CompoffData.fromJson(userJson);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }
}
