/*
 * Shows FamilyMember records in a RecyclerView, one row per member with name, date of birth,
 * relation and school-going flag. MyViewHolder finds the family-row views once, when
 * onCreateViewHolder inflates the layout. onBindViewHolder writes the member at each position into
 * those views and falls back to blank text when binding fails.
 */
package com.ixrano.mStoHRM.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.FamilyMember;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.List;

public class CustomEpsfFamilyListAdapter extends RecyclerView.Adapter<CustomEpsfFamilyListAdapter.MyViewHolder> {

    /**
     * The adapter reads this list directly, so its size and contents at bind time decide what is
     * shown.
     */
    public List<FamilyMember> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtRelation, txtSchool, txtDate, txtName;
        public ImageView imgHoliday;

        public MyViewHolder(View view) {
            super(view);
            // A missing view is swallowed here; the field stays null, and later binding on it
            // throws into onBindViewHolder's catch.
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtRelation = (TextView) view.findViewById(R.id.txtRelation);
                txtDate = (TextView) view.findViewById(R.id.txtDate);
                txtSchool = (TextView) view.findViewById(R.id.txtSchool);
                imgHoliday = (ImageView) view.findViewById(R.id.listImage);
            } catch (Exception e) { }
        }
    }


    public CustomEpsfFamilyListAdapter(List<FamilyMember> itemList) {
        this.itemList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_myepsf_family_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Exceptions stop binding; they are logged and the row's text is cleared so no prior values remain.
        try {
            FamilyMember item = itemList.get(position);
            holder.txtName.setText("Name: " + item.getName());
            String date = item.getDOB();
            // The DOB is formatted only when present; a null DOB reaches setText as null and
            // leaves the field blank.
            if(date != null)
            {
                date = "Date: " +  GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", date);
            }
            holder.txtDate.setText(date);
            holder.txtRelation.setText("Relation: " + item.getRelation());
            holder.txtSchool.setText("School Going: " + item.getSchoolGoing());
            holder.imgHoliday.setImageResource(R.drawable.ic_mytask_list);
            // Even rows get palette_white and odd rows offWhite, so position 3 is offWhite;
            // setting it on each bind keeps recycled rows from showing the wrong shade.
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);
        } catch (Exception e) {
            Log.e("CustomEpsfFamilyList", "Failed to bind row " + position, e);
            holder.txtName.setText("");
            holder.txtDate.setText("");
            holder.txtRelation.setText("");
            holder.txtSchool.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
