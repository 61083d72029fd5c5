/*
 * Holds an employee profile as strings and parses it from raw JSON text. fromJson expects the
 * fields under a "result" object, maps server keys onto fields through the setters, and returns
 * null if the text is not valid JSON or has no such object. Most getters pass values through
 * fixNull, so callers get an empty string instead of null or the text "null". The user id, user
 * name, theme and password fields are not filled by fromJson and hold only what their setters
 * store.
 */
package com.ixrano.mStoHRM.objects;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public String employeeId;
    public String employeeName;
    public String department;
    public String designation;
    public String company;
    public String location;
    public String supervisor;
    public String dateOfJoining;
    public String dateOfbirth;
    public String expiryDate;
    public String passwd;
    public String emailId;
    public String telephone;

    public String profileImage;


    public String userId;
    public String userName;
    public String userTheme;
    public String update_phonenumber_required;

    public String getCompany() {
        return fixNull(company);
    }

    public String getDateOfBirth() {
        return fixNull(dateOfbirth);
    }

    public String getDateOfJoining() {
        return fixNull(dateOfJoining);
    }

    public String getDepartment() {
        return fixNull(department);
    }

    public String getDesignation() {
        return fixNull(designation);
    }

    public String getEmailAddress() {
        return fixNull(emailId);
    }

    public String getEmployeeId() {
        return fixNull(employeeId);
    }

    public String getEmployeeName() {
        return fixNull(employeeName);
    }

    public String getLocation() {
        return fixNull(location);
    }

    public String getPassword() {
        return fixNull(passwd);
    }

    public String getPasswordExpiryDate() {
        return fixNull(expiryDate);
    }

    public String getProfileImage() {
        return fixNull(profileImage);
    }

    public String getSupervisor() {
        return fixNull(supervisor);
    }

    public String getTelephone() {
        return fixNull(telephone);
    }

    /**
     * Unlike the other getters, this one skips fixNull, so it returns null when the key was absent
     * from the JSON.
     */
    public String getUpdate_phonenumber_required() {
        return update_phonenumber_required;
    }

    public String getUserId() {
        return fixNull(userId);
    }

    public String getUserName() {
        return fixNull(userName);
    }

    public String getUserTheme() {
        return fixNull(userTheme);
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfbirth = dateOfBirth;
    }

    public void setDateOfJoining(String dateOfJoining) {
        this.dateOfJoining = dateOfJoining;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    /**
     * emailId is the field behind both setEmailAddress and getEmailAddress.
     */
    public void setEmailAddress(String emailAddress) {
        this.emailId = emailAddress;
    }
    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }
    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }
    public void setLocation(String location) {
        this.location = location;
    }
    public void setPassword(String password) {
        this.passwd = password;
    }
    public void setPasswordExpiryDate(String passwordExpiryDate) {
        this.expiryDate = passwordExpiryDate;
    }
    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setSupervisor(String supervisor) {
        this.supervisor = supervisor;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /**
     * Stores into userTheme, which getUserTheme reads back.
     */
    public void setTheme(String theme) {
        this.userTheme = theme;
    }

    public void setUpdate_phonenumber_required(String update_phonenumber_required) {
        this.update_phonenumber_required = update_phonenumber_required;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Normalises a value for display: null becomes "", and so does the four-letter text "null".
     * Any other string, including blanks, comes back unchanged. For example, fixNull(null) and
     * fixNull("null") both give "", while fixNull(" ") gives " ".
     */
    public static String fixNull(String s) {
        if (s == null)
            s = "";
        if ("null".equals(s))
            s = "";
        return s;
    }

    /**
     * Reads the nested "result" object. getJSONObject throws if that key is absent or is not an
     * object, which lands in the catch and yields null. Keys missing inside result are skipped and
     * leave their fields null, and the getters then turn those into "".
     */
    public static User fromJson(String searchString, Context ctx) {
        User u = new User();
        try {
            // The constructor throws JSONException for text that is not a JSON object, so
            // malformed input also returns null.
            JSONObject userJson = new JSONObject(searchString);
            JSONObject jsonObj = userJson.getJSONObject("result");
            if (jsonObj.has("ecode")) {
                // The server key ecode becomes the employee id. Each key below is likewise copied
                // onto a differently named field.
                u.setEmployeeId(jsonObj.getString("ecode"));
            }

            if (jsonObj.has("employee_name")) {
                u.setEmployeeName(jsonObj.getString("employee_name"));
            }
            if (jsonObj.has("profile_img")) {
                u.setProfileImage(jsonObj.getString("profile_img"));
            }
            if (jsonObj.has("expiry_date")) {
                u.setPasswordExpiryDate(jsonObj.getString("expiry_date"));
            }
            if (jsonObj.has("department")) {
                u.setDepartment(jsonObj.getString("department"));
            }
            if (jsonObj.has("designation")) {
                u.setDesignation(jsonObj.getString("designation"));
            }
            if (jsonObj.has("company_name")) {
                u.setCompany(jsonObj.getString("company_name"));
            }
            if (jsonObj.has("company_location")) {
                u.setLocation(jsonObj.getString("company_location"));
            }
            if (jsonObj.has("supervisor_name")) {
                u.setSupervisor(jsonObj.getString("supervisor_name"));
            }
            if (jsonObj.has("join_date")) {
                u.setDateOfJoining(jsonObj.getString("join_date"));
            }
            if (jsonObj.has("dob")) {
                u.setDateOfBirth(jsonObj.getString("dob"));
            }
            if (jsonObj.has("email")) {
                u.setEmailAddress(jsonObj.getString("email"));
            }
            if (jsonObj.has("telephone")) {
                u.setTelephone(jsonObj.getString("telephone"));
            }
            if (jsonObj.has("update_phonenumber_required")) {
                u.setUpdate_phonenumber_required(jsonObj.getString("update_phonenumber_required"));
            }
        } catch (JSONException e) {
            return null;
        }
        return u;
    }
}
