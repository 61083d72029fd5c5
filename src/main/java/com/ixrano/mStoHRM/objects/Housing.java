/*
 * Holds a title, summary and code read from JSON. The single-object parser copies each field, and
 * the array parser calls it for each element and collects the results in an ArrayList. Keys
 * missing from the JSON leave the matching field null.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Housing implements Serializable{
    public String title;
    public String summary;
    public String code;




    public Housing() {}

    /**
     * Each key is copied only when has() finds it, so an object with none of the three keys still
     * gives a Housing with all fields null. A JSONException from any read discards the partly
     * filled object and returns null.
     */
    public static Housing fromJson(JSONObject jsonObject) {
        Housing drumbeats = new Housing();
        // Deserialize json into object fields
        try {
            if(jsonObject.has("title")) {
                drumbeats.title = jsonObject.getString("title");
            }
            if(jsonObject.has("summary")) {
                drumbeats.summary = jsonObject.getString("summary");
            }
            if(jsonObject.has("code")) {
                drumbeats.code = jsonObject.getString("code");
            }

        } catch (JSONException e) {
            return null;
        }
        // Return new object
        return drumbeats;
    }

    public String getCode() {
        return code;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public Housing(String title, String summary, String code) {
        this.title = title;
        this.summary = summary;
        this.code = code;

    }
    /**
     * Order is kept, but elements that are not JSON objects, or that parse to null, are skipped.
     * An array of three whose second element is a number gives a list of two.
     */
    public static ArrayList<Housing> fromJson(JSONArray jsonObjects) {
        ArrayList<Housing> users = new ArrayList<Housing>(jsonObjects.length());
        // Process each result in json array, decode and convert to business
        // object
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject drumbeatsJson = null;
            try {
                drumbeatsJson =  jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            Housing user = Housing.fromJson(drumbeatsJson);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }
}
