/*
 * Part of the replacement HR server (stubs/server): the reimbursement paths reimbApp/get_reimb_types
 * and reimbApp/get_reimb_latest_items. State: "reimb_types" (code, group, description, template,
 * eligibility) and "reimb_claims" (an employee's claims with their amount in "summary" and status).
 */
package hrserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ReimburseApi {

    public static void register(HrServer s) {
        s.on("reimbApp/get_reimb_types", r -> {
            JsonArray claims = HrServer.where(s.array("reimb_claims"), "ecode", HrServer.str(r.me(), "ecode"));
            JsonArray out = new JsonArray();
            for (JsonElement e : s.array("reimb_types")) {
                JsonObject type = e.getAsJsonObject().deepCopy();
                BigDecimal applied = BigDecimal.ZERO, approved = BigDecimal.ZERO, paid = BigDecimal.ZERO, rejected = BigDecimal.ZERO;
                for (JsonElement c : HrServer.where(claims, "code", HrServer.str(type, "code"))) {
                    String status = HrServer.str(c.getAsJsonObject(), "status");
                    BigDecimal amount = new BigDecimal(HrServer.str(c.getAsJsonObject(), "summary"));
                    if (status.equals("Draft")) continue;
                    applied = applied.add(amount);
                    if (status.equals("Approved") || status.equals("Paid")) approved = approved.add(amount);
                    if (status.equals("Paid")) paid = paid.add(amount);
                    if (status.equals("Rejected")) rejected = rejected.add(amount);
                }
                BigDecimal balance = new BigDecimal(HrServer.str(type, "eligibility")).subtract(applied).add(rejected);
                type.addProperty("applied", applied.toPlainString());
                type.addProperty("approved", approved.toPlainString());
                type.addProperty("paid", paid.toPlainString());
                type.addProperty("rejected", rejected.toPlainString());
                type.addProperty("balance", balance.toPlainString());
                type.addProperty("summary", balance.toPlainString());
                type.addProperty("can_apply", balance.signum() > 0 ? "Y" : "N");
                out.add(type);
            }
            return out.size() == 0 ? HrServer.okRecords("NORECORDS") : HrServer.ok(out);
        });
        s.on("reimbApp/get_reimb_latest_items", r -> {
            List<JsonObject> claims = new ArrayList<>();
            for (JsonElement e : HrServer.where(s.array("reimb_claims"), "ecode", HrServer.str(r.me(), "ecode"))) {
                JsonObject claim = e.getAsJsonObject().deepCopy();
                claim.remove("ecode");
                claims.add(claim);
            }
            claims.sort((a, b) -> HrServer.str(b, "applied_date").compareTo(HrServer.str(a, "applied_date")));
            JsonArray out = new JsonArray();
            for (JsonObject claim : claims.subList(0, Math.min(10, claims.size()))) out.add(claim);
            return out.size() == 0 ? HrServer.okRecords("NORECORDS") : HrServer.ok(out);
        });
    }
}
