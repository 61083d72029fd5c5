/*
 * Part of the replacement HR server (stubs/server): attendance, regularization, acknowledgement
 * and on duty paths, over data/attendance.json. Each employee's punch rules come from
 * "att_settings" (geofence centre and radius in metres); a day of attendance is a row of
 * "att_days" (in, out, breaks, worked hours, day status), each punch a row of "att_punches".
 * Regularizations ("att_regularizations"), acknowledgements ("att_acknowledgements") and on duty
 * applications ("att_onduty") wait as "Pending" for the employee's supervisor, whose decision
 * changes them and, for an approved regularization or an acknowledgement, the day itself.
 */
package hrserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static hrserver.HrServer.*;

/**
 * Registers every attendance and on duty path on the server through s.on; each handler reads its
 * form fields with r.p and the signed-in employee with r.me(), then answers with ok, okRecords or
 * failed. Handlers change the rows they find in s.array in place, so a punch, a break or an
 * approval is seen by the next request with no copy written back here. Logging in and out, break
 * handling and regularization approval share the day, today, openBreak and workHours helpers, and
 * they depend on "00:00:00" in out_time meaning the employee is still logged in. The lists and
 * decisions for supervisors go through pending, which keeps only Pending rows of the caller's
 * reportees as given by LeaveApi.reportees.
 */
public class AttendanceApi {

    /**
     * Parses dates as the app sends them, day first, with or without leading zeros; stored dates
     * are always LocalDate.toString (yyyy-MM-dd), so this format is only for input.
     */
    private static final DateTimeFormatter FORM = DateTimeFormatter.ofPattern("d/M/yyyy");
    /**
     * The stored time form; its text "00:00:00" serves as the not-yet-set value for in and out
     * times, and its first five characters give the HH:mm shown in messages.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    /**
     * Accepts single-digit hours and minutes and optional seconds, so a picked "9:5" parses as
     * 09:05:00 and a shown "09:30:00" parses as well.
     */
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("H:m[:s]");

