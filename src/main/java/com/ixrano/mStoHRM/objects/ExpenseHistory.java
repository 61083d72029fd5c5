/*
 * Maps expense-group JSON objects to objects with five string fields, keeping the amount and date
 * as the server's text rather than parsing them. The array form pulls each entry with
 * getJSONObject and passes it to the object form. One malformed entry therefore costs only itself,
 * not the whole list.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One expense group (an application) of the employee's expense history.
 */
public class ExpenseHistory implements Serializable {

    public String groupId;
    public String title;
    public String totalAmount;
    public String appliedDate;
    public String status;

    public ExpenseHistory() {}

    public String getGroupId() {
        return groupId;
    }

    public String getTitle() {
        return title;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getAppliedDate() {
        return appliedDate;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Missing keys leave fields null. A JSONException returns null.
     */
    public static ExpenseHistory fromJson(JSONObject jsonObject) {
        // Present keys are copied in turn, so if a later getString throws, the values already
        // copied are lost along with the discarded item.
        ExpenseHistory item = new ExpenseHistory();
        try {
            if (jsonObject.has("group_id")) {
                item.groupId = jsonObject.getString("group_id");
            }
            if (jsonObject.has("title")) {
                item.title = jsonObject.getString("title");
            }
            if (jsonObject.has("total_amount")) {
                item.totalAmount = jsonObject.getString("total_amount");
            }
            if (jsonObject.has("applied_date")) {
                item.appliedDate = jsonObject.getString("applied_date");
            }
            if (jsonObject.has("status")) {
                item.status = jsonObject.getString("status");
            }
        } catch (JSONException e) {
            return null;
        }
        return item;
    }

    /**
     * Entries that are not objects or that fail to parse are skipped.
     */
    public static ArrayList<ExpenseHistory> fromJson(JSONArray jsonObjects) {
        // The capacity matches the array length; skipped entries make the list shorter, and an
        // empty array gives an empty list.
        ArrayList<ExpenseHistory> items = new ArrayList<ExpenseHistory>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject object;
            try {
                // getJSONObject throws for an entry that is not an object, such as a number or a
                // string, and continue moves on to the next index.
                object = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            ExpenseHistory item = ExpenseHistory.fromJson(object);
            // A null here means fromJson hit a JSONException; the entry is dropped rather than
            // added as null, so the list never holds null.
            if (item != null)
                items.add(item);
        }
        return items;
    }
}
