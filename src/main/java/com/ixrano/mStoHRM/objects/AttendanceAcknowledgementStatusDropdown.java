/*
 * Carries one acknowledgement status choice, an id with its display name, parsed from JSON and
 * passed between screens as a Parcelable. fromJson builds the list from the server's array. The
 * Parcel constructor and writeToParcel rebuild each choice on the receiving side.
 */
package com.ixrano.mStoHRM.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model Class For an attendance acknowledgement status (id, name). Parcelable, as it is handed to
 * the acknowledgement screen in a Bundle.
 */
public class AttendanceAcknowledgementStatusDropdown implements Parcelable {

  public String id;
  public String name;

  public AttendanceAcknowledgementStatusDropdown() {
  }

  /**
   * Reads id and then name, the order in which writeToParcel writes them; changing one order
   * without the other swaps the two values.
   */
  protected AttendanceAcknowledgementStatusDropdown(Parcel in) {
    id = in.readString();
    name = in.readString();
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(name);
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so the flag is 0.
    return 0;
  }

  /**
   * Parcel uses CREATOR to rebuild single items and arrays when the Bundle is read back.
   */
  public static final Creator<AttendanceAcknowledgementStatusDropdown> CREATOR = new Creator<AttendanceAcknowledgementStatusDropdown>() {
    @Override
    public AttendanceAcknowledgementStatusDropdown createFromParcel(Parcel in) {
      return new AttendanceAcknowledgementStatusDropdown(in);
    }

    @Override
    public AttendanceAcknowledgementStatusDropdown[] newArray(int size) {
      return new AttendanceAcknowledgementStatusDropdown[size];
    }
  };

  /**
   * Missing keys leave fields null; a JSONException returns null, so the list parser drops the
   * entry.
   */
  public static AttendanceAcknowledgementStatusDropdown fromJson(JSONObject jsonObject) {
    AttendanceAcknowledgementStatusDropdown status = new AttendanceAcknowledgementStatusDropdown();
    try {
      if (jsonObject.has("id")) {
        status.id = jsonObject.getString("id");
      }
      if (jsonObject.has("name")) {
        status.name = jsonObject.getString("name");
      }
    } catch (JSONException e) {
      return null;
    }
    return status;
  }

  /**
   * Non-object entries and null results are skipped; the remaining entries keep their array order.
   */
  public static ArrayList<AttendanceAcknowledgementStatusDropdown> fromJson(JSONArray jsonObjects) {
    ArrayList<AttendanceAcknowledgementStatusDropdown> items = new ArrayList<AttendanceAcknowledgementStatusDropdown>(jsonObjects.length());
    for (int i = 0; i < jsonObjects.length(); i++) {
      JSONObject object;
      try {
        object = jsonObjects.getJSONObject(i);
      } catch (Exception e) {
        continue;
      }
      AttendanceAcknowledgementStatusDropdown item = AttendanceAcknowledgementStatusDropdown.fromJson(object);
      if (item != null)
        items.add(item);
    }
    return items;
  }
}
