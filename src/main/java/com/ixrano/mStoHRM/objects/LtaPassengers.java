/*
 * Turns JSON passenger records into name-and-relationship pairs. The object overload reads
 * "traveller_name" and "relationship" only when each is present. The array overload runs it on
 * each entry and drops entries that are not objects or that fail to read. A missing key leaves its
 * field null instead of failing the record.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LtaPassengers implements Serializable {
	public String relationship;
	public String travellerName;
	
	public LtaPassengers() {

	}

	// Fill underline class attributes
	public static LtaPassengers fromJson(JSONObject jsonObject) {
		// A JSONException from any read throws away the partly filled object and returns null,
		// which the array overload then filters out.
		LtaPassengers b = new LtaPassengers();
		try {
			// Deserialize json into object fields
            if (!jsonObject.has("traveller_name")){
            }else{
			b.setName(jsonObject.getString("traveller_name"));
            }
            if (!jsonObject.has("relationship")){
            }else{
			b.setRelation(jsonObject.getString("relationship"));
            }
		} catch (JSONException e) {
			return null;
		}
		return b;
	}
	public String getName() {
		return travellerName;
	}
	
	public String getRelation() {
		return relationship;
	}
	public void setName(String name) {
		this.travellerName = name;
	}
	
	public void setRelation(String relation) {
		this.relationship = relation;
	}
	// Made full passenger object
	public LtaPassengers(String n, String m) {
		// Arguments come as name first, then relationship, the reverse of the field order above.
		relationship = m;
		travellerName = n;

	}
	public static ArrayList<LtaPassengers> fromJson(JSONArray jsonObjects) {
		// The list is presized to the array length. For example, [{...}, 7, {...}] gives a list of
		// two, because 7 is not a JSON object.
		ArrayList<LtaPassengers> qs = new ArrayList<LtaPassengers>(jsonObjects.length());
		for (int i = 0; i < jsonObjects.length(); i++) {
			JSONObject q = null;
			try {
				q = jsonObjects.getJSONObject(i);
			} catch (Exception e) {
				continue;
			}
			LtaPassengers localmessage = LtaPassengers.fromJson(q);
			if (localmessage != null) {
				qs.add(localmessage);
			}
		}
		return qs;
	}
}
