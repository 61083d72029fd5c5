/*
 * Part of the replacement HR server (stubs/server): the leave and task paths. Leave types come
 * from "leave_types", each employee's figures from "leave_balances" (closing = ob + accrued -
 * availed + adjusted), comp-off days from "leave_compoffs", applications from
 * "leave_applications" and attached documents (Base64) from "leave_documents" (data/leave.json).
 * An application adds its days to availed; a rejection gives them back. A manager's task groups
 * count the pending rows of his reportees in the arrays that "leave_task_groups" names.
 */
package hrserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import static hrserver.HrServer.*;

public class LeaveApi {

    private static final DateTimeFormatter FORM = DateTimeFormatter.ofPattern("d/M/yyyy");
    private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"};

    public static void register(HrServer s) {
        s.on("smartApp/my_leaves", r -> {
            String ecode = str(r.me(), "ecode");
            JsonArray out = new JsonArray();
            for (JsonElement e : where(s.array("leave_balances"), "ecode", ecode)) {
                JsonObject b = e.getAsJsonObject(), t = type(s, b);
                JsonObject o = t.deepCopy();
                o.addProperty("id", str(t, "leave_type_id"));
                for (String k : new String[]{"ob", "accrued", "availed", "adjusted"}) o.addProperty(k, num(b.get(k).getAsDouble()));
                o.addProperty("closing_balance", num(closing(b)));
                JsonArray compoffs = new JsonArray();
                if (str(t, "compoff_required").equals("Y"))
                    for (JsonElement c : where(s.array("leave_compoffs"), "ecode", ecode))
                        if (c.getAsJsonObject().get("compoff_days").getAsDouble() > 0) compoffs.add(compoff(c.getAsJsonObject()));
                o.add("compoff_data", compoffs);
                out.add(o);
            }
            return ok(out);
        });

        s.on("smartApp/my_leave_history", r -> {
            String ecode = str(r.me(), "ecode");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : where(s.array("leave_applications"), "ecode", ecode)) mine.add(e.getAsJsonObject());
            mine.sort(Comparator.comparing((JsonObject a) -> str(a, "leave_from")).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject a : mine) {
                JsonObject t = type(s, a), o = new JsonObject();
                o.addProperty("application_number", str(a, "application_number"));
                o.addProperty("leave_type_code", str(t, "leave_code"));
                o.addProperty("leave_type_desc", str(t, "leave_type"));
                o.addProperty("leave_from", str(a, "leave_from"));
                o.addProperty("leave_to", str(a, "leave_to"));
                o.addProperty("leave_reason", str(a, "leave_reason"));
                o.addProperty("application_status", str(a, "application_status"));
                o.addProperty("num_of_days", num(a.get("num_of_days").getAsDouble()));
                out.add(o);
            }
            return ok(out);
        });

        s.on("smartApp/my_leave_graph", r -> {
            // Days applied for (all but rejected) per month of the current year, in calendar order.
            double[] days = new double[12];
            int year = LocalDate.now().getYear();
            for (JsonElement e : where(s.array("leave_applications"), "ecode", str(r.me(), "ecode"))) {
                JsonObject a = e.getAsJsonObject();
                LocalDate from = LocalDate.parse(str(a, "leave_from"));
                if (from.getYear() == year && !str(a, "application_status").equals("Rejected"))
                    days[from.getMonthValue() - 1] += a.get("num_of_days").getAsDouble();
            }
            JsonArray out = new JsonArray();
            for (int m = 0; m < 12; m++) {
                JsonObject o = new JsonObject();
                o.addProperty("month", MONTHS[m]);
                o.addProperty("applied_leave_count", String.valueOf(days[m]));
                out.add(o);
            }
            return ok(out);
        });

