/*
 * Holds the app's shared constants: the platform and version tags, server endpoint paths, a list
 * of response codes and the labels for dashboard buttons. Three values, BASE_URL,
 * MY_PAY_OTP_REQUIRED and MY_PAY_SEND_OTP, are computed when the class initialises. Each reads a
 * Java system property of the same name and falls back to GeneralFunctions.aes_decrypt of a stored
 * string. The other String fields are compile-time constants, which javac copies into calling
 * classes. Reading only those fields therefore does not initialise Config, and changing one means
 * recompiling every class that uses it.
 */
package com.ixrano.mStoHRM.config;

import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.Arrays;
import java.util.List;

public class Config {
    /**
     * These values are inlined into callers at compile time, so code built against an older Config
     * keeps the old value until it is recompiled.
     */
    public static final String PLATFORM = "ANDROID";
    public static final String MVERSION = "5";
    /**
     * A Java system property of the same name points the app at a server of this machine; else
     * computed when the class is initialised, so touching any Config field runs this decryption.
     * Fields initialise in source order. If aes_decrypt throws an unchecked exception, class
     * initialisation fails with ExceptionInInitializerError, and later accesses to Config also
     * fail.
     */
    public static final String BASE_URL = System.getProperty("BASE_URL", GeneralFunctions.aes_decrypt("7nRNmrKd/KoarDYnx5dND53u6uH9IlwuD7Tm/OXF/IwqLPvlxKg2/QIi5WSjRDd2"));
    /**
     * This is a compile-time constant, so it is inlined like the other literal fields.
     */
    public static final String EMPTY_STRING = "";
    /**
     * The Unicode escape is the Indian rupee sign, U+20B9. Keeping it as an escape avoids
     * depending on the source file's encoding.
     */
    public static final String INR = "\u20B9";
    /**
     * Arrays.asList returns a fixed-size list: add and remove throw UnsupportedOperationException,
     * but set still replaces elements, so final does not make the contents fixed. String matching
     * with contains is exact and case-sensitive, so "blocked" does not match "BLOCKED". The field
     * name is spelled as it stands and must be referenced that way.
     */
    public static final List<String> EXCEPTTIONS = Arrays.asList("BLOCKED", "INVALIDUSER", "INACTIVEEMP", "PASSWDEXPIRED", "FORCELOGOUT", "FORCEUPDATE", "NEWVERSIONAVAILABLE", "NORECORDS");
    /**
     * Each endpoint is a controller/action path with no host, scheme or leading slash. Different
     * features use different controller prefixes, such as smartApp, AscentAPI, ItdfApp and
     * OndutygeneralApp.
     */
    public static final String LOGIN_METHOD = "smartApp/user_login";
    public static final String FORGOT_PASSWORD_METHOD = "AscentAPI/check_userid_forgot_password";
    public static final String CHANGE_PASSWORD_METHOD = "AscentAPI/change_password";
    public static final String RESET_PASSWORD_METHOD = "AscentAPI/reset_password";
    public static final String PROFILE_METHOD = "smartApp/user_profile";
    public static final String MY_ITDF = "ItdfApp/get_employee_menu_and_summary";
    public static final String MY_ITDF_SECTIONS = "ItdfApp/get_employee_section_details";
    public static final String MY_ITDF_SAVE_ONE = "ItdfApp/save_section_details_single";
    public static final String MY_ITDF_SAVE_ALL = "ItdfApp/save_section_details";
    public static final String HOLIDAY_LIST_METHOD = "smartApp/my_holidays";
    public static final String LEAVE_HISTORY_METHOD = "smartApp/my_leave_history";
    public static final String LEAVE_BALANCE_METHOD = "smartApp/my_leaves";
    public static final String ATTENDANCE_REGULARIZATION = "smartApp/regularize_attendance";
    public static final String BREAK_IN_BREAK_OUT = "smartApp/update_attendance_break_in_out";
    public static final String MY_ATTENDANCE = "smartApp/my_attendance";
    public static final String APPLY_LEAVE = "smartApp/apply_leave";
    public static final String LEAVE_GRAPH = "smartApp/my_leave_graph";
    public static final String ONDUTY_DASH = "OndutygeneralApp/on_duty_details_list";
    public static final String ONDUTY_ADD = "OndutygeneralApp/onduty_apply";
    public static final String ONDUTY_APPROVALS = "OndutygeneralApp/on_duty_approval_list";
    public static final String ONDUTY_APPROVE_REQUEST = "OndutygeneralApp/on_duty_approve";

