/*
 * Represents one life insurance entry with name, amount, date, status, policy number, premium type
 * and relation, all kept as Strings. The single-object parser copies each key that is present. The
 * array parser applies it to every object element of a JSON array and collects the non-null
 * results in order.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeInsurance implements Serializable{
    public String name;
    /**
     * amount and date are held exactly as the JSON text gives them; this class does no numeric or
     * date parsing.
     */
    public String amount;
    public String date;
    public String status;
    public String policyNumber;
    public String premiumType;
    public String relation;




    public LifeInsurance() {}

    /**
     * A missing key leaves its field null, so an empty JSON object gives an instance with all
     * seven fields null. A JSONException from any read returns null instead.
     */
    public static LifeInsurance fromJson(JSONObject jsonObject) {
        LifeInsurance drumbeats = new LifeInsurance();
        // Deserialize json into object fields
        try {
            if(jsonObject.has("name")) {
                drumbeats.name = jsonObject.getString("name");
            }
            if(jsonObject.has("amount")) {
                drumbeats.amount = jsonObject.getString("amount");
            }
            if(jsonObject.has("date")) {
                drumbeats.date = jsonObject.getString("date");
            }
            if(jsonObject.has("status")) {
                drumbeats.status = jsonObject.getString("status");
            }
            // policy_number and premium_type are the only keys whose spelling differs from the
            // field names.
            if(jsonObject.has("policy_number")) {
                drumbeats.policyNumber = jsonObject.getString("policy_number");
            }
            if(jsonObject.has("premium_type")) {
                drumbeats.premiumType = jsonObject.getString("premium_type");
            }
            if(jsonObject.has("relation")) {
                drumbeats.relation = jsonObject.getString("relation");
            }
        } catch (JSONException e) {
            return null;
        }
        // Return new object
        return drumbeats;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getPolicyNumber() {
        return policyNumber;
    }

    public String getPremiumType() {
        return premiumType;
    }

    public String getRelation() {
        return relation;
    }

    public String getStatus() {
        return status;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPolicyNumber(String policyNumber) {
        this.policyNumber = policyNumber;
    }

    public void setPremiumType(String premiumType) {
        this.premiumType = premiumType;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    /**
     * The arguments are positional Strings in the same order as the field declarations, so
     * swapping two of them compiles without error.
     */
    public LifeInsurance(String name, String amount, String date, String status, String policyNumber, String premiumType, String relation) {
        this.name = name;
        this.amount = amount;
        this.date = date;
        this.status = status;
        this.policyNumber = policyNumber;
        this.premiumType = premiumType;
        this.relation = relation;

    }
    /**
     * Elements that getJSONObject rejects are skipped with continue, and null parse results are
     * dropped. An array of two objects and one string gives a list of two.
     */
    public static ArrayList<LifeInsurance> fromJson(JSONArray jsonObjects) {
        ArrayList<LifeInsurance> users = new ArrayList<LifeInsurance>(jsonObjects.length());
        // Process each result in json array, decode and convert to business
        // object
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject drumbeatsJson = null;
            try {
                drumbeatsJson =  jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            LifeInsurance user = LifeInsurance.fromJson(drumbeatsJson);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }
}
