/*
 * Represents an on-duty application as flat strings parsed from JSON: client, date range, in and
 * out times, purpose, worked hours, reason, image, status, show_to, applicant name and ecode, and
 * application id. fromJson(JSONObject) reads each key only if it is present and maps short keys
 * such as "from", "to", "in", "out", "img" and "id" to the longer fields. The array overload
 * repeats this for each entry and keeps the non-null results. Fields that are never read stay
 * null.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Onduty implements Serializable{
	public String client;
	public String start_date;
	public String end_date;
	public String in_time;
	public String out_time;
	public String purpose;
	public String worked_hours;
	public String reason;
	public String profileImage = null;
	public String status;
	public String show_to;
	public String name;
	public String ecode;
	public String applicationId;
	// Make a new default object.
	public Onduty() {

	}

	// Fill underline class attributes
	public static Onduty fromJson(JSONObject jsonObject) {
		// Keys are read in a fixed order, so a later key can overwrite an earlier one. A single
		// JSONException anywhere returns null for the whole record.
		Onduty b = new Onduty();
		try {
			// Deserialize json into object fields
		      if (!jsonObject.has("client")){
		      }else{
			b.setClient(jsonObject.getString("client"));
		      }
		      if (!jsonObject.has("from")){
		      }else{
			b.setStartDate(jsonObject.getString("from"));
		      }
		      if (!jsonObject.has("to")){
		      }else{
			b.setEndDate(jsonObject.getString("to"));
		      }
		      if (!jsonObject.has("in")){
		      }else{
			b.setInTime(jsonObject.getString("in"));
		      }
		      if (!jsonObject.has("out")){
		      }else{
			b.setOutTime(jsonObject.getString("out"));
		      }
		      if (!jsonObject.has("purpose")){
		      }else{
			b.setPurpose(jsonObject.getString("purpose"));
		      }
		      // Both "hours" and "worked_hours" feed worked_hours, and when both are present the
		      // later read wins. For example, {"hours":"4","worked_hours":"5"} leaves "5".
		      if (!jsonObject.has("hours")){
		      }else{
			b.setWorkedHours(jsonObject.getString("hours"));
		      }
		      if (!jsonObject.has("worked_hours")){
		      }else{
			b.setWorkedHours(jsonObject.getString("worked_hours"));
		      }
		      if (!jsonObject.has("reason")){
		      }else{
			b.setReason(jsonObject.getString("reason"));
		      }
		      // "img" is stored unchanged in profileImage; nothing here decodes it or treats it as
		      // a URL.
		      if (!jsonObject.has("img")){
		      }else{
		    	  b.setProfileImage(jsonObject.getString("img"));
		      }
		      if (!jsonObject.has("status")){
		      }else{
		    	  b.setStatus(jsonObject.getString("status"));
		      }
		      if (!jsonObject.has("show_to")){
		      }else{
		    	  b.setShowTo(jsonObject.getString("show_to"));
		      }
		      if (!jsonObject.has("name")){
		      }else{
		    	  b.setName(jsonObject.getString("name"));
		      }
		      if (!jsonObject.has("ecode")){
		      }else{
		    	  b.setEcode(jsonObject.getString("ecode"));
		      }
		      // The JSON "id" becomes applicationId.
		      if (!jsonObject.has("id")){
		      }else{
		    	  b.setApplicationId(jsonObject.getString("id"));
		      }

		} catch (JSONException e) {
			return null;
		}
		return b;
	}
	public String getApplicationId() {
		return applicationId;
	}
	
	public String getClient() {
		return client;
	}
	public String getEcode() {
		return ecode;
	}
	public String getEndDate() {
		return end_date;
	}

	public String getInTime() {
		return in_time;
	}

	public String getName() {
		return name;
	}
	public String getOutTime() {
		return out_time;
	}
    public String getProfileImage() {
    	return profileImage;
    }
	public String getPurpose() {
		return purpose;
	}
	public String getReason() {
		return reason;
	}
	
	public String getShowTo() {
		return show_to;
	}
	public String getStartDate() {
		return start_date;
	}
	public String getStatus() {
		return status;
	}
	public String getWorkedHours() {
		return worked_hours;
	}
	public void setApplicationId(String id) {
		this.applicationId = id;
	}
	
	public void setClient(String client) {
		this.client = client;
	}
	public void setEcode(String e) {
		this.ecode = e;
	}
	public void setEndDate(String end_date) {
		this.end_date = end_date;
	}
	public void setInTime(String i) {
		this.in_time = i;
	}
	public void setName(String n) {
		this.name = n;
	}
	public void setOutTime(String out_time) {
		this.out_time = out_time;
	}
	public void setProfileImage(String l) {
		this.profileImage = l;
	}
	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}
	public void setReason(String reason){
		this.reason = reason;
	}
	public void setShowTo(String ro) {
		this.show_to = ro;
	}

	public void setStartDate(String s) {
		this.start_date = s;
	}
	public void setStatus(String stat) {
		this.status = stat;
	}
	public void setWorkedHours(String worked_hours) {
		this.worked_hours = worked_hours;
	}
	// Builds a list from a JSON array, skipping unreadable entries
		public static ArrayList<Onduty> fromJson(JSONArray jsonObjects) {
			// The list is presized to the input length. Entries that getJSONObject rejects, and
			// records that fromJson returns as null, are skipped, so [{"id":"1"}, "x"] gives one
			// item.
			ArrayList<Onduty> qs = new ArrayList<Onduty>(jsonObjects.length());
			for (int i = 0; i < jsonObjects.length(); i++) {
				JSONObject q = null;
				try {
					q = jsonObjects.getJSONObject(i);
				} catch (Exception e) {
					continue;
				}
				Onduty localmessage = Onduty.fromJson(q);
				if (localmessage != null) {
					qs.add(localmessage);
				}
			}
			return qs;
		}
}
