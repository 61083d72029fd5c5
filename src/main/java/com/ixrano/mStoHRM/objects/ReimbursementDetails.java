/*
 * Holds one key/value pair of strings read from a JSON object's "key" and "value" entries. The
 * array overload parses each element in turn, so a JSON array of such pairs becomes an ordered
 * list, minus elements that are not objects or that fail to parse.
 */
package com.ixrano.mStoHRM.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReimbursementDetails  implements Serializable {

    public String keyName;
    public String keyValue;

    public ReimbursementDetails() {

    }

    public ReimbursementDetails(String keyName, String keyValue) {
        this.keyName = keyName;
        this.keyValue = keyValue;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    /**
     * A missing "key" or "value" leaves that field null; a JSONException from either read returns
     * null instead of a half-filled pair.
     */
    public static ReimbursementDetails fromJson(JSONObject jsonObject){
        ReimbursementDetails item = new ReimbursementDetails();
        try {
            if (jsonObject.has("key")) {
                item.keyName = jsonObject.getString("key");
            }
            if (jsonObject.has("value")) {
                item.keyValue = jsonObject.getString("value");
            }
        } catch (JSONException e) {
            return null;
        }
        return item;
    }

    /**
     * Output order follows the array order of the surviving elements, and duplicate keys are kept
     * as separate entries, since nothing here merges them.
     */
    public static ArrayList<ReimbursementDetails> fromJson(JSONArray jsonObjects) {
        ArrayList<ReimbursementDetails> items = new ArrayList<ReimbursementDetails>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject object;
            try {
                object = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            ReimbursementDetails item = ReimbursementDetails.fromJson(object);
            if (item != null)
                items.add(item);
        }
        return items;
    }
}
