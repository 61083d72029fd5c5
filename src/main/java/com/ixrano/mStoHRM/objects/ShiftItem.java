/*
 * Pairs a shift title with a date string, read from the JSON "title" and "date" keys. The array
 * overload runs the object parser on each element and keeps only the items it returns.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiftItem implements Serializable {


    public String title;
    /**
     * Taken from the JSON key "date" as plain text; no date parsing happens here.
     */
    public String shiftDate;

    public ShiftItem() {

    }

    public ShiftItem(String title, String shiftDate) {
        this.title = title;
        this.shiftDate = shiftDate;
    }

    public String getShiftDate() {
        return shiftDate;
    }

    public String getTitle() {
        return title;
    }

    public void setShiftDate(String shiftDate) {
        this.shiftDate = shiftDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Missing keys leave nulls; a JSONException on either read returns null rather than a partial
     * item.
     */
    public static ShiftItem fromJson(JSONObject jsonObject){
        ShiftItem item = new ShiftItem();
        try {
            if (jsonObject.has("title")) {
                item.title = jsonObject.getString("title");
            }
            if (jsonObject.has("date")) {
                item.shiftDate = jsonObject.getString("date");
            }

        } catch (JSONException e) {
            return null;
        }
        return item;
    }


    /**
     * Non-object elements and null results are skipped, so the list may be shorter than the array.
     */
    public static ArrayList<ShiftItem> fromJson(JSONArray jsonObjects) {
        ArrayList<ShiftItem> items = new ArrayList<ShiftItem>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject object;
            try {
                object = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            ShiftItem item = ShiftItem.fromJson(object);
            if (item != null)
                items.add(item);
        }
        return items;
    }
}
