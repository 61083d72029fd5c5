package com.ixrano.mStoHRM.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the menu the server grants ("name", "code"), or one interceptor (policy) the user
 * must accept ("interceptor_id").
 */
public class AppMenu {

    public String menuName;
    public String menuCode;
    public String interceptor_id;

    public AppMenu() {
    }

    public AppMenu(String menuName, String menuCode) {
        this.menuName = menuName;
        this.menuCode = menuCode;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getMenuCode() {
        return menuCode;
    }

    public String getInterceptor_id() {
        return interceptor_id;
    }

    /**
     * Absent keys leave fields null. A JSONException returns null.
     */
    public static AppMenu fromJson(JSONObject jsonObject) {
        AppMenu item = new AppMenu();
        try {
            if (jsonObject.has("name")) {
                item.menuName = jsonObject.getString("name");
            }
            if (jsonObject.has("code")) {
                item.menuCode = jsonObject.getString("code");
            }
            if (jsonObject.has("interceptor_id")) {
                item.interceptor_id = jsonObject.getString("interceptor_id");
            }
        } catch (JSONException e) {
            return null;
        }
        return item;
    }

    /**
     * Entries that are not objects, or that fromJson rejects, are skipped.
     */
    public static ArrayList<AppMenu> fromJson(JSONArray jsonArray) {
        ArrayList<AppMenu> items = new ArrayList<AppMenu>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                AppMenu item = fromJson(jsonArray.getJSONObject(i));
                if (item != null) {
                    items.add(item);
                }
            } catch (JSONException e) {
            }
        }
        return items;
    }
}
