package com.ixrano.mStoHRM.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One choice of a server-sent list ("id", "name").
 */
public class CityList {

    public String id;
    public String name;

    public CityList() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Absent keys leave fields null. A JSONException returns null.
     */
    public static CityList fromJson(JSONObject jsonObject) {
        CityList item = new CityList();
        try {
            if (jsonObject.has("id")) {
                item.id = jsonObject.getString("id");
            }
            if (jsonObject.has("name")) {
                item.name = jsonObject.getString("name");
            }
        } catch (JSONException e) {
            return null;
        }
        return item;
    }

    /**
     * Entries that are not objects, or that fromJson rejects, are skipped.
     */
    public static ArrayList<CityList> fromJson(JSONArray jsonArray) {
        ArrayList<CityList> items = new ArrayList<CityList>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                CityList item = fromJson(jsonArray.getJSONObject(i));
                if (item != null) {
                    items.add(item);
                }
            } catch (JSONException e) {
            }
        }
        return items;
    }
}
