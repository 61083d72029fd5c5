/*
 * Holds display captions for on-duty fields. They are read from a JSON object that uses the same
 * keys as on-duty records ("client", "from", "to", "in", "out", "purpose", "show_to") but carries
 * label text instead of values. The object overload copies each present key into its caption field
 * and returns null on a read error. The array overload builds a list from the entries that parse.
 * Most getter and setter names have a lower-case letter after get or set, such as getfromCaption,
 * so callers must match that spelling.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OndutyCaption implements Serializable{
	public String clientCaption;
	public String fromCaption;
	public String toCaption;
	public String inCaption;
	public String outCaption;
	public String purposeCaption;
	public String showTo;
	// Make a new default object.
	public OndutyCaption() {

	}

	// Fill underline class attributes
	public static OndutyCaption fromJson(JSONObject jsonObject) {
		// Each key maps to its own field, so the read order does not change the result. A missing
		// key leaves that caption null.
		OndutyCaption b = new OndutyCaption();
		try {
			// Deserialize json into object fields
		      if (!jsonObject.has("client")){
		      }else{
			b.setClientCaption(jsonObject.getString("client"));
		      }
		      if (!jsonObject.has("from")){
		      }else{
			b.setfromCaption(jsonObject.getString("from"));
		      }
		      if (!jsonObject.has("to")){
		      }else{
			b.settoCaption(jsonObject.getString("to"));
		      }
		      if (!jsonObject.has("show_to")){
		      }else{
			// "show_to" goes into showTo, which, unlike its neighbours, has no Caption suffix.
			b.setshowTo(jsonObject.getString("show_to"));
		      }
		      if (!jsonObject.has("in")){
		      }else{
			b.setinCaption(jsonObject.getString("in"));
		      }
		      if (!jsonObject.has("out")){
		      }else{
			b.setoutCaption(jsonObject.getString("out"));
		      }
		      if (!jsonObject.has("purpose")){
		      }else{
			b.setpurposeCaption(jsonObject.getString("purpose"));
		      }

		} catch (JSONException e) {
			return null;
		}
		return b;
	}
	public String getClientCaption() {
		return clientCaption;
	}

	public String getfromCaption() {
		return fromCaption;
	}
	
	public String getinCaption() {
		return inCaption;
	}
	public String getoutCaption() {
		return outCaption;
	}
	
	public String getpurposeCaption() {
		return purposeCaption;
	}
	public String getshowTo() {
		return showTo;
	}
	public String gettoCaption() {
		return toCaption;
	}
	
	public void setClientCaption(String t) {
		this.clientCaption = t;
	}
	public void setfromCaption(String t) {
		this.fromCaption = t;
	}
	public void setinCaption(String t) {
		this.inCaption = t;
	}
	public void setoutCaption(String t) {
		this.outCaption = t;
	}
	public void setpurposeCaption(String t) {
		this.purposeCaption = t;
	}
	public void setshowTo(String t) {
		this.showTo = t;
	}
	public void settoCaption(String t) {
		this.toCaption = t;
	}
	
	// Builds a list from a JSON array, skipping unreadable entries
		public static ArrayList<OndutyCaption> fromJson(JSONArray jsonObjects) {
			// An empty array, or one where no entry parses, gives an empty list rather than null.
			ArrayList<OndutyCaption> qs = new ArrayList<OndutyCaption>(jsonObjects.length());
			for (int i = 0; i < jsonObjects.length(); i++) {
				JSONObject q = null;
				try {
					q = jsonObjects.getJSONObject(i);
				} catch (Exception e) {
					continue;
				}
				OndutyCaption localmessage = OndutyCaption.fromJson(q);
				if (localmessage != null) {
					qs.add(localmessage);
				}
			}
			return qs;
		}
}
