/*
 * Part of the replacement HR server (stubs/server): the timesheet paths. Entries are kept per
 * employee in "ts_entries"; clients, projects and tasks come from "ts_clients", "ts_projects" and
 * "ts_tasks" (data/timesheet.json). The payroll period is the current month.
 */
package hrserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static hrserver.HrServer.*;

public class TimesheetApi {

    public static void register(HrServer s) {
        s.on("timeSheet/employee_timesheet_list", r -> {
            // Newest first.
            JsonObject me = r.me();
            List<JsonElement> rows = where(s.array("ts_entries"), "ecode", str(me, "ecode")).asList();
            rows.sort(Comparator.comparing((JsonElement e) -> str(e.getAsJsonObject(), "date_for")).reversed());
            JsonArray out = new JsonArray();
            for (JsonElement e : rows) {
                JsonObject t = e.getAsJsonObject(), o = new JsonObject();
                o.addProperty("id", str(t, "id"));
                o.addProperty("project", name(s, "ts_projects", str(t, "project_id")));
                o.addProperty("task", name(s, "ts_tasks", str(t, "task_id")));
                o.addProperty("timesheet_date", str(t, "date_for"));
                o.addProperty("current_status", str(t, "status"));
                o.addProperty("back_date", editable(t) ? "1" : "2");
                o.addProperty("work_hours", str(t, "hours"));
                o.addProperty("in_time", str(t, "from_time"));
                o.addProperty("out_time", str(t, "to_time"));
                o.addProperty("date_start_stop", str(t, "from_time") + " - " + str(t, "to_time"));
                out.add(o);
            }
            return ok(out);
        });

        s.on("timeSheet/download_timesheet_excel_report", r -> {
            JsonObject me = r.me();
            StringBuilder csv = new StringBuilder("Date,Client,Project,Task,In time,Out time,Hours,Notes,Status\n");
            for (JsonElement e : where(s.array("ts_entries"), "ecode", str(me, "ecode"))) {
                JsonObject t = e.getAsJsonObject();
                csv.append(String.join(",", str(t, "date_for"), name(s, "ts_clients", str(t, "client_id")),
                        name(s, "ts_projects", str(t, "project_id")), name(s, "ts_tasks", str(t, "task_id")), str(t, "from_time"),
                        str(t, "to_time"), str(t, "hours"), "\"" + str(t, "notes").replace("\"", "\"\"") + "\"", str(t, "status"))).append('\n');
            }
            JsonObject o = new JsonObject();
            o.addProperty("link", s.file("timesheet_" + str(me, "ecode") + ".csv", csv.toString().getBytes(StandardCharsets.UTF_8)));
            return ok(o);
        });

        s.on("timeSheet/get_timesheet_form", r -> {
            JsonObject me = r.me();
            JsonObject o = new JsonObject();
            if (!r.p("client").isEmpty()) {
                o.add("project", choices(where(s.array("ts_projects"), "client_id", r.p("client")), "Select project"));
            } else if (!r.p("project").isEmpty()) {
                o.add("task", choices(where(s.array("ts_tasks"), "project_id", r.p("project")), "Select task"));
            } else {
                o.add("client", choices(s.array("ts_clients"), "Select client"));
                o.addProperty("employee_id", str(me, "ecode"));
                o.addProperty("log_date_for", LocalDate.now().toString());
                o.addProperty("current_payroll_start_date", payrollStart().toString());
                o.addProperty("current_payroll_end_date", payrollStart().plusMonths(1).minusDays(1).toString());
            }
            return ok(o);
        });

        s.on("timeSheet/add_employee_timesheet_entry", r -> {
            JsonObject me = r.me();
            JsonObject project = first(s.array("ts_projects"), "id", r.p("project_id"));
            JsonObject task = first(s.array("ts_tasks"), "id", r.p("task_id"));
            if (first(s.array("ts_clients"), "id", r.p("client_id")) == null) return fail("Please select client");
            if (project == null || !str(project, "client_id").equals(r.p("client_id"))) return fail("Please select project");
            if (task == null || !str(task, "project_id").equals(r.p("project_id"))) return fail("Please select task");
            if (!r.p("employee_id").equals(str(me, "ecode"))) return fail("Invalid employee");
            LocalDate date;
            Date from, to;
            try {
                Date d = new SimpleDateFormat("d/M/yyyy").parse(r.p("date_for"));
                date = LocalDate.parse(new SimpleDateFormat("yyyy-MM-dd").format(d));
                SimpleDateFormat time = new SimpleDateFormat("hh:mm:ss aa");
                from = time.parse(r.p("from_time"));
                to = time.parse(r.p("to_time"));
            } catch (Exception e) {
                return fail("Invalid date or time");
            }
            if (date.isBefore(payrollStart()) || date.isAfter(payrollStart().plusMonths(1).minusDays(1)))
                return fail("The date must be within the current payroll period");
            if (!to.after(from)) return fail("<b>Out time</b> must be after in time");
            long minutes = (to.getTime() - from.getTime()) / 60000;
            JsonObject t;
            if (r.p("key_id").isEmpty()) {
                t = new JsonObject();
                int next = 1;
                for (JsonElement e : s.array("ts_entries")) next = Math.max(next, Integer.parseInt(str(e.getAsJsonObject(), "id")) + 1);
                t.addProperty("id", String.valueOf(next));
                t.addProperty("ecode", str(me, "ecode"));
                t.addProperty("status", "Applied");
                s.array("ts_entries").add(t);
            } else {
                t = mine(s, me, r.p("key_id"));
                if (t == null || !editable(t)) return fail("This entry can no longer be changed");
            }
            t.addProperty("client_id", r.p("client_id"));
            t.addProperty("project_id", r.p("project_id"));
            t.addProperty("task_id", r.p("task_id"));
            t.addProperty("date_for", date.toString());
            t.addProperty("from_time", r.p("from_time"));
            t.addProperty("to_time", r.p("to_time"));
            t.addProperty("hours", String.format("%02d:%02d:00", minutes / 60, minutes % 60));
            t.addProperty("notes", r.p("notes"));
            return ok(s(r.p("key_id").isEmpty() ? "Timesheet entry added successfully." : "Timesheet entry updated successfully."));
        });

        s.on("timeSheet/edit_employee_timesheet_entry", r -> {
            JsonObject me = r.me();
            JsonObject t = mine(s, me, r.p("timesheet_entry_id"));
            JsonArray records = new JsonArray();
            if (t == null) return ok(records(records));
            JsonObject o = t.deepCopy();
            o.addProperty("current_status", str(t, "status"));
            o.addProperty("employee_name", str(me, "employee_name"));
            o.addProperty("client_name", name(s, "ts_clients", str(t, "client_id")));
            o.addProperty("project_name", name(s, "ts_projects", str(t, "project_id")));
            o.addProperty("task_name", name(s, "ts_tasks", str(t, "task_id")));
            o.addProperty("from_date", str(t, "date_for") + " " + time24(str(t, "from_time")));
            o.addProperty("to_date", str(t, "date_for") + " " + time24(str(t, "to_time")));
            records.add(o);
            return ok(records(records));
        });

        s.on("timeSheet/delete_employee_timesheet_entry", r -> {
            JsonObject t = mine(s, r.me(), r.p("key_id"));
            if (t == null || !str(t, "status").equals("Applied")) return fail("Only an applied entry can be cancelled");
            t.addProperty("status", "Cancelled");
            t.addProperty("reason", r.p("reason"));
            return ok(s("Timesheet entry cancelled successfully."));
        });

        s.on("timeSheet/timesheet_employee_list", r -> {
            JsonObject me = r.me();
            JsonArray out = new JsonArray();
            for (JsonElement e : where(s.array("employees"), "supervisor", str(me, "ecode"))) {
                JsonObject emp = e.getAsJsonObject();
                if (pending(s, str(emp, "ecode")).size() == 0) continue;
                JsonObject o = new JsonObject();
                o.addProperty("emp_id", str(emp, "ecode"));
                o.addProperty("employee_name", str(emp, "employee_name"));
                o.addProperty("ecode", str(emp, "ecode"));
                o.addProperty("designation", str(emp, "designation"));
                out.add(o);
            }
            return ok(records(out));
        });

        s.on("timeSheet/timesheet_employee_approval_list", r -> {
            JsonObject emp = reportee(s, r.me(), r.p("emp_id"));
            JsonArray out = new JsonArray();
            if (emp == null) return ok(records(out));
            for (JsonElement e : pending(s, r.p("emp_id"))) {
                JsonObject t = e.getAsJsonObject(), o = new JsonObject();
                o.addProperty("id", str(t, "id"));
                o.addProperty("emp_id", str(emp, "ecode"));
                o.addProperty("employee_name", str(emp, "employee_name"));
                o.addProperty("ecode", str(emp, "ecode"));
                o.addProperty("designation", str(emp, "designation"));
                o.addProperty("date_for", str(t, "date_for"));
                o.addProperty("date_from", str(t, "from_time"));
                o.addProperty("date_to", str(t, "to_time"));
                o.addProperty("hours", str(t, "hours"));
                o.addProperty("status", str(t, "status"));
                o.addProperty("client", name(s, "ts_clients", str(t, "client_id")));
                o.addProperty("project", name(s, "ts_projects", str(t, "project_id")));
                o.addProperty("task", name(s, "ts_tasks", str(t, "task_id")));
                out.add(o);
            }
            return ok(records(out));
        });

        s.on("timeSheet/timesheet_employee_approval", r -> {
            JsonObject me = r.me();
            String status = r.p("status").equals("A") ? "Approved" : r.p("status").equals("R") ? "Rejected" : null;
            if (status == null) return fail("Invalid status");
            JsonArray chosen = new JsonArray();
            for (String id : r.p("timesheet_id").replaceAll("[\\[\\]\\s\"]", "").split(",")) {
                JsonObject t = first(s.array("ts_entries"), "id", id);
                if (t == null || !str(t, "status").equals("Applied") || reportee(s, me, str(t, "ecode")) == null)
                    return fail("This timesheet is not pending your approval");
                chosen.add(t);
            }
            for (JsonElement e : chosen) {
                e.getAsJsonObject().addProperty("status", status);
                e.getAsJsonObject().addProperty("reason", r.p("reject_reason"));
            }
            return okRecords("Timesheet " + status.toLowerCase() + " successfully.");
        });
    }

