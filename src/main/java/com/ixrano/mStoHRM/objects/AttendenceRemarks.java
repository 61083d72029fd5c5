/*
 * Carries one remark choice, an id with its description, parsed from JSON and passed between
 * screens as a Parcelable. The array fromJson collects the choices. The Parcel constructor and
 * writeToParcel work as a pair to rebuild them.
 */
package com.ixrano.mStoHRM.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model Class For a regularization reason of the remarks dropdown. Parcelable, as it is handed to
 * the regularize screen in a Bundle.
 */
public class AttendenceRemarks implements Parcelable {

  public String remarks_id;
  public String description;

  public AttendenceRemarks() {
  }

  /**
   * remarks_id is read before description, matching writeToParcel; the two orders must change
   * together.
   */
  protected AttendenceRemarks(Parcel in) {
    remarks_id = in.readString();
    description = in.readString();
  }

  public String getRemarks_id() {
    return remarks_id;
  }

  public String getDescription() {
    return description;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(remarks_id);
    dest.writeString(description);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Used by Parcel to rebuild single instances and arrays of them.
   */
  public static final Creator<AttendenceRemarks> CREATOR = new Creator<AttendenceRemarks>() {
    @Override
    public AttendenceRemarks createFromParcel(Parcel in) {
      return new AttendenceRemarks(in);
    }

    @Override
    public AttendenceRemarks[] newArray(int size) {
      return new AttendenceRemarks[size];
    }
  };

  /**
   * An absent key leaves its field null; a JSONException yields null, which the list parser skips.
   */
  public static AttendenceRemarks fromJson(JSONObject jsonObject) {
    AttendenceRemarks remarks = new AttendenceRemarks();
    try {
      if (jsonObject.has("remarks_id")) {
        remarks.remarks_id = jsonObject.getString("remarks_id");
      }
      if (jsonObject.has("description")) {
        remarks.description = jsonObject.getString("description");
      }
    } catch (JSONException e) {
      return null;
    }
    return remarks;
  }

  /**
   * Entries that are not objects are skipped, and the list keeps the remaining entries in order.
   */
  public static ArrayList<AttendenceRemarks> fromJson(JSONArray jsonObjects) {
    ArrayList<AttendenceRemarks> items = new ArrayList<AttendenceRemarks>(jsonObjects.length());
    for (int i = 0; i < jsonObjects.length(); i++) {
      JSONObject object;
      try {
        object = jsonObjects.getJSONObject(i);
      } catch (Exception e) {
        continue;
      }
      AttendenceRemarks item = AttendenceRemarks.fromJson(object);
      if (item != null)
        items.add(item);
    }
    return items;
  }
}
