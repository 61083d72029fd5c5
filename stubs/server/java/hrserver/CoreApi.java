/*
 * Part of the replacement HR server (stubs/server): sign-in, OTPs, passwords, the menu, the
 * policies to accept (interceptors) and the My Pay OTP. Seed data: data/core.json.
 */
package hrserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

public class CoreApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static void register(HrServer s) {
        // An unknown client code, or an unknown user asking for an OTP, is refused with an HTTP
        // error: the login screen reads "failed" in its error listeners.
        s.on("AscentAPI/user_login_stage", r -> {
            JsonObject client = HrServer.first(s.array("clients"), "code", r.p("userid"));
            if (client == null) throw new HrServer.Refused(HrServer.failed("INVALIDUSER"));
            JsonObject res = HrServer.records("SUCCESS");
            res.addProperty("otp_flag", HrServer.str(client, "otp_flag"));
            return HrServer.ok(res);
        });
        s.on("AscentAPI/send_OTP", r -> {
            JsonObject emp = byName(s, r.p("userid"), r.p("username"));
            if (emp == null) throw new HrServer.Refused(HrServer.failed("INVALIDUSER"));
            emp.addProperty("otp", otp());
            JsonObject res = HrServer.records("SUCCESS");
            res.addProperty("mobile", HrServer.str(emp, "mobile"));
            res.addProperty("otp_value", HrServer.str(emp, "otp"));
            return HrServer.ok(res);
        });
        s.on("smartApp/user_login", r -> {
            JsonObject emp = r.me();
            emp.addProperty("fcm_token", r.p("fcm_token"));
            JsonObject res = HrServer.records("SUCCESS");
            for (String k : GeneralApi.PROFILE) res.addProperty(k, HrServer.str(emp, k));
            JsonObject answer = HrServer.ok(res);
            answer.add("menu_details", menu(s, emp));
            return answer;
        });
        // An unknown user gets an HTTP error (thrown), which the screen reports as INVALID_USER.
        s.on("AscentAPI/check_userid_forgot_password", r -> {
            JsonObject emp = byName(s, r.p("userid"), r.p("username"));
            if (emp == null) throw new IllegalArgumentException("INVALIDUSER");
            emp.addProperty("reset_otp", otp());
            JsonObject res = HrServer.records("SUCCESS");
            res.addProperty("otp_value", HrServer.str(emp, "reset_otp"));
            res.addProperty("mobile", HrServer.str(emp, "mobile"));
            res.addProperty("email", HrServer.str(emp, "email"));
            return HrServer.ok(res);
        });
        s.on("AscentAPI/reset_password", r -> {
            JsonObject emp = byName(s, r.p("userid"), r.p("username"));
            if (emp == null) throw new IllegalArgumentException("INVALIDUSER");
            boolean byOtp = !HrServer.str(emp, "reset_otp").isEmpty() && HrServer.str(emp, "reset_otp").equals(r.p("old_password"));
            if (!byOtp && !HrServer.str(emp, "password").equals(r.p("old_password"))) {
                return HrServer.failed("The current password or OTP is incorrect.");
            }
            return setPassword(emp, r.p("password"));
        });
        s.on("AscentAPI/change_password", r -> {
            JsonObject emp = byName(s, r.p("userid"), r.p("username"));
            if (emp == null) throw new IllegalArgumentException("INVALIDUSER");
            if (!HrServer.str(emp, "password").equals(r.p("old_password"))) {
                return HrServer.failed("The current password is incorrect.");
            }
            return setPassword(emp, r.p("password"));
        });
        s.on("smartApp/user_menu", r -> {
            JsonObject emp = r.me();
            JsonObject answer = HrServer.okRecords("SUCCESS");
            answer.add("menu_details", menu(s, emp));
            answer.addProperty("regularization_approval_pending", AttendanceApi.regularizationPending(s, emp));
            JsonArray interceptors = new JsonArray();
            for (JsonElement e : HrServer.where(s.array("core_interceptors"), "client", HrServer.str(emp, "client"))) {
                JsonObject i = new JsonObject();
                i.addProperty("interceptor_id", HrServer.str(e.getAsJsonObject(), "id"));
                interceptors.add(i);
            }
            answer.add("interceptors", interceptors);
            return answer;
        });
        // The policy is null once this employee has accepted it.
        s.on("smartApp/interceptor_details", r -> {
            JsonObject emp = r.me();
            JsonObject policy = HrServer.first(s.array("core_interceptors"), "id", r.p("interceptor_id"));
            if (policy == null) return HrServer.failed("No such policy.");
            JsonObject res = new JsonObject();
            res.addProperty("acceptance_text", HrServer.str(policy, "acceptance_text"));
            if (accepted(emp).contains(HrServer.s(r.p("interceptor_id")))) {
                res.add("policy", JsonNull.INSTANCE);
            } else {
                JsonObject p = new JsonObject();
                p.addProperty("code_text", HrServer.str(policy, "code_text"));
                res.add("policy", p);
            }
            return HrServer.ok(res);
        });
        s.on("smartApp/save_interceptor", r -> {
            JsonObject emp = r.me();
            if (HrServer.first(s.array("core_interceptors"), "id", r.p("interceptor_id")) == null) return HrServer.failed("No such policy.");
            if (!"1".equals(r.p("accept"))) return HrServer.failed("The policy was not accepted.");
            if (!accepted(emp).contains(HrServer.s(r.p("interceptor_id")))) accepted(emp).add(r.p("interceptor_id"));
            return HrServer.okRecords("SUCCESS");
        });
        // When the OTP is required and the stored mobile can't take one, the refusal (an HTTP error)
        // carries the text to show as otp_status.
        s.on("AscentAPI/my_pay_otp_required", r -> {
            JsonObject emp = r.me();
            String required = emp.has("mypay_otp_required") ? HrServer.str(emp, "mypay_otp_required") : "N";
            String mobile = HrServer.str(emp, "mobile");
            if (required.equals("Y") && !mobile.matches("\\d{10}")) {
                String status = "The OTP can't be sent to your mobile number \"" + mobile + "\". Update it in My Profile now?";
                JsonObject refused = HrServer.records(status);
                refused.addProperty("otp_status", status);
                refused.addProperty("otp_required", required);
                throw new HrServer.Refused(HrServer.reply("failed", refused));
            }
            JsonObject res = HrServer.records("SUCCESS");
            res.addProperty("otp_required", required);
            res.addProperty("mobile_no", mobile);
            return HrServer.ok(res);
        });
        s.on("AscentAPI/my_pay_send_otp", r -> {
            JsonObject emp = r.me();
            String mobile = HrServer.str(emp, "mobile");
            if (mobile.length() != 10) return HrServer.failed("No valid mobile number is registered.");
            emp.addProperty("mypay_otp", otp());
            JsonObject res = HrServer.records("SUCCESS");
            res.addProperty("otp", HrServer.str(emp, "mypay_otp"));
            res.addProperty("mobile_number", mobile);
            res.addProperty("otp_status", "OTP sent to " + mobile.substring(0, 2) + "****" + mobile.substring(6));
            return HrServer.ok(res);
        });
    }

    /** The employee of client code and user name, both plain; null when there is none. */
    private static JsonObject byName(HrServer s, String client, String username) {
        for (JsonElement e : HrServer.where(s.array("employees"), "client", client)) {
            if (HrServer.str(e.getAsJsonObject(), "username").equals(username)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject setPassword(JsonObject emp, String password) {
        if (password.isEmpty()) return HrServer.failed("The new password is empty.");
        emp.addProperty("password", password);
        emp.remove("reset_otp");
        if ("PASSWDEXPIRED".equals(HrServer.str(emp, "status"))) emp.remove("status");
        return HrServer.okRecords("Password changed successfully.");
    }

    /** The employee's granted menu: its codes with their names from core_menu_names. */
    private static JsonArray menu(HrServer s, JsonObject emp) {
        JsonArray out = new JsonArray();
        JsonObject names = s.db.getAsJsonObject("core_menu_names");
        for (JsonElement c : emp.getAsJsonArray("menu")) {
            JsonObject m = new JsonObject();
            m.addProperty("name", HrServer.str(names, c.getAsString()));
            m.addProperty("code", c.getAsString());
            out.add(m);
        }
        return out;
    }

    private static JsonArray accepted(JsonObject emp) {
        if (!emp.has("accepted_interceptors")) emp.add("accepted_interceptors", new JsonArray());
        return emp.getAsJsonArray("accepted_interceptors");
    }

    private static String otp() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }
}
