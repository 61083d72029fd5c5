/*
 * Parses employee JSON into rows one object at a time, with the array form looping over the
 * single-object form. The field named title is filled from the "ecode" key, not from a job title,
 * and it alone drives equals and hashCode. Two rows with the same ecode but different names
 * therefore compare equal and hash alike.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the employee directory. Absent keys read as "", so the directory row can bind every
 * field. Two employees are equal when their codes are, which the directory filter relies on.
 */
public class Employee implements Serializable {

	public String name = "";
	public String title = "";
	public String department = "";
	public String gender = "";
	public String profileImage = "";

	public Employee() {

	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getDepartment() {
		return department;
	}

	public String getGender() {
		return gender;
	}

	public String getProfileImage() {
		return profileImage;
	}

	@Override
	public boolean equals(Object o) {
		// Relies on title being non-null; it starts as "" and fromJson only assigns it strings
		// returned by getString.
		return o instanceof Employee && title.equals(((Employee) o).title);
	}

	@Override
	public int hashCode() {
		return title.hashCode();
	}

	// Fill underline class attributes
	public static Employee fromJson(JSONObject jsonObject) {
		Employee b = new Employee();
		try {
			if (jsonObject.has("employee_name")) {
				b.name = jsonObject.getString("employee_name");
			}
			if (jsonObject.has("ecode")) {
				b.title = jsonObject.getString("ecode");
			}
			if (jsonObject.has("department")) {
				b.department = jsonObject.getString("department");
			}
			if (jsonObject.has("gender")) {
				b.gender = jsonObject.getString("gender");
			}
			if (jsonObject.has("profile_img")) {
				b.profileImage = jsonObject.getString("profile_img");
			}
		} catch (JSONException e) {
			return null;
		}
		return b;
	}

	/**
	 * Entries that are not JSON objects are skipped in the first try, and entries that fromJson
	 * rejects are skipped by the null check, so [{"ecode":"E1"}, 7] gives a one-row list.
	 */
	public static ArrayList<Employee> fromJson(JSONArray jsonObjects) {
		ArrayList<Employee> qs = new ArrayList<Employee>(jsonObjects.length());
		for (int i = 0; i < jsonObjects.length(); i++) {
			JSONObject q = null;
			try {
				q = jsonObjects.getJSONObject(i);
			} catch (Exception e) {
				continue;
			}
			Employee employee = Employee.fromJson(q);
			if (employee != null) {
				qs.add(employee);
			}
		}
		return qs;
	}
}
