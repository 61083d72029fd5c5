/*
 * Part of the replacement HR server (stubs/server): the tax-savings menu and summary
 * (ItdfApp/get_employee_menu_and_summary), read by the tax-proof and the My Tax dashboards. State:
 * "epsf_sections" (the categories of each client), "epsf_declarations" (the amounts each employee
 * declared per category, summed into the summary) and "epsf_guidelines" (the guideline HTML of each
 * client), seeded in data/epsf.json.
 */
package hrserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

public class EpsfApi {

    public static void register(HrServer s) {
        s.on("ItdfApp/get_employee_menu_and_summary", r -> {
            JsonObject emp = r.me();
            String client = HrServer.str(emp, "client");
            JsonArray mine = HrServer.where(s.array("epsf_declarations"), "ecode", HrServer.str(emp, "ecode"));
            JsonArray result = new JsonArray();
            for (JsonElement e : HrServer.where(s.array("epsf_sections"), "client", client)) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.remove("client");
                BigDecimal sum = BigDecimal.ZERO;
                for (JsonElement d : HrServer.where(mine, "itdf_group", HrServer.str(row, "itdf_group"))) {
                    sum = sum.add(new BigDecimal(HrServer.str(d.getAsJsonObject(), "amount")));
                }
                row.addProperty("summary", summary(sum));
                result.add(row);
            }
            if (result.size() == 0) return HrServer.okRecords("NORECORDS");
            JsonObject guide = HrServer.first(s.array("epsf_guidelines"), "client", client);
            JsonObject answer = HrServer.ok(result);
            answer.addProperty("guide_line", guide == null ? "" : HrServer.str(guide, "guide_line"));
            return answer;
        });
    }

    /** The declared total as the tiles show it: "" for none, thousands as "25k", else the amount. */
    static String summary(BigDecimal sum) {
        if (sum.signum() == 0) return "";
        if (sum.compareTo(BigDecimal.valueOf(1000)) < 0) return sum.toPlainString();
        return sum.divide(BigDecimal.valueOf(1000)).stripTrailingZeros().toPlainString() + "k";
    }
}
