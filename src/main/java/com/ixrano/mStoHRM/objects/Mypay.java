/*
 * Has the same shape as MyCTC, for payslip lines: type, description, amount and style strings
 * filled from JSON by a tolerant key-by-key reader, plus an array overload that skips unreadable
 * entries. pdfFromJson separately pulls the "content" string out of a response's "result" object.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mypay implements Serializable{

	public String mypay_type;
	public String description;
	public String amount;
	public String style;
	// Make a new default object.
	public Mypay() {

	}

	// Fill underline class attributes
	public static Mypay fromJson(JSONObject jsonObject) {
		// Returns null on a JSONException from any read; an absent key just leaves its field null.
		Mypay b = new Mypay();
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
	
	public static String pdfFromJson(String result) {

		// Set before the try so that any failure returns this marker, including a body that is not
		// JSON or a "result" that is missing or not an object.
		String b = "NORECORDS";
		try {
			 JSONObject jObj = new JSONObject(result);
             JSONObject jResult = jObj.getJSONObject("result");
		      // There are three outcomes: the marker on failure, null when "result" exists but has
		      // no "content", and otherwise the content string. For example, {"result":{}} gives
		      // null, while the text "oops" gives "NORECORDS".
		      if (!jResult.has("content")){
			  b = null;
		      }else{
			  b = jResult.getString("content");
		      }
		} catch (Exception e) {
			// Unparsable response keeps the "NORECORDS" marker.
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
	
	public void setPayAmount(String a) {
		this.amount = a;
	}
	public void setPayDescription(String d) {
		this.description = d;
	}
	public void setPayStyle(String s) {
		this.style = s;
	}

	public void setPayType(String t) {
		this.mypay_type = t;
	}
	// Made full pay object
	public Mypay(String t, String d, String a, String s) {
		// The arguments t, d, a, s are type, description, amount and style, in that order.
		mypay_type = t;
		description = d;
		amount = a;
		style = s;


	}
	public static ArrayList<Mypay> fromJson(JSONArray jsonObjects) {
		// Entries that are not JSON objects, or that parse to null, are left out, so the list may
		// be shorter than the array.
		ArrayList<Mypay> qs = new ArrayList<Mypay>(jsonObjects.length());
		for (int i = 0; i < jsonObjects.length(); i++) {
			JSONObject q = null;
			try {
				q = jsonObjects.getJSONObject(i);
			} catch (Exception e) {
				continue;
			}
			Mypay localmessage = Mypay.fromJson(q);
			if (localmessage != null) {
				qs.add(localmessage);
			}
		}
		return qs;
	}

}
