/*
 * Part of the replacement HR server (stubs/server): one posted request, its form fields and the
 * session check.
 */
package hrserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class Req {
    public final HrServer server;
    public final Map<String, String> form;

    Req(HrServer server, Map<String, String> form) {
        this.server = server;
        this.form = form;
    }

    /** A form field, "" when absent. */
    public String p(String name) {
        String v = form.get(name);
        return v == null ? "" : v;
    }

    /**
     * The signed-in employee: the one of "employees" whose client code and user name, in the app's
     * encoding, are the request's userid and username, and whose password (or the last OTP sent to
     * sign in) is its passwd. paramN, when sent, must be the hash of the client code.
     */
    public JsonObject me() throws HrServer.Unauthorized {
        for (JsonElement e : server.array("employees")) {
            JsonObject emp = e.getAsJsonObject();
            String client = HrServer.str(emp, "client");
            if (!HrServer.enc(client).equals(p("userid")) || !HrServer.enc(HrServer.str(emp, "username")).equals(p("username"))) continue;
            if (form.containsKey("passwd") && !HrServer.enc(HrServer.str(emp, "password")).equals(p("passwd"))
                    && !(emp.has("otp") && HrServer.enc(HrServer.str(emp, "otp")).equals(p("passwd")))) continue;
            if (form.containsKey("paramN") && !HrServer.sha(client).equals(p("paramN"))) continue;
            String status = HrServer.str(emp, "status");
            if (!status.isEmpty()) throw new HrServer.Unauthorized(status);
            return emp;
        }
        throw new HrServer.Unauthorized("");
    }
}
