/*
 * Carries one deduction entry's title, summary and group as strings taken from JSON. The array
 * form turns a JSON array into a list by parsing each object in turn, and missing keys leave their
 * field null.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One deduction item under Sec. 80C to 80CCG, read from JSON (title, summary, itdf_group).
 */
public class EightyCItem implements Serializable {
    public String title;
    public String summary;
    public String itdfGroup;

    public EightyCItem() {}

    /**
     * has() guards each key, so a missing key is not an error; a JSONException on any present key
     * returns null for the whole entry.
     */
    public static EightyCItem fromJson(JSONObject jsonObject) {
        EightyCItem item = new EightyCItem();
        try {
            if (jsonObject.has("title")) {
                item.title = jsonObject.getString("title");
            }
            if (jsonObject.has("summary")) {
                item.summary = jsonObject.getString("summary");
            }
            if (jsonObject.has("itdf_group")) {
                item.itdfGroup = jsonObject.getString("itdf_group");
            }
        } catch (JSONException e) {
            return null;
        }
        return item;
    }

    /**
     * Any exception for an entry, such as a number where an object is expected, skips just that
     * entry, and so does a null item; the list can therefore be shorter than the array.
     */
    public static ArrayList<EightyCItem> fromJson(JSONArray jsonObjects) {
        ArrayList<EightyCItem> items = new ArrayList<EightyCItem>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                EightyCItem item = EightyCItem.fromJson(jsonObjects.getJSONObject(i));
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

    public String getItdfGroup() {
        return itdfGroup;
    }
}
