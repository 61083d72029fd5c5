/*
 * Part of the replacement HR server (stubs/server): the expense paths (BusinessExpenseApp/*). State:
 * "expense_types" (a limit per type, an amount or a code such as "NA" passed on as it is),
 * "expense_groups" (one per application, with its status) and "expense_items" (the expenses of a group).
 */
package hrserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;

public class ExpenseApi {

    public static void register(HrServer s) {
        s.on("BusinessExpenseApp/expense_type_list_with_emloyee_balance", r -> {
            JsonObject emp = r.me();
            JsonArray out = new JsonArray();
            for (JsonElement e : s.array("expense_types")) {
                JsonObject type = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("expense_type_id", HrServer.str(type, "expense_type_id"));
                row.addProperty("expense_type", HrServer.str(type, "expense_type"));
                row.addProperty("balance_amount", balance(s, HrServer.str(emp, "ecode"), type));
                out.add(row);
            }
            return out.size() == 0 ? HrServer.okRecords("NORECORDS") : HrServer.ok(out);
        });
        s.on("BusinessExpenseApp/employee_expense_history", r -> {
            JsonArray groups = HrServer.where(s.array("expense_groups"), "ecode", HrServer.str(r.me(), "ecode"));
            JsonArray out = new JsonArray();
            for (int i = groups.size() - 1; i >= 0; i--) out.add(group(s, groups.get(i).getAsJsonObject()));
            return out.size() == 0 ? HrServer.okRecords("NORECORDS") : HrServer.ok(out);
        });
        s.on("BusinessExpenseApp/submit_expense_application", r -> {
            String ecode = HrServer.str(r.me(), "ecode");
            JsonObject type = HrServer.first(s.array("expense_types"), "expense_type_id", r.p("expense_type_id"));
            if (type == null) return HrServer.failed("Invalid expense type");
            BigDecimal amount;
            try {
                amount = new BigDecimal(r.p("amount"));
                LocalDate.parse(r.p("expense_date"));
            } catch (RuntimeException bad) {
                return HrServer.failed("Invalid amount or date");
            }
            if (amount.signum() <= 0) return HrServer.failed("Invalid amount or date");
            String balance = balance(s, ecode, type);
            if (isAmount(balance) && amount.compareTo(new BigDecimal(balance)) > 0) {
                return HrServer.failed("Amount exceeds the balance of " + balance);
            }
            String groupId = String.valueOf(s.array("expense_groups").size() + 1);
            JsonObject group = new JsonObject();
            group.addProperty("group_id", groupId);
            group.addProperty("ecode", ecode);
            group.addProperty("title", HrServer.str(type, "expense_type"));
            group.addProperty("applied_date", LocalDate.now().toString());
            group.addProperty("status", "Draft");
            s.array("expense_groups").add(group);
            JsonObject item = new JsonObject();
            item.addProperty("expense_id", String.valueOf(s.array("expense_items").size() + 1));
            item.addProperty("group_id", groupId);
            item.addProperty("expense_type_id", HrServer.str(type, "expense_type_id"));
            item.addProperty("expense_date", r.p("expense_date"));
            item.addProperty("amount", amount.toPlainString());
            item.addProperty("remarks", r.p("remarks"));
            s.array("expense_items").add(item);
            JsonObject result = new JsonObject();
            result.addProperty("group_id", groupId);
            return HrServer.ok(result);
        });
        s.on("BusinessExpenseApp/submit_expense_for_approval", r -> {
            JsonObject group = own(s, r);
            if (group == null) return HrServer.failed("No such expense group");
            if (!HrServer.str(group, "status").equals("Draft")) return HrServer.failed("Already sent for approval");
            group.addProperty("status", "Pending");
            return HrServer.okRecords("Sent for approval");
        });
        s.on("BusinessExpenseApp/expense_group_details", r -> {
            JsonObject group = own(s, r);
            return group == null ? HrServer.failed("No such expense group") : HrServer.ok(group(s, group));
        });
        s.on("BusinessExpenseApp/expense_details", r -> {
            JsonObject group = own(s, r);
            if (group == null) return HrServer.failed("No such expense group");
            JsonArray out = new JsonArray();
            for (JsonElement e : HrServer.where(s.array("expense_items"), "group_id", HrServer.str(group, "group_id"))) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                JsonObject type = HrServer.first(s.array("expense_types"), "expense_type_id", HrServer.str(item, "expense_type_id"));
                item.addProperty("expense_type", type == null ? "" : HrServer.str(type, "expense_type"));
                out.add(item);
            }
            return HrServer.ok(out);
        });
    }

    /** The signed-in employee's group named by the request's group_id, or null. */
    private static JsonObject own(HrServer s, Req r) throws HrServer.Unauthorized {
        JsonObject group = HrServer.first(s.array("expense_groups"), "group_id", r.p("group_id"));
        return group != null && HrServer.str(group, "ecode").equals(HrServer.str(r.me(), "ecode")) ? group : null;
    }

    /** A group as the app reads it, with the total of its expenses. */
    private static JsonObject group(HrServer s, JsonObject group) {
        JsonObject row = group.deepCopy();
        row.remove("ecode");
        row.addProperty("total_amount", total(HrServer.where(s.array("expense_items"), "group_id", HrServer.str(group, "group_id"))).toPlainString());
        return row;
    }

    /** The type's limit less the employee's expenses of that type in groups not rejected; a limit that is no amount as it is. */
    private static String balance(HrServer s, String ecode, JsonObject type) {
        String limit = HrServer.str(type, "limit");
        if (!isAmount(limit)) return limit;
        JsonArray spent = new JsonArray();
        for (JsonElement e : HrServer.where(s.array("expense_items"), "expense_type_id", HrServer.str(type, "expense_type_id"))) {
            JsonObject group = HrServer.first(s.array("expense_groups"), "group_id", HrServer.str(e.getAsJsonObject(), "group_id"));
            if (group != null && HrServer.str(group, "ecode").equals(ecode) && !HrServer.str(group, "status").equals("Rejected")) spent.add(e);
        }
        return new BigDecimal(limit).subtract(total(spent)).toPlainString();
    }

    private static BigDecimal total(JsonArray items) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonElement e : items) sum = sum.add(new BigDecimal(HrServer.str(e.getAsJsonObject(), "amount")));
        return sum;
    }

    private static boolean isAmount(String v) {
        return v.matches("-?\\d+(\\.\\d+)?");
    }
}
