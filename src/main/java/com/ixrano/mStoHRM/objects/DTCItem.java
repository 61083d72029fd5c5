/*
 * Holds one calculator row as four strings copied from JSON, mapping the "editable" key to
 * isEditable. The array form calls the single-object form for each entry and keeps only the items
 * it returns. Missing keys leave their fields null, and a key that cannot be read as a string
 * discards the whole item.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of the income tax calculator, read from JSON (title, summary, code, editable).
 */
public class DTCItem implements Serializable {
    public String title;
    public String summary;
    public String code;
    public String isEditable;

    public DTCItem() {}

    /**
     * Each key is checked with has() first, so a missing key is not an error; any JSONException
     * from getString returns null rather than a partly filled item.
     */
    public static DTCItem fromJson(JSONObject jsonObject) {
        DTCItem item = new DTCItem();
        try {
            if (jsonObject.has("title")) {
                item.title = jsonObject.getString("title");
            }
            if (jsonObject.has("summary")) {
                item.summary = jsonObject.getString("summary");
            }
            if (jsonObject.has("code")) {
                item.code = jsonObject.getString("code");
            }
            if (jsonObject.has("editable")) {
                item.isEditable = jsonObject.getString("editable");
            }
        } catch (JSONException e) {
            return null;
        }
        return item;
    }

    /**
     * The list is sized to the array length but may end shorter. An entry that is not an object
     * makes getJSONObject throw and is skipped, and a null from fromJson is dropped, so
     * [{"title":"A"}, 5] yields one item.
     */
    public static ArrayList<DTCItem> fromJson(JSONArray jsonObjects) {
        ArrayList<DTCItem> items = new ArrayList<DTCItem>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                DTCItem item = DTCItem.fromJson(jsonObjects.getJSONObject(i));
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

    public String getCode() {
        return code;
    }

    public String getIsEditable() {
        return isEditable;
    }
}
