/*
 * Part of the replacement HR server (stubs/server): profile, mobile number and photo, CTC, the
 * directory, holidays, messages, pay and PF slips with their PDFs, the global payroll reports and
 * queries. Profile data lives on the employee rows (core.json); the rest is seeded in
 * data/general.json and changed by the writes.
 */
package hrserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

public class GeneralApi {

    /** The employee fields of the profile, which sign-in answers too. */
    static final String[] PROFILE = {"ecode", "employee_name", "profile_img", "expiry_date", "designation",
            "company_name", "department", "company_location", "supervisor_name", "join_date", "dob", "email", "telephone",
            "update_phonenumber_required"};

    public static void register(HrServer s) {
        s.on("smartApp/user_profile", r -> {
            JsonObject emp = r.me();
            JsonObject res = HrServer.records("SUCCESS");
            for (String k : PROFILE) res.addProperty(k, HrServer.str(emp, k));
            return HrServer.ok(res);
        });
        s.on("smartApp/update_mobile_number", r -> {
            JsonObject emp = r.me();
            String mobile = r.p("mobile_number").trim();
            if (!mobile.matches("\\d{10,}")) return HrServer.failed("Please enter a valid mobile number.");
            emp.addProperty("telephone", mobile);
            emp.addProperty("mobile", mobile);
            emp.addProperty("update_phonenumber_required", "N");
            return HrServer.okRecords("Mobile number updated.");
        });
        s.on("smartApp/update_profile_image", r -> {
            JsonObject emp = r.me();
            String photo = r.p("profile_img").replaceAll("\\s", "");
            if (photo.isEmpty() || Base64.getDecoder().decode(photo).length == 0) return HrServer.failed("No photo sent.");
            emp.addProperty("profile_img", photo);
            return HrServer.okRecords("Profile photo updated.");
        });
        s.on("smartApp/my_current_ctc", r -> lines(HrServer.where(s.array("general_ctc"), "ecode", code(r))));
        s.on("smartApp/employee_directory", r -> {
            JsonObject me = r.me();
            JsonArray out = new JsonArray();
            for (JsonElement e : HrServer.where(s.array("employees"), "client", HrServer.str(me, "client"))) {
                JsonObject emp = e.getAsJsonObject();
                if (!HrServer.str(emp, "status").isEmpty()) continue;
                JsonObject row = new JsonObject();
                for (String k : new String[]{"employee_name", "ecode", "department", "gender", "profile_img"}) {
                    row.addProperty(k, HrServer.str(emp, k));
                }
                out.add(row);
            }
            return HrServer.ok(out);
        });
        s.on("smartApp/my_holidays", r -> HrServer.ok(HrServer.where(s.array("general_holidays"), "client", HrServer.str(r.me(), "client"))));
        s.on("smartApp/get_notifications", r -> HrServer.ok(HrServer.where(s.array("general_messages"), "ecode", code(r))));
        s.on("smartApp/delete_notification", r -> {
            JsonArray messages = s.array("general_messages");
            String ecode = code(r);
            for (int i = 0; i < messages.size(); i++) {
                JsonObject m = messages.get(i).getAsJsonObject();
                if (HrServer.str(m, "ecode").equals(ecode) && HrServer.str(m, "message_id").equals(r.p("message_id"))) {
                    messages.remove(i);
                    return HrServer.okRecords("Message deleted.");
                }
            }
            return HrServer.failed("No such message.");
        });
        s.on("smartApp/my_pay", r -> {
            JsonObject slip = payslip(s, r);
            return slip == null ? HrServer.okRecords("NORECORDS") : HrServer.ok(slip.getAsJsonArray("lines"));
        });
        s.on("smartApp/my_pay_pdf", r -> {
            JsonObject slip = payslip(s, r);
            if (slip == null) return HrServer.okRecords("NORECORDS");
            return pdf("Payslip " + HrServer.str(slip, "month") + "/" + HrServer.str(slip, "year"), slip.getAsJsonArray("lines"));
        });
        s.on("smartApp/my_contribution", r -> lines(HrServer.where(s.array("general_pf"), "ecode", code(r))));
        s.on("smartApp/my_amex_pf_contribution", r -> pdfOrNone("PF Statement", HrServer.where(s.array("general_pf"), "ecode", code(r))));
        s.on("smartApp/my_amex_pf_card", r -> pdfOrNone("PF Trust Card", HrServer.where(s.array("general_pf"), "ecode", code(r))));
        s.on("smartApp/global_payroll_reports", r -> lines(HrServer.where(s.array("general_global_reports"), "ecode", code(r))));
        s.on("smartApp/global_report_type", r -> {
            JsonObject report = HrServer.first(HrServer.where(s.array("general_global_reports"), "ecode", code(r)), "type", r.p("report_type"));
            if (report == null) return HrServer.okRecords("NORECORDS");
            JsonArray body = new JsonArray();
            body.add(report);
            return pdf(HrServer.str(report, "description") + " " + HrServer.str(report, "amount"), body);
        });

        // Queries: categories with the user's counts, and the user's queries. When "category" names
        // one, only its rows: the user's queries of it and the FAQs of the user's client under it
        // (the tax FAQ asks for "1"). "limit" caps the count when it is a number.
        s.on("queryApp/query_list", r -> {
            JsonObject me = r.me();
            JsonArray mine = HrServer.where(s.array("general_queries"), "ecode", HrServer.str(me, "ecode"));
            JsonArray categories = new JsonArray();
            for (JsonElement e : s.array("general_query_categories")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                String cat = HrServer.str(c, "code");
                c.addProperty("count", String.valueOf(HrServer.where(mine, "category", cat).size()));
                categories.add(c);
            }
            String category = r.p("category");
            JsonArray rows = category.isEmpty() ? mine : HrServer.where(mine, "category", category);
            rows.addAll(HrServer.where(HrServer.where(s.array("general_faqs"), "client", HrServer.str(me, "client")), "category", category));
            JsonArray result = new JsonArray();
            int limit = r.p("limit").matches("\\d+") ? Integer.parseInt(r.p("limit")) : Integer.MAX_VALUE;
            for (int i = rows.size() - 1; i >= 0 && result.size() < limit; i--) result.add(rows.get(i));
            JsonObject answer = HrServer.ok(result);
            answer.add("category", categories);
            return answer;
        });
        s.on("queryApp/query_details", r -> {
            JsonObject q = HrServer.first(HrServer.where(s.array("general_queries"), "ecode", code(r)), "query_id", r.p("query_id"));
            return q == null ? HrServer.failed("No such query.") : HrServer.ok(q);
        });
        s.on("queryApp/query_types", r -> {
            r.me();
            return HrServer.ok(s.array("general_query_types"));
        });
        // The tax screens send their dropdown's code as query_type_id: a type id this server doesn't
        // hold (such as "0") files the query as General, under no category.
        s.on("queryApp/add_query", r -> {
            String ecode = code(r);
            if (r.p("subject").trim().isEmpty() || r.p("message").trim().isEmpty()) {
                return HrServer.failed("Please enter the subject and the message.");
            }
            JsonObject type = HrServer.first(s.array("general_query_types"), "id", r.p("query_type_id"));
            JsonArray queries = s.array("general_queries");
            int id = 1;
            for (JsonElement e : queries) id = Math.max(id, Integer.parseInt(HrServer.str(e.getAsJsonObject(), "query_id")) + 1);
            String category = type == null ? "" : HrServer.str(type, "category");
            JsonObject q = new JsonObject();
            q.addProperty("query_id", String.valueOf(id));
            q.addProperty("query_code", (category.isEmpty() ? "Q" : category) + id);
            q.addProperty("ecode", ecode);
            q.addProperty("category", category);
            q.addProperty("query_type", type == null ? "General" : HrServer.str(type, "name"));
            q.addProperty("subject", r.p("subject").trim());
            q.addProperty("message", r.p("message").trim());
            q.addProperty("status_id", "1");
            q.addProperty("status", "Open");
            q.addProperty("query_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            q.addProperty("response_allowed", "1");
            q.addProperty("responded_by", "");
            queries.add(q);
            return HrServer.okRecords("Query " + HrServer.str(q, "query_code") + " added.");
        });
    }

    private static String code(Req r) throws HrServer.Unauthorized {
        return HrServer.str(r.me(), "ecode");
    }

    /** The rows as type/description/amount/style lines, or NORECORDS when there are none. */
    private static JsonObject lines(JsonArray rows) {
        if (rows.size() == 0) return HrServer.okRecords("NORECORDS");
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject line = new JsonObject();
            for (String k : new String[]{"type", "description", "amount", "style"}) line.addProperty(k, HrServer.str(e.getAsJsonObject(), k));
            out.add(line);
        }
        return HrServer.ok(out);
    }

