/*
 * Reads an employee's family members from JSON into objects with four string fields, mapping
 * "date_of_birth" to dob. The array form calls the object form for each entry. The class does not
 * implement Serializable, so it cannot be passed as a Serializable extra.
 */
package com.ixrano.mStoHRM.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One family member of the employee, read from JSON (name, relation, date_of_birth, school_going).
 */
public class FamilyMember {
    public String name;
    public String relation;
    public String dob;
    /**
     * Kept as the raw string from JSON; nothing here turns it into a boolean.
     */
    public String schoolGoing;

    public FamilyMember() {}

    /**
     * Keys are read only when present; a JSONException from any of them drops the whole member by
     * returning null.
     */
    public static FamilyMember fromJson(JSONObject jsonObject) {
        FamilyMember member = new FamilyMember();
        try {
            if (jsonObject.has("name")) {
                member.name = jsonObject.getString("name");
            }
            if (jsonObject.has("relation")) {
                member.relation = jsonObject.getString("relation");
            }
            if (jsonObject.has("date_of_birth")) {
                member.dob = jsonObject.getString("date_of_birth");
            }
            if (jsonObject.has("school_going")) {
                member.schoolGoing = jsonObject.getString("school_going");
            }
        } catch (JSONException e) {
            return null;
        }
        return member;
    }

    /**
     * Any exception while reading an entry, including one that is not an object, skips it, and
     * null members are left out, so [{"name":"A"}, "x"] gives one member.
     */
    public static ArrayList<FamilyMember> fromJson(JSONArray jsonObjects) {
        ArrayList<FamilyMember> members = new ArrayList<FamilyMember>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                FamilyMember member = FamilyMember.fromJson(jsonObjects.getJSONObject(i));
                if (member != null) {
                    members.add(member);
                }
            } catch (Exception e) {
            }
        }
        return members;
    }

    public String getName() {
        return name;
    }

    public String getDOB() {
        return dob;
    }

    public String getRelation() {
        return relation;
    }

    public String getSchoolGoing() {
        return schoolGoing;
    }
}
