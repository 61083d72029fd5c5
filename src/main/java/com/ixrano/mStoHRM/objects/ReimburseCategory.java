/*
 * Represents a reimbursement category as strings: a group title, code, description, summary,
 * template, an apply flag, eligibility, and the applied, approved, paid, rejected and balance
 * values. Values arrive through the twelve-argument constructor, the setters, or fromJson, which
 * copies each JSON key that is present into its matching field. The array overload applies
 * fromJson to every element and keeps only the successful results. Nothing here converts or checks
 * the numeric-looking fields, so they hold whatever text the source supplied.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReimburseCategory implements Serializable{
    /**
     * Read from the JSON key "group".
     */
    public String reimburseGroupTitle;
    public String description;
    /**
     * Has a getter but no setter; after construction it changes only through fromJson or by
     * writing the public field.
     */
    public String code;
    public String summary;
    public String template;
    /**
     * Read from the "can_apply" key and kept as raw text; no boolean conversion happens here.
     */
    public String canApplyStatus;
    public String eligibility;
    public String applied;
    public String approved;
    public String paid;
    public String rejected;
    public String balance;

    public ReimburseCategory() {

    }

    /**
     * Arguments follow the field declaration order. With twelve adjacent String parameters,
     * swapping two still compiles silently, so callers must follow this order exactly.
     */
    public ReimburseCategory(String reimburseGroupTitle, String description, String code, String summary, String template, String canApplyStatus, String eligibility, String applied, String approved, String paid, String rejected, String balance) {
        this.reimburseGroupTitle = reimburseGroupTitle;
        this.description = description;
        this.code = code;
        this.summary = summary;
        this.template = template;
        this.canApplyStatus = canApplyStatus;
        this.eligibility = eligibility;
        this.applied = applied;
        this.approved = approved;
        this.paid = paid;
        this.rejected = rejected;
        this.balance = balance;
    }

    public String getApplied() {
        return applied;
    }

    public String getApproved() {
        return approved;
    }

    public String getBalance() {
        return balance;
    }

    public String getCanApplyStatus() {
        return canApplyStatus;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getEligibility() {
        return eligibility;
    }

    public String getPaid() {
        return paid;
    }

    public String getReimburseGroupTitle() {
        return reimburseGroupTitle;
    }

    public String getRejected() {
        return rejected;
    }

    public String getSummary() {
        return summary;
    }

    public String getTemplate() {
        return template;
    }

    public void setApplied(String applied) {
        this.applied = applied;
    }

    public void setApproved(String approved) {
        this.approved = approved;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCanApplyStatus(String canApplyStatus) {
        this.canApplyStatus = canApplyStatus;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEligibility(String eligibility) {
        this.eligibility = eligibility;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public void setReimburseGroupTitle(String reimburseGroupTitle) {
        this.reimburseGroupTitle = reimburseGroupTitle;
    }

    public void setRejected(String rejected) {
        this.rejected = rejected;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    /**
     * Each key is copied only if present, so absent keys leave nulls. If any getString throws
     * JSONException, the partly filled item is discarded and null is returned.
     */
    public static ReimburseCategory fromJson(JSONObject jsonObject){
        ReimburseCategory item = new ReimburseCategory();
        try {
            if(jsonObject.has("group")){
                item.reimburseGroupTitle = jsonObject.getString("group");
            }
            if(jsonObject.has("description")){
                item.description = jsonObject.getString("description");
            }
            if(jsonObject.has("code")){
                item.code = jsonObject.getString("code");
            }
            if(jsonObject.has("summary")){
                item.summary = jsonObject.getString("summary");
            }
            if(jsonObject.has("template")){
                item.template = jsonObject.getString("template");
            }
            if(jsonObject.has("can_apply")){
                item.canApplyStatus = jsonObject.getString("can_apply");
            }
            if(jsonObject.has("eligibility")){
                item.eligibility = jsonObject.getString("eligibility");
            }
            if(jsonObject.has("applied")){
                item.applied = jsonObject.getString("applied");
            }
            if(jsonObject.has("approved")){
                item.approved = jsonObject.getString("approved");
            }
            if(jsonObject.has("paid")){
                item.paid = jsonObject.getString("paid");
            }
            if(jsonObject.has("rejected")){
                item.rejected = jsonObject.getString("rejected");
            }
            if(jsonObject.has("balance")){
                item.balance = jsonObject.getString("balance");
            }
        } catch (JSONException e) {
            return null;
        }
        return item;
    }

    /**
     * Skips array elements that are not objects and those that fromJson returns as null, so the
     * list can be shorter than the array; an empty array gives an empty list.
     */
    public static ArrayList<ReimburseCategory> fromJson(JSONArray jsonObjects) {
        ArrayList<ReimburseCategory> items = new ArrayList<ReimburseCategory>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject object;
            try {
                object = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            ReimburseCategory item = ReimburseCategory.fromJson(object);
            if (item != null)
                items.add(item);
        }
        return items;
    }

}
