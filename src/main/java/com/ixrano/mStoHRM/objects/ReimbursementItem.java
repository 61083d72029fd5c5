/*
 * Holds a reimbursement application summary as strings: title, summary, code, application date,
 * status, template and reg_id. fromJson copies each present key from a JSON object, and its array
 * overload applies it to every element and drops failures. fromJsonString works differently: it
 * parses a raw response string, reads only code, template and reg_id from its nested "result"
 * object, and never returns null.
 */
package com.ixrano.mStoHRM.objects;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReimbursementItem implements Serializable {

    public String title;
    public String summary;
    public String code;
    /**
     * Read from the "applied_date" key.
     */
    public String applicationDate;
    public String status;
    public String template;
    /**
     * Read from the "reg_id" key.
     */
    public String regId;
  

    public ReimbursementItem() {

    }

    public ReimbursementItem(String title, String summary, String code, String applicationDate, String status, String template, String regId) {
        this.title = title;
        this.summary = summary;
        this.code = code;
        this.applicationDate = applicationDate;
        this.status = status;
        this.template = template;
        this.regId = regId;
    }

    public String getApplicationDate() {
        return applicationDate;
    }

    public String getCode() {
        return code;
    }

    public String getRegId() {
        return regId;
    }

    public String getStatus() {
        return status;
    }

    public String getSummary() {
        return summary;
    }

    public String getTemplate() {
        return template;
    }

    public String getTitle() {
        return title;
    }

    public void setApplicationDate(String applicationDate) {
        this.applicationDate = applicationDate;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Absent keys leave fields null; any JSONException during reading discards the item and
     * returns null, so callers must null-check.
     */
    public static ReimbursementItem fromJson(JSONObject jsonObject){
        ReimbursementItem item = new ReimbursementItem();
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
            if (jsonObject.has("applied_date")) {
                item.applicationDate = jsonObject.getString("applied_date");
            }
            if (jsonObject.has("status")) {
                item.status = jsonObject.getString("status");
            }
            if (jsonObject.has("template")) {
                item.template = jsonObject.getString("template");
            }
            if (jsonObject.has("reg_id")) {
                item.regId = jsonObject.getString("reg_id");
            }
        } catch (JSONException e) {
            return null;
        }
        return item;
    }

  
    /**
     * Elements that are not JSON objects, or that fromJson rejects, are skipped; an empty array
     * yields an empty list.
     */
    public static ArrayList<ReimbursementItem> fromJson(JSONArray jsonObjects) {
        ArrayList<ReimbursementItem> items = new ArrayList<ReimbursementItem>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject object;
            try {
                object = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            ReimbursementItem item = ReimbursementItem.fromJson(object);
            if (item != null)
                items.add(item);
        }
        return items;
    }
    
  /**
   * Expects a top-level JSON string holding a "result" object. For example,
   * {"result":{"code":"C1","reg_id":"7"}} gives an item with code "C1" and regId "7", while
   * template, title, summary, status and applicationDate stay null. If the string does not parse,
   * an item is still returned rather than null, so callers cannot detect failure by a null check.
   */
  public static ReimbursementItem fromJsonString(String jsonObject, Context context) {
    ReimbursementItem item = new ReimbursementItem();
    try {
      JSONObject jsonObject1 = new JSONObject(jsonObject);
      // getJSONObject throws JSONException when "result" is missing or is not an object, so
      // parsing ends before any field is set.
      JSONObject resultObject = jsonObject1.getJSONObject("result");
            if (resultObject.has("code")) {
                item.setCode(resultObject.getString("code"));
            }
            if (resultObject.has("template")) {
                item.setTemplate(resultObject.getString("template"));
            }
            if (resultObject.has("reg_id")) {
                item.setRegId(resultObject.getString("reg_id"));
            }
    } catch (JSONException e) {
      // A malformed response leaves the remaining fields unset
    }

    return item;
  }
   
}
