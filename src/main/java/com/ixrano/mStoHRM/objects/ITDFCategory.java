/*
 * Maps a JSON object with snake_case keys such as section_id, itdf_group and can_edit onto six
 * public String fields. A JSON array is mapped onto a list by parsing each element with the
 * single-object method. The fields are public and also have getters and setters, so callers may
 * use either. Nothing is converted, so canEdit stays a string rather than a boolean.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ITDFCategory implements Serializable{

    public String sectionId;
    public String itdfGroup;
    public String description;
    public String helptext;
    public String summary;
    public String canEdit;





    public ITDFCategory() {}

    /**
     * Each field is filled only when its key is present; otherwise it stays null. A JSONException
     * from any getString stops the parse, and the caller gets null instead of a partly filled
     * object.
     */
    public static ITDFCategory fromJson(JSONObject jsonObject) {
        ITDFCategory drumbeats = new ITDFCategory();
        // Deserialize json into object fields
        try {
            if(jsonObject.has("section_id")) {
                drumbeats.sectionId = jsonObject.getString("section_id");
            }
            if(jsonObject.has("itdf_group")) {
                drumbeats.itdfGroup = jsonObject.getString("itdf_group");
            }
            if(jsonObject.has("description")) {
                drumbeats.description = jsonObject.getString("description");
            }
            if(jsonObject.has("helptext")) {
                drumbeats.helptext = jsonObject.getString("helptext");
            }
            if(jsonObject.has("summary")) {
                drumbeats.summary = jsonObject.getString("summary");
            }
            if(jsonObject.has("can_edit")) {
                drumbeats.canEdit = jsonObject.getString("can_edit");
            }

        } catch (JSONException e) {
            return null;
        }
        // Return new object
        return drumbeats;
    }

    public String getCanEdit() {
        return canEdit;
    }

    public String getDescription() {
        return description;
    }

    public String getHelptext() {
        return helptext;
    }

    public String getITDFGroup() {
        return itdfGroup;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getSummary() {
        return summary;
    }

    public void setCanEdit(String canEdit) {
        this.canEdit = canEdit;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHelptext(String helptext) {
        this.helptext = helptext;
    }

    public void setITDFGroup(String itdfGroup) {
        this.itdfGroup = itdfGroup;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * The parameter order puts canEdit before summary, unlike the field declarations. Assignment
     * is by name, so callers must follow this signature, not the field order.
     */
    public ITDFCategory(String sectionId, String itdfGroup, String description,
                        String helptext, String canEdit, String summary) {
        this.sectionId = sectionId;
        this.itdfGroup = itdfGroup;
        this.description = description;
        this.helptext = helptext;
        this.summary = summary;
        this.canEdit = canEdit;

    }
    /**
     * The list is sized from the array length up front. An element that getJSONObject rejects is
     * skipped with continue, and a null from the object parser is dropped. The result can
     * therefore be shorter than the input, but it keeps the input order.
     */
    public static ArrayList<ITDFCategory> fromJson(JSONArray jsonObjects) {
        ArrayList<ITDFCategory> users = new ArrayList<ITDFCategory>(jsonObjects.length());
        // Process each result in json array, decode and convert to business
        // object
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject drumbeatsJson = null;
            try {
                drumbeatsJson =  jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            ITDFCategory user = ITDFCategory.fromJson(drumbeatsJson);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }
}
