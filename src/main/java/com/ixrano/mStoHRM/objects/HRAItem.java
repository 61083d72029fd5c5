/*
 * Holds one rent row's title, summary and submitted flag as strings copied from JSON, with an
 * array form that parses each entry through the object form. Missing keys leave their fields null.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One month of rent paid for House Rent Allowance, read from JSON (title, summary, submitted).
 */
public class HRAItem implements Serializable {
    public String title;
    public String summary;
    /**
     * Stays the server's text; it is not converted to a boolean.
     */
    public String submitted;

    public HRAItem() {}

    /**
     * A JSONException on any present key returns null instead of a partly filled item.
     */
    public static HRAItem fromJson(JSONObject jsonObject) {
        HRAItem item = new HRAItem();
        try {
            if (jsonObject.has("title")) {
                item.title = jsonObject.getString("title");
            }
            if (jsonObject.has("summary")) {
                item.summary = jsonObject.getString("summary");
            }
            if (jsonObject.has("submitted")) {
                item.submitted = jsonObject.getString("submitted");
            }
        } catch (JSONException e) {
            return null;
        }
        return item;
    }

    /**
     * Entries that throw, such as non-objects, and entries parsed to null are left out, so the
     * list may be shorter than the array.
     */
    public static ArrayList<HRAItem> fromJson(JSONArray jsonObjects) {
        ArrayList<HRAItem> items = new ArrayList<HRAItem>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                HRAItem item = HRAItem.fromJson(jsonObjects.getJSONObject(i));
                if (item != null) {
                    items.add(item);
                }
            } catch (Exception e) {
            }
        }
        return items;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getSubmitted() {
        return submitted;
    }
}
