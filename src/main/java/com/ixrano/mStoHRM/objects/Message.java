/*
 * Maps notification JSON into Message objects holding an id, subject, body and date as strings.
 * The object overload copies each present key through its setter, with "content" landing in
 * message and "notification_date" in messageDate. The array overload applies it to each entry and
 * keeps only the entries that parse. A missing key just leaves its field null.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Serializable{

	public String messageId;
	public String messageDate;
	public String subject;
	public String message;

	// Make a new default object.
	public Message(){
		
	}

	// Fill underline class attributes
	public static Message fromJson(JSONObject jsonObject) {
		// A JSONException from any read returns null instead of a half-filled object, so callers
		// of this overload must handle a null result.
		Message b = new Message();
		try {
			// Deserialize json into object fields
		      if (!jsonObject.has("message_id")){
		      }else{
			b.setMessageId(jsonObject.getString("message_id"));
		      }
		      if (!jsonObject.has("subject")){
		      }else{
			b.setSubject(jsonObject.getString("subject"));
		      }
		      if (!jsonObject.has("content")){
		      }else{
			b.setMessage(jsonObject.getString("content"));
		      }
		      if (!jsonObject.has("notification_date")){
		      }else{
			b.setMessageDate(jsonObject.getString("notification_date"));
		      }
		} catch (JSONException e) {
			return null;
		}
		return b;
	}
	
	public String getMessage() {
			return message;
		}
		public String getMessageDate() {
			return messageDate;
		}

		public String getMessageId() {
			return messageId;
		}

		public String getSubject() {
			return subject;
		}
		
		public void setMessage(String message) {
			this.message = message;
		}

		public void setMessageDate(String messageDate) {
			this.messageDate = messageDate;
		}

		public void setMessageId(String messageId) {
			this.messageId = messageId;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		
		// Made full message object
		public Message(String i, String s, String m, String d) {
			// Arguments come as id, subject, body, date, so the date arrives last even though it
			// is assigned second.
			messageId = i;
			messageDate = d;
			subject = s;
			message = m;
		}
		
		public static ArrayList<Message> fromJson(JSONArray jsonObjects) {
			// Non-object entries are skipped by the catch below and null parses by the check, so
			// the result can be shorter than the input but never holds nulls.
			ArrayList<Message> qs = new ArrayList<Message>(jsonObjects.length());
			for (int i = 0; i < jsonObjects.length(); i++) {
				JSONObject q = null;
				try {
					q = jsonObjects.getJSONObject(i);
				} catch (Exception e) {
					continue;
				}
				Message localmessage = Message.fromJson(q);
				if (localmessage != null) {
					qs.add(localmessage);
				}
			}
			return qs;
		}

}
