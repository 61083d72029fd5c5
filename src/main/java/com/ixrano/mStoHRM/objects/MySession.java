/*
 * Wraps the app's private "USER_PREFS" SharedPreferences file as a typed store for the signed-in
 * user's profile, menu, punch, password-expiry and OTP values. Each String field is the preference
 * key that its getter and setter use. Setters write through one shared editor and commit straight
 * away, and getters read with a default for each key. setMySessionNull resets the stored values at
 * logout but leaves the FCM token in place. Only the Context constructor sets up the preferences;
 * after the no-argument constructor both preference fields stay null.
 */
package com.ixrano.mStoHRM.objects;

import android.content.Context;
import android.content.SharedPreferences;

public class MySession {
	public static final String USER_PREFS = "USER_PREFS";

	// Keys of saved values.
	public String userTheme = "userTheme";
	/**
	 * The string values, not the field names, are the stored keys. Changing one orphans data
	 * already saved under the old key, because the getter then looks up a key that was never
	 * written.
	 */
	public String userName = "userName";
	public String uniqueId = "uniqueId";
	public String password = "password";
	public String employeeId = "employeeId";
	public String designation = "designation";
	public String profileImage = "profileImage";
	public String company = "company";
	public String loggedInUser = "loggedInUser";
	public String lastPunch = "lastPunch";
	public String menuItems = "menuItems";
	public String securityFlag = "securityFlag";
	/**
	 * This Long is not a key. The expiry value is stored and read under the literal "expiryDate"
	 * in getExpiryDate, setExpiryDate and setMySessionNull.
	 */
	public Long expiryDate = (long) 0;
	public String passwordExpiryDate = "passwordExpiryDate";
	public String regularizationApprovalPending = "regularizationApprovalPending";
	public String otpRequired = "otpRequired";
	public String myPayOTPNumber = "myPayOTPNumber";
	public String myPayMobileNumber = "myPayMobileNumber";
    public String fcmToken = "fcmToken";
    public String otpMsg = "otpMsg";
    public String otpFailed = "otpFailed";
    /**
     * One editor is created per session object and reused by every setter. Each put is followed by
     * its own commit, so values reach storage one key at a time.
     */
    public SharedPreferences appSharedPrefs;
    public SharedPreferences.Editor prefsEditor;
    public MySession() {
    }
    public MySession(Context ctx) {
        // MODE_PRIVATE limits the file to this app.
        this.appSharedPrefs = ctx.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        this.prefsEditor = appSharedPrefs.edit();
    }
    public String getCompany(){
        // Like most getters here, this returns null when the key was never written or has been
        // removed.
        return appSharedPrefs.getString(company, null);
    }
    public String getDesignation(){
        return appSharedPrefs.getString(designation, null);
    }
    public String getEmployeeId(){
        return appSharedPrefs.getString(employeeId, null);
    }
    public Long getExpiryDate(){
        // Returns 0 when nothing is stored, which is also the value setMySessionNull writes.
        return appSharedPrefs.getLong("expiryDate", 0);
    }
    public String getFcmToken(){

        // Defaults to an empty string, unlike most getters here, which return null for an unset
        // key.
        return appSharedPrefs.getString(fcmToken, "");
    }
    public String getLastPunch(){
        return appSharedPrefs.getString(lastPunch, null);
    }
    public String getLoggedInUser(){
        return appSharedPrefs.getString(loggedInUser, null);
    }
    public String getMenu(){
        return appSharedPrefs.getString(menuItems, null);
    }
    public String getMyPayMobileNumber(){
        return appSharedPrefs.getString(myPayMobileNumber, "");
    }
    public String getMyPayOTPNumber(){
        return appSharedPrefs.getString(myPayOTPNumber, null);
    }
    public String getOtpFailed(){
        return appSharedPrefs.getString(otpFailed, "");
    }
    public String getOtpMsg(){
        return appSharedPrefs.getString(otpMsg, null);
    }
    public String getOtpRequired(){
        return appSharedPrefs.getString(otpRequired, null);
    }
    public String getPassword(){
        return appSharedPrefs.getString(password, null);
    }
    public String getPasswordExpiryDate(){
        return appSharedPrefs.getString(passwordExpiryDate, null);
    }
    public String getProfileImage(){
        return appSharedPrefs.getString(profileImage, null);
    }
    public String getRegularizationApprovalPending(){
        return appSharedPrefs.getString(regularizationApprovalPending, null);
    }
    public String getSecurityFlag(){
        return appSharedPrefs.getString(securityFlag, null);
    }
    public String getUniqueId(){
        return appSharedPrefs.getString(uniqueId, null);
    }
    public String getUserName(){
        return appSharedPrefs.getString(userName, null);
    }
    public String getUserTheme(){
        // Falls back to "unknown" when unset. After setMySessionNull removes the key, this is the
        // value callers see.
        return appSharedPrefs.getString(userTheme, "unknown");
    }
    public void setCompany(String company) {
        // commit() writes synchronously on the calling thread before returning; its boolean result
        // is not passed back to the caller.
        this.prefsEditor.putString(this.company, company).commit();
    }
    public void setDesignation(String designation) {
        this.prefsEditor.putString(this.designation, designation).commit();
    }
    public void setEmployeeId(String employeeId) {
        this.prefsEditor.putString(this.employeeId, employeeId).commit();
    }
    public void setExpiryDate(Long expiryDate) {
        // expiryDate must not be null: putLong takes a primitive, so a null Long throws
        // NullPointerException when it is unboxed.
        this.prefsEditor.putLong("expiryDate", expiryDate).commit();
    }
    public void setFcmToken(String fcmToken) {
        this.prefsEditor.putString(this.fcmToken, fcmToken).commit();
    }
    public void setLastPunch(String lastPunch) {
        this.prefsEditor.putString(this.lastPunch, lastPunch).commit();
    }
    public void setLoggedInUser(String loggedInUser) {
        this.prefsEditor.putString(this.loggedInUser, loggedInUser).commit();
    }
    public void setMenu(String menu) {
        this.prefsEditor.putString(this.menuItems, menu).commit();
    }
    public void setMyPayMobileNumber(String myPayMobileNumber) {
        this.prefsEditor.putString(this.myPayMobileNumber, myPayMobileNumber).commit();
    }
    public void setMyPayOTPNumber(String myPayOTPNumber) {
        this.prefsEditor.putString(this.myPayOTPNumber, myPayOTPNumber).commit();
    }
    public void setMySessionNull() {
        // Putting a null String removes the key, so the matching getter falls back to its default.
        // For example, getUserTheme() returns "unknown" after this.
        this.prefsEditor.putString(this.uniqueId, null).commit();
        this.prefsEditor.putString(this.userName, null).commit();
        this.prefsEditor.putString(this.loggedInUser, null).commit();
        this.prefsEditor.putString(this.password, null).commit();
        this.prefsEditor.putString(this.userTheme, null).commit();
        this.prefsEditor.putString(this.employeeId, null).commit();
        this.prefsEditor.putString(this.designation, null).commit();
        this.prefsEditor.putString(this.company, null).commit();
        this.prefsEditor.putString(this.lastPunch, null).commit();
        this.prefsEditor.putString(this.menuItems, null).commit();
        this.prefsEditor.putString(this.securityFlag, null).commit();
        // Written as 0 rather than removed, which matches getExpiryDate's default.
        this.prefsEditor.putLong("expiryDate", 0).commit();
        this.prefsEditor.putString(this.passwordExpiryDate, null).commit();
        this.prefsEditor.putString(this.regularizationApprovalPending, null).commit();
        this.prefsEditor.putString(this.otpRequired, null).commit();
        this.prefsEditor.putString(this.myPayOTPNumber, null).commit();
        // myPayMobileNumber and otpFailed are reset to "" to match the empty-string defaults their
        // getters use.
        this.prefsEditor.putString(this.myPayMobileNumber, "").commit();
        this.prefsEditor.putString(this.otpFailed, "").commit();
        this.prefsEditor.putString(this.profileImage, null).commit();
        this.prefsEditor.putString(this.otpMsg, null).commit();
    }
    public void setOtpFailed(String otpFailed) {
        this.prefsEditor.putString(this.otpFailed, otpFailed).commit();
    }
    public void setOtpMsg(String otpMsg) {
        this.prefsEditor.putString(this.otpMsg, otpMsg).commit();
    }
    public void setOtpRequired(String otpRequired) {
        this.prefsEditor.putString(this.otpRequired, otpRequired).commit();
    }
    public void setPassword(String password) {
        this.prefsEditor.putString(this.password, password).commit();
    }
    public void setPasswordExpiryDate(String passwordExpiryDate) {
        this.prefsEditor.putString(this.passwordExpiryDate, passwordExpiryDate).commit();
    }
    public void setProfileImage(String profileImage) {
        this.prefsEditor.putString(this.profileImage, profileImage).commit();
    }
    public void setRegularizationApprovalPending(String regularizationApprovalPending) {
        this.prefsEditor.putString(this.regularizationApprovalPending, regularizationApprovalPending).commit();
    }
    public void setSecurityFlag(String securityFlag) {
        this.prefsEditor.putString(this.securityFlag, securityFlag).commit();
    }
    public void setUniqueId(String uniqueId) {
        this.prefsEditor.putString(this.uniqueId, uniqueId).commit();
    }
    public void setUserName(String userName) {
        this.prefsEditor.putString(this.userName, userName).commit();
    }
    public void setUserTheme(String userTheme) {
        this.prefsEditor.putString(this.userTheme, userTheme).commit();
    }
}