        s.on("smartApp/apply_leave", r -> {
            JsonObject me = r.me();
            String ecode = str(me, "ecode");
            JsonObject t = first(s.array("leave_types"), "leave_type_id", r.p("leave_type"));
            JsonObject b = first(where(s.array("leave_balances"), "ecode", ecode), "leave_type_id", r.p("leave_type"));
            if (t == null || b == null || !str(t, "can_apply").equals("Y")) return failed("This leave type cannot be applied for");
            LocalDate from, to;
            try {
                from = LocalDate.parse(r.p("from_date"), FORM);
                to = LocalDate.parse(r.p("to_date"), FORM);
            } catch (RuntimeException bad) {
                return failed("Enter valid dates");
            }
            if (to.isBefore(from)) return failed("To date should be greater than From Date");
            if (r.p("leave_reason").trim().isEmpty()) return failed("Enter the Reason");
            boolean fromHalf = !r.p("from_half").equals("0") && !r.p("from_half").isEmpty();
            boolean toHalf = !r.p("to_half").equals("0") && !r.p("to_half").isEmpty();
            double days = to.toEpochDay() - from.toEpochDay() + 1;
            if (from.equals(to)) days = fromHalf || toHalf ? 0.5 : 1;
            else days -= (fromHalf ? 0.5 : 0) + (toHalf ? 0.5 : 0);
            for (JsonElement e : where(s.array("leave_applications"), "ecode", ecode)) {
                JsonObject a = e.getAsJsonObject();
                if (!str(a, "application_status").equals("Rejected") && !LocalDate.parse(str(a, "leave_from")).isAfter(to)
                        && !LocalDate.parse(str(a, "leave_to")).isBefore(from))
                    return failed("Leave already applied for these dates (" + str(a, "application_number") + ")");
            }
            if (closing(b) - days < -t.get("negative_balance").getAsDouble()) return failed("Insufficient leave balance");
            String status = str(t, "document_status");
            if (r.p("upload_document").trim().isEmpty()
                    && (status.equals("1") || status.equals("2") && days >= Double.parseDouble(str(t, "document_no_of_days"))))
                return failed("Please attach document");
            // Comp-off days are drawn from the ticked entries, oldest first.
            JsonArray drawn = new JsonArray();
            if (str(t, "compoff_required").equals("Y")) {
                double need = days;
                for (int i = 0; r.form.containsKey("compoff_days[" + i + "]") && need > 0; i++) {
                    JsonObject c = first(where(s.array("leave_compoffs"), "ecode", ecode), "register_id", r.p("compoff_days[" + i + "]"));
                    if (c == null) continue;
                    double take = Math.min(need, c.get("compoff_days").getAsDouble());
                    if (take <= 0) continue;
                    JsonObject d = new JsonObject();
                    d.addProperty("register_id", str(c, "register_id"));
                    d.addProperty("days", take);
                    drawn.add(d);
                    need -= take;
                }
                if (need > 0) return failed("Select comp-off days to cover the " + num(days) + " days applied");
                for (JsonElement d : drawn) compoffDays(s, ecode, d.getAsJsonObject(), -1);
            }
            JsonObject a = new JsonObject();
            a.addProperty("application_number", "LA" + (1001 + s.array("leave_applications").size()));
            a.addProperty("ecode", ecode);
            a.addProperty("leave_type_id", str(t, "leave_type_id"));
            a.addProperty("leave_from", from.toString());
            a.addProperty("leave_to", to.toString());
            a.addProperty("from_half", r.p("from_half"));
            a.addProperty("to_half", r.p("to_half"));
            a.addProperty("num_of_days", days);
            a.addProperty("leave_reason", r.p("leave_reason"));
            a.addProperty("application_status", "Pending");
            a.addProperty("application_date", LocalDate.now().toString());
            a.add("compoff_drawn", drawn);
            String document = r.p("upload_document").replaceAll("\\s", "");
            a.addProperty("attachment", document.isEmpty() ? "" : str(a, "application_number") + r.p("upload_document_name"));
            if (!document.isEmpty()) {
                if (!s.db.has("leave_documents")) s.db.add("leave_documents", new JsonObject());
                s.db.getAsJsonObject("leave_documents").addProperty(str(a, "attachment"), document);
            }
            s.array("leave_applications").add(a);
            b.addProperty("availed", b.get("availed").getAsDouble() + days);
            return okRecords("Leave applied successfully. Application no. " + str(a, "application_number"));
        });

        s.on("smartApp/my_task", r -> {
            List<String> team = reportees(s, r.me());
            JsonArray out = new JsonArray();
            if (team.isEmpty()) return ok(out);
            for (JsonElement e : s.array("leave_task_groups")) {
                JsonObject g = e.getAsJsonObject(), o = new JsonObject();
                int count = 0;
                if (s.db.has(str(g, "source")))
                    for (JsonElement row : s.array(str(g, "source"))) {
                        JsonObject x = row.getAsJsonObject();
                        if (team.contains(str(x, "ecode")) && str(x, str(g, "status_field")).equals(str(g, "pending"))) count++;
                    }
                o.addProperty("name", str(g, "name"));
                o.addProperty("code", str(g, "code"));
                o.addProperty("count", String.valueOf(count));
                out.add(o);
            }
            return ok(out);
        });

