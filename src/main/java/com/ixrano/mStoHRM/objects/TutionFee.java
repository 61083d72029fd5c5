/*
 * Holds one fee or account record as six string fields, filled either through the six-argument
 * constructor or from JSON. The object fromJson maps the snake_case keys account_number and
 * accrued_interest onto camelCase fields. The array fromJson applies it to each element and
 * gathers the records that parse.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutionFee implements Serializable {

	public String name;
	public String amount;
	public String date;
	public String status;
	public String accountNumber;
	public String accruedInterest;

	/**
	 * fromJson needs this no-argument constructor because it fills the fields afterwards;
	 * declaring the six-argument constructor removes the implicit default one.
	 */
	public TutionFee()
	{}
	/**
	 * Missing keys leave their fields null. A JSONException while reading drops the record and
	 * returns null.
	 */
	public static TutionFee fromJson(JSONObject jsonObj) {
		TutionFee u = new TutionFee();
		try {
			if (jsonObj.has("name")) {
				u.name = jsonObj.getString("name");
			}
			if (jsonObj.has("amount")) {
				u.amount = jsonObj.getString("amount");
			}
			if (jsonObj.has("date")) {
				u.date = jsonObj.getString("date");
			}
			if (jsonObj.has("status")) {
				u.status = jsonObj.getString("status");
			}
			if (jsonObj.has("account_number")) {
				u.accountNumber = jsonObj.getString("account_number");
			}
			if (jsonObj.has("accrued_interest")) {
				u.accruedInterest = jsonObj.getString("accrued_interest");
			}
			return u;
		} catch (JSONException e) {
			return null;
		}
	}
	public TutionFee(String name, String amount, String date, String status,
			String accountNumber, String accruedInterest) {
		super();
		this.name = name;
		this.amount = amount;
		this.date = date;
		this.status = status;
		this.accountNumber = accountNumber;
		this.accruedInterest = accruedInterest;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public String getAccruedInterest() {
		return accruedInterest;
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

	public String getStatus() {
		return status;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public void setAccruedInterest(String accruedInterest) {
		this.accruedInterest = accruedInterest;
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

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Non-object elements, and records for which fromJson returned null, are skipped. The list
	 * keeps array order but may be shorter than the array.
	 */
	public static ArrayList<TutionFee> fromJson(JSONArray jsonObjects) {
		ArrayList<TutionFee> users = new ArrayList<TutionFee>(jsonObjects.length());
		for (int i = 0; i < jsonObjects.length(); i++) {
			JSONObject jObj;
			try {
				jObj = jsonObjects.getJSONObject(i);
			} catch (Exception e) {
				continue;
			}
			TutionFee u = TutionFee.fromJson(jObj);
			if (u != null) {
				users.add(u);
			}
		}
		return users;
	}

}