    private static JsonObject pdfOrNone(String title, JsonArray rows) {
        return rows.size() == 0 ? HrServer.okRecords("NORECORDS") : pdf(title, rows);
    }

    /** {"result":{"content":<Base64 of a one-page PDF listing the lines>}} */
    private static JsonObject pdf(String title, JsonArray rows) {
        List<String> text = new ArrayList<>();
        text.add(title);
        for (JsonElement e : rows) {
            JsonObject o = e.getAsJsonObject();
            text.add(HrServer.str(o, "description") + "    " + HrServer.str(o, "amount"));
        }
        JsonObject res = HrServer.records("SUCCESS");
        res.addProperty("content", Base64.getEncoder().encodeToString(pdfBytes(text)));
        return HrServer.ok(res);
    }

    /** A plain PDF 1.4 file: one page, Helvetica, one text line per entry. */
    static byte[] pdfBytes(List<String> lines) {
        StringBuilder stream = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL\n");
        for (String l : lines) stream.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
        stream.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The payslip of the asked year and month, or the latest one when they are empty. */
    private static JsonObject payslip(HrServer s, Req r) throws HrServer.Unauthorized {
        JsonArray slips = HrServer.where(s.array("general_pay"), "ecode", code(r));
        if (slips.size() == 0) return null;
        if (r.p("year").isEmpty() && r.p("month").isEmpty()) return slips.get(slips.size() - 1).getAsJsonObject();
        return HrServer.first(HrServer.where(slips, "year", r.p("year")), "month", r.p("month"));
    }
}