    public static void register(HrServer s) {
        // Action 1 (login) or 2 (logout) punches first and puts its message in the popup; any
        // other action only returns the current state.
        s.on("smartApp/my_attendance", r -> {
            JsonObject me = r.me();
            String popup = "";
            if (r.p("action").equals("1") || r.p("action").equals("2")) popup = punch(s, me, r);
            return attendance(s, me, popup);
        });

        // Breaks need today's row with no logout yet; flag "2" starts a break and any other flag
        // ends the open one.
        s.on("smartApp/update_attendance_break_in_out", r -> {
            JsonObject day = today(s, str(r.me(), "ecode"));
            if (day == null || !str(day, "out_time").equals("00:00:00")) return okRecords("Please login first");
            JsonObject open = openBreak(day);
            String now = LocalTime.now().format(TIME);
            if (r.p("flag").equals("2")) {
                // Only one break can be open at a time, since openBreak looks only at the last
                // break.
                if (open != null) return okRecords("You are already on a break");
                JsonObject b = new JsonObject();
                b.addProperty("in", now);
                day.getAsJsonArray("breaks").add(b);
                return okRecords("Break in recorded at " + now.substring(0, 5));
            }
            if (open == null) return okRecords("You are not on a break");
            open.addProperty("out", now);
            return okRecords("Break out recorded at " + now.substring(0, 5));
        });

        // Also posted by the shift change screen, without remarks_id and other_remarks.
        s.on("smartApp/regularize_attendance", r -> {
            // Uses ISO parsing for the times, so "09:30" and "09:30:00" are accepted but "9:5" is
            // not; any parse failure gives the same message.
            JsonObject me = r.me();
            LocalDate date;
            LocalTime in, out;
            try {
                date = LocalDate.parse(r.p("attendance_date"), FORM);
                in = LocalTime.parse(r.p("in_time"));
                out = LocalTime.parse(r.p("out_time"));
            } catch (RuntimeException e) {
                return failed("Please enter a valid date, in time and out time");
            }
            // Today is allowed; only later dates are refused.
            if (date.isAfter(LocalDate.now())) return failed("Date cannot be greater than today");
            // Only a Pending request for the same employee and in date blocks a new one; approved
            // or rejected requests do not.
            for (JsonElement e : where(where(s.array("att_regularizations"), "ecode", str(me, "ecode")), "in_date", date.toString()))
                if (str(e.getAsJsonObject(), "status").equals("Pending"))
                    return failed("A regularization for this date is already waiting for approval");
            JsonObject reg = new JsonObject();
            // Numbers follow the array size, so with three rows already stored the new id is R104;
            // no code here removes rows.
            reg.addProperty("register_id", "R" + (101 + s.array("att_regularizations").size()));
            reg.addProperty("ecode", str(me, "ecode"));
            reg.addProperty("in_date", date.toString());
            // An out time before the in time ends the next day (a night shift).
            reg.addProperty("out_date", (out.isAfter(in) ? date : date.plusDays(1)).toString());
            reg.addProperty("in_time", in.format(TIME));
            reg.addProperty("out_time", out.format(TIME));
            // An unknown or missing remarks_id leaves remarks empty while the id itself is still
            // stored.
            JsonObject remark = first(s.array("att_remarks"), "remarks_id", r.p("remarks_id"));
            reg.addProperty("remarks_id", r.p("remarks_id"));
            reg.addProperty("remarks", remark == null ? "" : str(remark, "description"));
            // The presence of remarks_id tells the regularize screen (mode R, the sent
            // other_remarks) from the shift change screen (mode S, a fixed remark).
            reg.addProperty("other_remarks", r.form.containsKey("remarks_id") ? r.p("other_remarks") : "Shift change");
            reg.addProperty("application_date", LocalDate.now().toString());
            reg.addProperty("mode", r.form.containsKey("remarks_id") ? "R" : "S");
            reg.addProperty("status", "Pending");
            s.array("att_regularizations").add(reg);
            return okRecords("Regularization submitted for approval");
        });

        // Adds the employee's name, gender and image to a copy of each row; an empty list is
        // answered as a NORECORDS record rather than an empty array.
        s.on("smartApp/pending_regularization", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject reg : pending(s, r.me(), "att_regularizations")) {
                JsonObject o = reg.deepCopy();
                JsonObject emp = first(s.array("employees"), "ecode", str(reg, "ecode"));
                o.addProperty("employee_id", str(reg, "ecode"));
                o.addProperty("employee_name", str(emp, "employee_name"));
                o.addProperty("gender", str(emp, "gender"));
                o.addProperty("profile_image", str(emp, "profile_img"));
                out.add(o);
            }
            return out.size() == 0 ? okRecords("NORECORDS") : ok(out);
        });

        s.on("smartApp/regularization_approval", r -> {
            JsonObject me = r.me();
            JsonObject reg = first(s.array("att_regularizations"), "register_id", r.p("register_id"));
            // A missing id and a request by someone who is not the caller's reportee give the same
            // answer.
            if (reg == null || !LeaveApi.reportees(s, me).contains(str(reg, "ecode"))) return failed("No such regularization request");
            // A decided request cannot be decided again.
            if (!str(reg, "status").equals("Pending")) return failed("This request was already " + str(reg, "status").toLowerCase());
            if (!r.p("action").equals("A") && !r.p("action").equals("R")) return failed("Invalid action");
            // The approver may change the times: the app sends them as shown, "09:30:00" or as picked, "9:5".
            LocalTime in, out;
            // The times are parsed before the status changes, so even a rejection with unreadable
            // times fails and leaves the request Pending.
            try {
                in = LocalTime.parse(r.p("in_time"), CLOCK);
                out = LocalTime.parse(r.p("out_time"), CLOCK);
            } catch (RuntimeException e) {
                return failed("Please enter a valid in time and out time");
            }
            reg.addProperty("status", r.p("action").equals("A") ? "Approved" : "Rejected");
            reg.addProperty("approver_remarks", r.p("remarks"));
            reg.addProperty("approved_by", str(me, "ecode"));
            if (r.p("action").equals("R")) return okRecords("Regularization rejected");
            // Approval overwrites the day (made if absent) with the approved times and clears its
            // breaks before workHours, so the whole span counts: in 22:00, out 06:00 gives
            // 08:00:00; out_date is not read here.
            JsonObject day = day(s, str(reg, "ecode"), str(reg, "in_date"));
            day.addProperty("in_time", in.format(TIME));
            day.addProperty("out_time", out.format(TIME));
            day.add("breaks", new JsonArray());
            day.addProperty("work_hours", workHours(day));
            day.addProperty("first_half", "Present");
            day.addProperty("second_half", "Present");
            return okRecords("Regularization approved");
        });

        s.on("smartApp/pending_attendance_acknowledgement", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject ack : pending(s, r.me(), "att_acknowledgements")) {
                JsonObject o = ack.deepCopy();
                o.addProperty("employee_id", str(ack, "ecode"));
                o.addProperty("employee_name", str(first(s.array("employees"), "ecode", str(ack, "ecode")), "employee_name"));
                out.add(o);
            }
            if (out.size() == 0) return okRecords("NORECORDS");
            JsonObject answer = ok(out);
            answer.add("status_dropdown", s.array("att_ack_statuses"));
            return answer;
        });

        // Matches the employee and date strings exactly among the caller's pending
        // acknowledgements; if several match, the last one wins.
        s.on("smartApp/approve_attendance_acknowledgement", r -> {
            JsonObject ack = null;
            for (JsonObject a : pending(s, r.me(), "att_acknowledgements"))
                if (str(a, "ecode").equals(r.p("employee_id")) && str(a, "attendance_date").equals(r.p("attendance_date"))) ack = a;
            if (ack == null) return failed("No such attendance to acknowledge");
            // The chosen status must be an id in att_ack_statuses; its name decides the day's
            // halves.
            JsonObject status = first(s.array("att_ack_statuses"), "id", r.p("status"));
            if (status == null) return failed("Please select a status");
            ack.addProperty("status", "Acknowledged");
            ack.addProperty("ack_status", str(status, "id"));
            JsonObject day = day(s, str(ack, "ecode"), str(ack, "attendance_date"));
            String name = str(status, "name");
            // "Half day" marks the first half Present and the second Absent; any other name is
            // copied into both halves as it is.
            day.addProperty("first_half", name.equals("Half day") ? "Present" : name);
            day.addProperty("second_half", name.equals("Half day") ? "Absent" : name);
            return okRecords("Attendance acknowledged as " + name);
        });

        // Lists all of the caller's own on duty rows whatever their status, with the stored
        // caption beside them.
        s.on("OndutygeneralApp/on_duty_details_list", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : where(s.array("att_onduty"), "ecode", str(r.me(), "ecode"))) out.add(e);
            JsonObject answer = ok(out);
            answer.add("caption", s.db.get("att_onduty_caption"));
            return answer;
        });

        s.on("OndutygeneralApp/onduty_apply", r -> {
            JsonObject me = r.me();
            LocalDate from, to;
            // Dates must read with FORM and times as ISO, but the raw strings are stored as sent,
            // not the parsed values.
            try {
                from = LocalDate.parse(r.p("from"), FORM);
                to = LocalDate.parse(r.p("to"), FORM);
                LocalTime.parse(r.p("in"));
                LocalTime.parse(r.p("out"));
            } catch (RuntimeException e) {
                return failed("Please enter valid dates and times");
            }
            // A single-day request, with equal from and to, is allowed.
            if (to.isBefore(from)) return failed("To date cannot be before the from date");
            if (r.p("client").trim().isEmpty() || r.p("purpose").trim().isEmpty()) return failed("Please enter the client and the purpose");
            JsonObject o = new JsonObject();
            // Ids run OD1, OD2 and on from the array size.
            o.addProperty("id", "OD" + (1 + s.array("att_onduty").size()));
            o.addProperty("ecode", str(me, "ecode"));
            for (String k : new String[]{"client", "from", "to", "in", "out", "purpose"}) o.addProperty(k, r.p(k));
            o.addProperty("status", "Pending");
            s.array("att_onduty").add(o);
            return okRecords("On duty applied successfully");
        });

        s.on("OndutygeneralApp/on_duty_approval_list", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject o : pending(s, r.me(), "att_onduty")) {
                JsonObject row = o.deepCopy();
                row.addProperty("name", str(first(s.array("employees"), "ecode", str(o, "ecode")), "employee_name"));
                out.add(row);
            }
            // Unlike the regularization and acknowledgement lists, an empty list is answered as an
            // empty array.
            return ok(out);
        });

        s.on("OndutygeneralApp/on_duty_approve", r -> {
            JsonObject o = null;
            // Only a pending request of a reportee of the caller can be decided.
            for (JsonObject p : pending(s, r.me(), "att_onduty")) if (str(p, "id").equals(r.p("id"))) o = p;
            if (o == null) return failed("No such on duty request");
            if (!r.p("action").equals("A") && !r.p("action").equals("R")) return failed("Invalid action");
            o.addProperty("status", r.p("action").equals("A") ? "Approved" : "Rejected");
            return okRecords("On duty " + str(o, "status").toLowerCase());
        });
    }

    /**
     * The flag user_menu sends as regularization_approval_pending: "N", or the text the blocker
     * shows while regularizations of my reportees wait for me.
     */
    public static String regularizationPending(HrServer s, JsonObject me) {
        // Counts the same rows that pending_regularization lists, so the blocker text and the list
        // agree.
        int n = pending(s, me, "att_regularizations").size();
        return n == 0 ? "N" : n + " attendance regularization request(s) are waiting for your approval. Please act on them in My Task.";
    }

    /** Records a Login (1) or Logout (2) punch; returns the message for the popup. */
    private static String punch(HrServer s, JsonObject me, Req r) {
        String ecode = str(me, "ecode");
        JsonObject set = settings(s, ecode);
        // The geofence applies only when geofencing is "Y"; a punch exactly at the radius is
        // accepted, one beyond it is refused and nothing is stored.
        if (str(set, "geofencing").equals("Y")) {
            double d = distance(Double.parseDouble(r.p("latitude")), Double.parseDouble(r.p("longitude")),
                    Double.parseDouble(str(set, "latitude")), Double.parseDouble(str(set, "longitude")));
            if (d > Double.parseDouble(str(set, "location_radius")))
                return "You are outside " + str(set, "location_name") + ". Punch not recorded.";
        }
        JsonObject day = today(s, ecode);
        String now = LocalTime.now().format(TIME);
        if (r.p("action").equals("1")) {
            // Any row for today blocks a login, so an employee logs in at most once a day: still
            // logged in, or already logged out.
            if (day != null) return str(day, "out_time").equals("00:00:00") ? "You are already logged in." : "You have already logged out today.";
            // Creates today's row with Absent halves and zero times, then sets the login time and
            // first half.
            day = day(s, ecode, LocalDate.now().toString());
            day.addProperty("in_time", now);
            day.addProperty("first_half", "Present");
        } else {
            if (day == null || !str(day, "out_time").equals("00:00:00")) return "Please login first.";
            JsonObject open = openBreak(day);
            // A logout closes an open break at the same moment, so workHours subtracts it.
            if (open != null) open.addProperty("out", now);
            day.addProperty("out_time", now);
            day.addProperty("work_hours", workHours(day));
            day.addProperty("second_half", "Present");
        }
        // A punch row is stored only after the login or logout itself succeeded.
        JsonObject p = new JsonObject();
        p.addProperty("ecode", ecode);
        p.addProperty("att_date", LocalDate.now().toString());
        p.addProperty("att_time", now);
        p.addProperty("action", r.p("action"));
        p.addProperty("location", r.p("location"));
        s.array("att_punches").add(p);
        return (r.p("action").equals("1") ? "Login" : "Logout") + " recorded at " + now.substring(0, 5);
    }

    /**
     * Builds the screen's state: punches newest first, days newest first without their breaks, the
     * remark choices, and the settings with the next allowed action.
     */
    private static JsonObject attendance(HrServer s, JsonObject me, String popup) {
        String ecode = str(me, "ecode");
        JsonObject set = settings(s, ecode);
        JsonArray punches = new JsonArray();
        for (JsonElement e : where(s.array("att_punches"), "ecode", ecode)) punches.add(e);
        JsonArray days = new JsonArray();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : where(s.array("att_days"), "ecode", ecode)) mine.add(e.getAsJsonObject());
        // Plain string order works as date order because stored dates are zero-padded yyyy-MM-dd.
        mine.sort((a, b) -> str(b, "attendance_date").compareTo(str(a, "attendance_date")));
        for (JsonObject d : mine) {
            JsonObject o = d.deepCopy();
            o.remove("breaks");
            days.add(o);
        }
        // Placeholder records keep the arrays non-empty; punches use NORECORDS1 and days
        // NORECORDS.
        if (days.size() == 0) days.add(records("NORECORDS"));
        JsonArray latest = new JsonArray();
        for (int i = punches.size() - 1; i >= 0; i--) latest.add(punches.get(i));
        JsonObject answer = punches.size() == 0 ? ok(records("NORECORDS1")) : ok(latest);
        answer.add("attendance_details", days);
        answer.add("remarks_dropdown", s.array("att_remarks"));
        // The settings are copied so the flags added below never reach the stored settings row.
        JsonObject other = set.deepCopy();
        other.remove("ecode");
        JsonObject day = today(s, ecode);
        boolean in = day != null && str(day, "out_time").equals("00:00:00");
        // A day already logged out takes no more punches: the app then offers none.
        if (day != null && !in) other.addProperty("employee_login", "N");
        // "2" offers logout while logged in; "1" offers login otherwise.
        other.addProperty("next_action", in ? "2" : "1");
        // Empty when not logged in, "1" while a break is open (offering break out), "2" otherwise,
        // the flag the break path treats as break in.
        other.addProperty("break_in_out", !in ? "" : openBreak(day) != null ? "1" : "2");
        other.addProperty("popup_message", popup);
        answer.add("other_details", other);
        return answer;
    }

    /**
     * An employee without settings gets defaults that allow login and regularization with no
     * breaks and no geofence; these defaults are not stored.
     */
    private static JsonObject settings(HrServer s, String ecode) {
        JsonObject set = first(s.array("att_settings"), "ecode", ecode);
        if (set != null) return set;
        set = new JsonObject();
        for (String k : new String[]{"employee_login", "regularization_attendance"}) set.addProperty(k, "Y");
        for (String k : new String[]{"break_button", "geofencing"}) set.addProperty(k, "N");
        return set;
    }

    /**
     * Today's date comes from the server clock, not the device.
     */
    private static JsonObject today(HrServer s, String ecode) {
        return first(where(s.array("att_days"), "ecode", ecode), "attendance_date", LocalDate.now().toString());
    }

    /** The employee's row for the date (yyyy-MM-dd), added empty if there is none. */
    private static JsonObject day(HrServer s, String ecode, String date) {
        JsonObject day = first(where(s.array("att_days"), "ecode", ecode), "attendance_date", date);
        if (day != null) return day;
        day = new JsonObject();
        day.addProperty("ecode", ecode);
        day.addProperty("attendance_date", date);
        day.addProperty("in_time", "00:00:00");
        day.addProperty("out_time", "00:00:00");
        day.addProperty("work_hours", "00:00:00");
        day.addProperty("first_half", "Absent");
        day.addProperty("second_half", "Absent");
        day.add("breaks", new JsonArray());
        s.array("att_days").add(day);
        return day;
    }

    /** The day's last break while it has no out, else null. */
    private static JsonObject openBreak(JsonObject day) {
        JsonArray breaks = day.getAsJsonArray("breaks");
        JsonObject last = breaks.size() == 0 ? null : breaks.get(breaks.size() - 1).getAsJsonObject();
        return last != null && !last.has("out") ? last : null;
    }

    /** Out less in, less the breaks, as HH:mm:00; an out before the in ends the next day. */
    private static String workHours(JsonObject day) {
        // For in 09:00, out 18:00 and a break 13:00 to 13:30: 9 hours less 30 minutes gives
        // 08:30:00; seconds are dropped.
        Duration worked = Duration.between(LocalTime.parse(str(day, "in_time")), LocalTime.parse(str(day, "out_time")));
        // A negative span means the out time is on the next day, so a day is added: in 22:00, out
        // 06:00 gives 8 hours.
        if (worked.isNegative()) worked = worked.plusDays(1);
        for (JsonElement e : day.getAsJsonArray("breaks")) {
            JsonObject b = e.getAsJsonObject();
            // Breaks still open have no out and are not subtracted.
            if (b.has("out")) worked = worked.minus(Duration.between(LocalTime.parse(str(b, "in")), LocalTime.parse(str(b, "out"))));
        }
        return String.format("%02d:%02d:00", worked.toHours(), worked.toMinutes() % 60);
    }

    /** The Pending rows of array key whose employee reports to me. */
    private static List<JsonObject> pending(HrServer s, JsonObject me, String key) {
        List<String> team = LeaveApi.reportees(s, me);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : where(s.array(key), "status", "Pending"))
            if (team.contains(str(e.getAsJsonObject(), "ecode"))) out.add(e.getAsJsonObject());
        return out;
    }

    /** Metres between two points on the earth (haversine). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
