/*
 * Supplies list or grid rows for ITDFCategory records through ArrayAdapter.getView, recycling each
 * row's views through a RecordHolder stored as the row's tag. Rows in the PROFILE group show the
 * user's photo read from MySession, while other rows show a fixed background image and the
 * record's summary. Every row shows the description, cut to 20 by GeneralFunctions.truncate.
 * groupCount is a running tally that changes as getView is called.
 */
package com.ixrano.mStoHRM.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.liveo.ui.RoundedImageViewNoBorder;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.ITDFCategory;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;

public class CustomEpsfCategoryAdapter extends ArrayAdapter<ITDFCategory> {
	
	
    /**
     * itemCount is taken once at construction and is not refreshed if the list later changes.
     */
    public int itemCount = 0, groupCount = 0;
    public String lastGroup = null;
    public Context context;
    public int layoutResId;
    public ArrayList<ITDFCategory> items = new ArrayList<ITDFCategory>();

    public CustomEpsfCategoryAdapter(Context context, int layoutResId, ArrayList<ITDFCategory> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        this.context = context;
        this.items = items;
        itemCount = items.size();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        RecordHolder holder = null;
        
        try {

            // Inflation needs context to be an Activity; any other Context throws in the cast, the
            // catch swallows it, and getView returns null.
            if (row == null) {

                LayoutInflater inflater = ((Activity) context).getLayoutInflater();

                row = inflater.inflate(layoutResId, parent, false);

                holder = new RecordHolder();
                holder.image = row.findViewById(R.id.imgCount);
                holder.typeText = row.findViewById(R.id.txtType);
                holder.countText = row.findViewById(R.id.txtCount);
                View detailView = row.findViewById(R.id.txtView);

                row.setTag(holder);


            } else {
                // A recycled row already carries its RecordHolder, so the view lookups are not
                // repeated.
                holder = (RecordHolder) row.getTag();
            }

            ITDFCategory record = items.get(position);

            // Runs on every getView call, so the total depends on how often and in what order rows
            // are drawn; the test compares lastGroup to the record's group by reference, and this
            // method only reads lastGroup.
            if (record.getITDFGroup() != null) {
                if (lastGroup != record.getITDFGroup()) {
                    groupCount = groupCount + 1;
                }
            }

            if ("PROFILE".equals(record.getITDFGroup())) {
                MySession mySession = new MySession(row.getContext().getApplicationContext());
                String photo = mySession.getProfileImage();
                // The stored photo is encrypted. It is decrypted, then Base64-decoded into a
                // bitmap, and an empty or missing result shows the placeholder instead.
                photo = GeneralFunctions.aes_decrypt(photo);
                if (photo != null && photo.length() > 0) {
                    byte[] decodedString = Base64.decode(photo.getBytes(), Base64.DEFAULT);
                    holder.image.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                } else {
                    holder.image.setImageResource(R.drawable.ic_dummy);
                }
            } else {
                // countText is set only on this path, so a profile row keeps whatever text the
                // recycled view already held.
                holder.image.setImageResource(R.drawable.ic_leave_bg);
                holder.countText.setText(record.getSummary());
            }

            holder.typeText.setText(GeneralFunctions.truncate(record.getDescription(), 20));

        } catch (Exception ex) {

        }
        return row;

    }

    public static class RecordHolder {
        public RoundedImageViewNoBorder image;
        public TextView countText;
        public TextView typeText;
    }}