    /** {"message":"failed","result":"text"}: the timesheet screens read a failed result as text. */
    static JsonObject fail(String text) {
        return reply("failed", s(text));
    }

    static LocalDate payrollStart() {
        return LocalDate.now().withDayOfMonth(1);
    }

    /** An entry may be changed while it is applied and dated inside the current payroll period. */
    static boolean editable(JsonObject t) {
        return str(t, "status").equals("Applied") && !LocalDate.parse(str(t, "date_for")).isBefore(payrollStart());
    }

    static String name(HrServer s, String table, String id) {
        JsonObject o = first(s.array(table), "id", id);
        return o == null ? "" : str(o, "name");
    }

    /** The rows as dropdown items, after a "-1" item that stands for no choice. */
    static JsonArray choices(JsonArray rows, String prompt) {
        JsonArray out = new JsonArray();
        JsonObject none = new JsonObject();
        none.addProperty("id", "-1");
        none.addProperty("name", prompt);
        out.add(none);
        for (JsonElement e : rows) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(e.getAsJsonObject(), "id"));
            o.addProperty("name", str(e.getAsJsonObject(), "name"));
            out.add(o);
        }
        return out;
    }

    static JsonObject mine(HrServer s, JsonObject me, String id) {
        JsonObject t = first(s.array("ts_entries"), "id", id);
        return t != null && str(t, "ecode").equals(str(me, "ecode")) ? t : null;
    }

    static JsonObject reportee(HrServer s, JsonObject me, String ecode) {
        JsonObject emp = first(s.array("employees"), "ecode", ecode);
        return emp != null && str(emp, "supervisor").equals(str(me, "ecode")) ? emp : null;
    }

    static JsonArray pending(HrServer s, String ecode) {
        return where(where(s.array("ts_entries"), "ecode", ecode), "status", "Applied");
    }

    static String time24(String t) {
        try {
            return new SimpleDateFormat("HH:mm:ss").format(new SimpleDateFormat("hh:mm:ss aa").parse(t));
        } catch (Exception e) {
            return "00:00:00";
        }
    }

    static JsonObject records(JsonArray rows) {
        JsonObject o = new JsonObject();
        o.add("records", rows);
        return o;
    }
}
