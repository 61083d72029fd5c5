/*
 * Models a query ticket with an id, code, subject, message, date, type, status and responder, all
 * kept as strings. The object parser accepts two spellings for two of the fields, so one class
 * handles JSON that names the body "message" or "msg" and the date "query_date" or "date". The
 * array overload runs the parser on each entry and keeps only the records that parse.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Query implements Serializable{

	public String queryId;
	public String queryCode;
	public String subject;
	public String message;
	public String queryDate;
	public String queryType;
	public String status;
	public String respondedBy;

	// Make a new default object.
	public Query() {

	}

	// Fill underline class attributes
	public static Query fromJson(JSONObject jsonObject) {
		// A JSONException from any read makes the method return null; an absent key leaves its
		// field null.
		Query b = new Query();
		try {
			// Deserialize json into object fields
		      if (!jsonObject.has("query_id")){
		      }else{
			b.setQueryId(jsonObject.getString("query_id"));
		      }
		      if (!jsonObject.has("query_code")){
		      }else{
		    	  b.setQueryCode(jsonObject.getString("query_code"));
		      }
		      if (!jsonObject.has("subject")){
		      }else{
		    	  b.setSubject(jsonObject.getString("subject"));
		      }
		      if (!jsonObject.has("message")){
		      }else{
		    	  b.setMessage(jsonObject.getString("message"));
		      }
		      // "msg" is read after "message", so it wins when both exist:
		      // {"message":"a","msg":"b"} stores "b".
		      if (!jsonObject.has("msg")){
		      }else{
		    	  b.setMessage(jsonObject.getString("msg"));
		      }
		      if (!jsonObject.has("query_date")){
		      }else{
		    	  b.setQueryDate(jsonObject.getString("query_date"));
		      }
		      // In the same way, "date" overrides "query_date" when both are sent.
		      if (!jsonObject.has("date")){
		      }else{
		    	  b.setQueryDate(jsonObject.getString("date"));
		      }
		      if (!jsonObject.has("query_type")){
		      }else{
		    	  b.setQueryType(jsonObject.getString("query_type"));
		      }
		      if (!jsonObject.has("status")){
		      }else{
		    	  b.setStatus(jsonObject.getString("status"));
		      }
		      if (!jsonObject.has("responded_by")){
		      }else{
		    	  // "responded_by" goes through setResponded_by into the respondedBy field.
		    	  b.setResponded_by(jsonObject.getString("responded_by"));
		      }
		      

		} catch (JSONException e) {
			return null;
		}
		return b;
	}
	
	public String getMessage() {
			return message;
		}
		public String getQueryCode() {
			return queryCode;
		}

		public String getQueryDate() {
			return queryDate;
		}

		public String getQueryId() {
			return queryId;
		}

		public String getQueryType() {
			return queryType;
		}
		public String getRespondedBy() {
			return respondedBy;
		}

		public String getStatus() {
			return status;
		}

		public String getSubject() {
			return subject;
		}
		public void setMessage(String message) {
			this.message = message;
		}

		public void setQueryCode(String queryCode) {
			this.queryCode = queryCode;
		}

		public void setQueryDate(String queryDate) {
			this.queryDate = queryDate;
		}

		public void setQueryId(String queryId) {
			this.queryId = queryId;
		}

		public void setQueryType(String type) {
			this.queryType = type;
		}
		public void setResponded_by(String responded_by) {
			this.respondedBy = responded_by;
		}

		public void setStatus(String stat) {
			this.status = stat;
		}

		public void setSubject(String sub) {
			this.subject = sub;
		}

		
		// Made full query object
		public Query(String i, String code, String s, String m, String date, String type, String stat, String responded_by) {
			// Arguments come as id, code, subject, message, date, type, status, responder.
			queryId = i;
			queryCode = code;
			subject = s;
			message = m;
			queryDate = date;
			queryType = type;
			status = stat;
			respondedBy = responded_by;
		
		}
		public static ArrayList<Query> fromJson(JSONArray jsonObjects) {
			// Non-object entries and null parses are dropped, so positions in the result need not
			// match positions in the input array.
			ArrayList<Query> qs = new ArrayList<Query>(jsonObjects.length());
			for (int i = 0; i < jsonObjects.length(); i++) {
				JSONObject q = null;
				try {
					q = jsonObjects.getJSONObject(i);
				} catch (Exception e) {
					continue;
				}
				Query localmessage = Query.fromJson(q);
				if (localmessage != null) {
					qs.add(localmessage);
				}
			}
			return qs;
		}

}
