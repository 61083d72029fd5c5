/*
 * Holds an id, name and child count read from org.json objects. The array overload turns each
 * array element into an instance through the single-object parser. It skips elements that are not
 * objects or that fail to parse, so the returned list can be shorter than the input.
 */
package com.ixrano.mStoHRM.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model Class For Query
 */
public class QueryType {

  public String id;
  public String name;
  /**
   * Filled from the "sub_count" key and kept as text rather than a number.
   */
  public String children;

  public QueryType() {
  }

  public QueryType(String id, String name) {
    this.id = id;
    this.name = name;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setChildren(String children) {
    this.children = children;
  }

  public String getChildren() {
    return children;
  }

  public static QueryType fromJson(JSONObject object) {
    QueryType type = new QueryType();
    try {
      if (object.has("id")) {
        type.id = object.getString("id");
      }
      if (object.has("name")) {
        type.name = object.getString("name");
      }
      if (object.has("sub_count")) {
        type.children = object.getString("sub_count");
      }

    } catch (JSONException e) {
      // A JSONException on any key discards the whole object, even the fields already read, so
      // callers must check for null.
      return null;
    }
    return type;
  }

  public static ArrayList<QueryType> fromJson(JSONArray jsonObjects) {
    // The list is presized to the array length; an empty array yields an empty list.
    ArrayList<QueryType> items = new ArrayList<QueryType>(jsonObjects.length());
    for (int i = 0; i < jsonObjects.length(); i++) {
      JSONObject object;
      try {
        object = jsonObjects.getJSONObject(i);
      } catch (Exception e) {
        continue;
      }
      QueryType item = QueryType.fromJson(object);
      if (item != null)
        items.add(item);
    }
    return items;
  }
}