        s.on("smartApp/leave_approval", r -> {
            List<String> team = reportees(s, r.me());
            int limit = r.p("limit").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(r.p("limit"));
            JsonArray out = new JsonArray();
            for (JsonElement e : where(s.array("leave_applications"), "application_status", "Pending")) {
                JsonObject a = e.getAsJsonObject();
                if (!team.contains(str(a, "ecode")) || out.size() >= limit) continue;
                JsonObject emp = first(s.array("employees"), "ecode", str(a, "ecode")), o = new JsonObject();
                o.addProperty("leave_register_id", str(a, "application_number"));
                o.addProperty("ecode", str(a, "ecode"));
                o.addProperty("application_status", str(a, "application_status"));
                o.addProperty("leave_reason", str(a, "leave_reason"));
                o.addProperty("employee_name", str(emp, "employee_name"));
                o.addProperty("no_of_days", num(a.get("num_of_days").getAsDouble()));
                o.addProperty("leave_description", str(type(s, a), "leave_type"));
                o.addProperty("leave_from", str(a, "leave_from"));
                o.addProperty("leave_to", str(a, "leave_to"));
                o.addProperty("gender", str(emp, "gender"));
                o.addProperty("application_date", str(a, "application_date"));
                o.addProperty("profile_image", str(emp, "profile_img"));
                String attachment = str(a, "attachment");
                o.addProperty("attachment", attachment);
                // The document is offered for download under its own name.
                if (!attachment.isEmpty() && s.db.has("leave_documents") && s.db.getAsJsonObject("leave_documents").has(attachment))
                    s.file(attachment, Base64.getMimeDecoder().decode(s.db.getAsJsonObject("leave_documents").get(attachment).getAsString()));
                out.add(o);
            }
            JsonObject answer = ok(out);
            answer.addProperty("leave_document_path", s.url() + "files/");
            return answer;
        });

        s.on("smartApp/leave_approval_submit", r -> {
            JsonObject me = r.me();
            JsonObject a = first(s.array("leave_applications"), "application_number", r.p("leave_register_id"));
            if (a == null || !reportees(s, me).contains(str(a, "ecode"))) return failed("No such leave request");
            if (!str(a, "application_status").equals("Pending")) return failed("This request was already " + str(a, "application_status").toLowerCase());
            String decision = r.p("approval_status");
            if (!decision.equals("A") && !decision.equals("R")) return failed("Invalid approval status");
            a.addProperty("application_status", decision.equals("A") ? "Approved" : "Rejected");
            a.addProperty("approver_reason", r.p("approver_reason"));
            a.addProperty("approved_by", str(me, "ecode"));
            if (decision.equals("R")) {
                // A rejected application gives its days back to the balance and the comp-offs.
                JsonObject b = first(where(s.array("leave_balances"), "ecode", str(a, "ecode")), "leave_type_id", str(a, "leave_type_id"));
                b.addProperty("availed", b.get("availed").getAsDouble() - a.get("num_of_days").getAsDouble());
                if (a.has("compoff_drawn"))
                    for (JsonElement d : a.getAsJsonArray("compoff_drawn")) compoffDays(s, str(a, "ecode"), d.getAsJsonObject(), 1);
            }
            return okRecords("Record saved successfully.");
        });
    }

    private static double closing(JsonObject b) {
        return b.get("ob").getAsDouble() + b.get("accrued").getAsDouble() - b.get("availed").getAsDouble() + b.get("adjusted").getAsDouble();
    }

    private static String num(double d) {
        return String.format(java.util.Locale.ROOT, "%.2f", d);
    }

    /** The leave type of an application or balance row. */
    private static JsonObject type(HrServer s, JsonObject row) {
        return first(s.array("leave_types"), "leave_type_id", str(row, "leave_type_id"));
    }

    private static JsonObject compoff(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.remove("ecode");
        o.addProperty("total_days", num(c.get("total_days").getAsDouble()));
        o.addProperty("compoff_days", num(c.get("compoff_days").getAsDouble()));
        return o;
    }

    /** Adds sign times the drawn days back to (or takes them from) the comp-off entry. */
    private static void compoffDays(HrServer s, String ecode, JsonObject drawn, int sign) {
        JsonObject c = first(where(s.array("leave_compoffs"), "ecode", ecode), "register_id", str(drawn, "register_id"));
        c.addProperty("compoff_days", c.get("compoff_days").getAsDouble() + sign * drawn.get("days").getAsDouble());
    }

    /** The ecodes of the employees who report to me. */
    static List<String> reportees(HrServer s, JsonObject me) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : where(s.array("employees"), "supervisor", str(me, "ecode"))) out.add(str(e.getAsJsonObject(), "ecode"));
        return out;
    }
}
