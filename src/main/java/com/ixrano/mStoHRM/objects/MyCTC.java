/*
 * Holds one pay component (type, description, amount and style) as raw strings read from JSON.
 * Parsing goes key by key and is tolerant: an absent key leaves its field null, and only a read
 * error discards the whole object. The array overload builds the list by calling the object
 * overload on each entry and skipping anything that is not a JSON object or that parses to null.
 * The amount stays text, so no numeric conversion or rounding happens here.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCTC implements Serializable {
	public String mypay_type;
	public String description;
	public String amount;
	public String style;
	// Make a new default object.
	public MyCTC() {

	}

	// Fill underline class attributes
	public static MyCTC fromJson(JSONObject jsonObject) {
		// The "type" key feeds the mypay_type field; the other keys have the same names as their
		// fields.
		MyCTC b = new MyCTC();
		try {
			// Deserialize json into object fields
		      if (!jsonObject.has("type")){
		      }else{
			b.setPayType(jsonObject.getString("type"));
		      }
		     if (!jsonObject.has("amount")){
		      }else{
			b.setPayAmount(jsonObject.getString("amount"));
		      }
		     if (!jsonObject.has("description")){
		      }else{
		    	  b.setPayDescription(jsonObject.getString("description"));
		      }
               if (!jsonObject.has("style")){
		      }else{
			b.setPayStyle(jsonObject.getString("style"));
				 }
		} catch (JSONException e) {
			return null;
		}
		return b;
	}
	public String getPayAmount() {
		return amount;
	}

	public String getPayDescription() {
		return description;
	}

	public String getPayStyle() {
		return style;
	}

	public String getPayType() {
		return mypay_type;
	}

	public void setPayAmount(String amount) {
		this.amount = amount;
	}

	public void setPayDescription(String description) {
		this.description = description;
	}

	public void setPayStyle(String style) {
		this.style = style;
	}
	
	public void setPayType(String mypay_type) {
		this.mypay_type = mypay_type;
	}
	
	// Made full CTC object
	public MyCTC(String t, String d, String a, String s) {
		// Arguments come as type, description, amount, style, which is not the order fromJson
		// reads them in.
		mypay_type = t;
		description = d;
		amount = a;
		style = s;
	}
	
	public static ArrayList<MyCTC> fromJson(JSONArray jsonObjects) {
		// An empty array gives an empty list, not null.
		ArrayList<MyCTC> qs = new ArrayList<MyCTC>(jsonObjects.length());
		for (int i = 0; i < jsonObjects.length(); i++) {
			JSONObject q = null;
			try {
				q = jsonObjects.getJSONObject(i);
			} catch (Exception e) {
				continue;
			}
			MyCTC localmessage = MyCTC.fromJson(q);
			if (localmessage != null) {
				qs.add(localmessage);
			}
		}
		return qs;
	}
}
