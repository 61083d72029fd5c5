package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One expense type with the employee's balance for it. The balance stays a string as received:
 * an amount, or "NA" / "LE".
 */
public class ExpenseTypeBalance implements Serializable {

    public String expenseTypeId;
    public String name;
    public String balanceAmount;

    public ExpenseTypeBalance() {}

    public String getExpenseTypeId() {
        return expenseTypeId;
    }

    public String getName() {
        return name;
    }

    public String getBalanceAmount() {
        return balanceAmount;
    }

    /**
     * Missing keys leave fields null. A JSONException returns null.
     */
    public static ExpenseTypeBalance fromJson(JSONObject jsonObject) {
        ExpenseTypeBalance item = new ExpenseTypeBalance();
        try {
            if (jsonObject.has("expense_type_id")) {
                item.expenseTypeId = jsonObject.getString("expense_type_id");
            }
            if (jsonObject.has("expense_type")) {
                item.name = jsonObject.getString("expense_type");
            }
            if (jsonObject.has("balance_amount")) {
                item.balanceAmount = jsonObject.getString("balance_amount");
            }
        } catch (JSONException e) {
            return null;
        }
        return item;
    }

    /**
     * Entries that are not objects or that fail to parse are skipped.
     */
    public static ArrayList<ExpenseTypeBalance> fromJson(JSONArray jsonObjects) {
        ArrayList<ExpenseTypeBalance> items = new ArrayList<ExpenseTypeBalance>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject object;
            try {
                object = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            ExpenseTypeBalance item = ExpenseTypeBalance.fromJson(object);
            if (item != null)
                items.add(item);
        }
        return items;
    }
}