    /**
     * Several of these paths carry their exact server spelling, such as "emloyee" in
     * EXPENSE_TYPES, so keep them exactly as they are and do not correct them.
     */
    public static final String EXPENSE_HISTORY = "BusinessExpenseApp/employee_expense_history";
    public static final String EXPENSE_TYPES = "BusinessExpenseApp/expense_type_list_with_emloyee_balance";
    public static final String EXPENSE_APPLY = "BusinessExpenseApp/submit_expense_application";
    public static final String EXPENSE_APPROVAL = "BusinessExpenseApp/submit_expense_for_approval";
    public static final String EXPENSE_GROUP_DETAILS = "BusinessExpenseApp/expense_group_details";
    public static final String EXPENSE_DETAILS = "BusinessExpenseApp/expense_details";
    public static final String QUERY_LIST_METHOD = "queryApp/query_list";
    public static final String QUERY_DETAILS = "queryApp/query_details";
    public static final String QUERY_TYPES = "queryApp/query_types";
    public static final String QUERY_ADD_METHOD = "queryApp/add_query";
    public static final String MENU_METHOD = "smartApp/user_menu";
    public static final String MY_MESSAGES = "smartApp/get_notifications";
    public static final String MESSAGE_REMOVE = "smartApp/delete_notification";
    public static final String PROFILE_UPDATE_MOBILE = "smartApp/update_mobile_number";
    public static final String MY_PFSLIP = "smartApp/my_contribution";
    public static final String MY_PF_PDF = "smartApp/my_amex_pf_contribution";
    public static final String MY_PFTRUST_PDF = "smartApp/my_amex_pf_card";
    public static final String MY_PAY_PDF = "smartApp/my_pay_pdf";
    public static final String MY_TAX_PDF = "smartApp/my_tax_pdf";

    // Reimbursement
    public static final String MY_REIMBURSE_TYPES = "reimbApp/get_reimb_latest_items";
    /**
     * The reimbursement paths mix the prefixes "reimbApp" and "ReimbApp". A server with
     * case-sensitive routing treats these as different controllers, so copy the case exactly when
     * adding or changing a path.
     */
    public static final String MY_REIMBURSE_GRID = "reimbApp/get_reimb_types";
    public static final String MY_REIMBURSE_SUBMIT = "ReimbApp/reimb_form";
    public static final String MY_REIMBURSE_CANCEL = "ReimbApp/reimb_form_cancel";
    public static final String MY_REIMBURSE_DETAILS = "ReimbApp/view_reimb_appln_details";
    public static final String MY_REIMBURSE_LTA_PASSENGERS = "ReimbApp/view_traveler_list";
    public static final String MY_REIMBURSE_LTA_ADD_DOCS = "ReimbApp/upload_document";
    public static final String MY_REIMBURSE_LTA_LISTDOCS = "ReimbApp/view_document_list";
    public static final String MY_REIMBURSE_ADD_VEHICLE = "ReimbApp/reimb_vehicle_form";
    public static final String MY_REIMBURSE_ADD_DRIV = "ReimbApp/reimb_driver_form";
    public static final String MY_REIMBURSE_DRIV_VEH_LIST = "ReimbApp/get_reimb_subform_master";
    public static final String MY_REIMBURSE_ADD_PASSENGER = "ReimbApp/reimb_subform";
    public static final String MY_REIMBURSE_FINAL_SUBMIT = "ReimbApp/reimb_final_submit";


    /**
     * Every timesheet path uses the timeSheet controller. The approval action and the approval
     * list action are separate endpoints that differ only by the "_list" suffix.
     */
    public static final String TIME_SHEET_APPROVAL = "timeSheet/timesheet_employee_approval";
    public static final String DOWNLOAD_EXPORT_TIMESHEET = "timeSheet/download_timesheet_excel_report";
    public static final String TIME_SHEET_APPROVAL_LIST = "timeSheet/timesheet_employee_approval_list";
    public static final String EMPLOYEE_TIME_SHEET_LIST = "timeSheet/timesheet_employee_list";
    public static final String DELETE_TIME_SHEET_RECORD = "timeSheet/delete_employee_timesheet_entry";
    public static final String APPLY_TIME_SHEET_FORM = "timeSheet/add_employee_timesheet_entry";
    public static final String EDIT_TIME_SHEET_RECORD = "timeSheet/edit_employee_timesheet_entry";
    public static final String GET_TIMESHEET_FORM = "timeSheet/get_timesheet_form";
    public static final String MY_TIMESHEET_LIST = "timeSheet/employee_timesheet_list";

    public static final String ATTENDANCE_APPROVAL = "smartApp/regularization_approval";
    public static final String INTERCEPTOR_DETAILS = "smartApp/interceptor_details";
    public static final String SAVE_INTERCEPTOR = "smartApp/save_interceptor";
    public static final String PENDING_ATTENDANCE_ACKNOWLEDGEMENT = "smartApp/pending_attendance_acknowledgement";
    public static final String APPROVE_PENDING_ATTENDANCE_ACKNOWLEDGEMENT = "smartApp/approve_attendance_acknowledgement";
    public static final String PENDING_REGULARIZATION = "smartApp/pending_regularization";
    public static final String MY_GLOBAL_PAY_DASH = "smartApp/global_payroll_reports";
    public static final String MY_GLOBAL_PAY_REPORT = "smartApp/global_report_type";
    public static final String MY_PAY_METHOD = "smartApp/my_pay";
    public static final String MY_CTC_METHOD = "smartApp/my_current_ctc";
    public static final String MY_TASKS = "smartApp/leave_approval";
    public static final String MY_TASK_GROUP = "smartApp/my_task";
    public static final String MY_TASK_APPROVAL= "smartApp/leave_approval_submit";
    /**
     * These two follow the same pattern as BASE_URL. Java evaluates arguments before the call, so
     * aes_decrypt runs even when the system property is set and its result is then discarded. An
     * exception thrown there still fails initialisation of the whole class.
     */
    public static final String MY_PAY_OTP_REQUIRED  = System.getProperty("MY_PAY_OTP_REQUIRED", GeneralFunctions.aes_decrypt("e4GSjUeAUBvhFmIyopop5MbVPMTfGJmNtA04W/fsSeaZamxtToN6swSD1D+zLSCcK8xMhLVEHhEAeTAWQ6TvfjssXnT1+JllJmNBk9M4TA4="));
    public static final String MY_PAY_SEND_OTP  = System.getProperty("MY_PAY_SEND_OTP", GeneralFunctions.aes_decrypt("e4GSjUeAUBvhFmIyopop5MbVPMTfGJmNtA04W/fsSeaZamxtToN6swSD1D+zLSCc5Dg3jRdatnuXFo4lyfWCPQp8GC1OjyXXUUkFYRDw+ps="));
    /**
     * Paths declared from here on are again plain literals, so they need no decryption and can be
     * changed freely.
     */
    public static final String SUBMIT_PHOTO= "smartApp/update_profile_image";
    public static final String DIRECTORY_METHOD= "smartApp/employee_directory";
    public static final String SEND_OTP= "AscentAPI/send_OTP";
    public static final String USER_LOGIN_STAGE= "AscentAPI/user_login_stage";

    /* Dashboard Type Indicates the button type what to show MyProfile*/

    public static final String MYCTC = "CTC Info";
    /**
     * These are display texts, and several differ from their field names. For example, MYITDF is
     * "My Tax", MYEPSF is "My Tax Proof" and MYGLOBALPAY is "My Payslip", so search by value when
     * tracing where a label appears.
     */
    public static final String MYDTC = "My DTC";
    public static final String MYVPF = "My VPF";
    public static final String MYFBP = "My FBP";
    public static final String MYNPS = "My NPS";
    public static final String MYITDF = "My Tax";
    public static final String MYGLOBALPAY = "My Payslip";
    public static final String MYLEAVE = "My Leave";
    public static final String MYHOLIDAY = "My Holiday";
    public static final String MYEPSF = "My Tax Proof";
    /**
     * MYPAY ("My Pay") and MYGLOBALPAY ("My Payslip") are separate labels despite the similar
     * meaning, so do not merge them.
     */
    public static final String MYPAY = "My Pay";
    public static final String MYONDUTY = "On duty";
    public static final String PFSLIP = "PF Slip";
    public static final String ABOUTUS = "About Us";
    public static final String LOGOUT = "Log out";
    public static final String MYPROFILE = "My Profile";
    public static final String MYATTENDANCE = "Attendance";
    public static final String MYEXPENSE = "My Expense";
    public static final String MYQUERY = "My Query";
    public static final String DIRECTORY = "Directory";
    /**
     * MYTAX_SAVINGS ("My Tax Savings") and MYITDF ("My Tax") share a prefix, so a prefix match on
     * "My Tax" would catch both.
     */
    public static final String MYTAX_SAVINGS = "My Tax Savings";
    public static final String MYTIME = "My Timesheet";
    public static final String MYSHIFT = "My Shift";
    public static final String DASHBOARD = "Dashboard";
    public static final String CTC_REIM = "Reimbursement";
    public static final String MESSAGE = "Message";
    /**
     * This label is unrelated to the MY_TASKS and MY_TASK_GROUP endpoint paths above, even though
     * the names are alike.
     */
    public static final String MYTASK = "My Task";


}
