/*
 * RecyclerView adapter that shows comp-off records as rows with a checkbox labelled with the
 * formatted date, plus total and remaining days. Checked rows are tracked by register id in
 * checkedList, which outlives individual views, so recycled rows get their checked state restored
 * at bind time. Each toggle passes that same list to the CompoffListInterface callback, so the
 * receiver always sees the full current selection.
 */
package com.ixrano.mStoHRM.fragments.leave;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.List;

public class CompoffListAdapter extends RecyclerView.Adapter<CompoffListAdapter.MyViewHolder> {
    public List<CompoffData> compoffDataList;
    /**
     * Register ids of the checked rows. It is the only record of selection, because row views are
     * reused for other positions.
     */
    public List<String> checkedList;
    public CompoffListInterface compoffListInterface;
    public Context context;

    public CompoffListAdapter(Context context, List<CompoffData> compoffDataList, CompoffListInterface compoffListInterface) {
        this.context = context;
        this.compoffDataList = compoffDataList;
        this.compoffListInterface = compoffListInterface;
        checkedList = new ArrayList<>();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.compoff_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CheckBox cbCompoffDate;
        public TextView txtCompoffNoOfDays, txtCompoffRemainingDays;

        public MyViewHolder(View view) {
            super(view);
            // Lookup failures are swallowed, which leaves the failed view fields null.
            try {
                cbCompoffDate = (CheckBox) view.findViewById(R.id.cbCompoffDate);
                txtCompoffNoOfDays = (TextView) view.findViewById(R.id.txtCompoffNoOfDays);
                txtCompoffRemainingDays = (TextView) view.findViewById(R.id.txtCompoffRemainingDays);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int listPosition) {
        try {
            final CompoffData compoffData = compoffDataList.get(listPosition);
            // The raw compoff_date is passed through GeneralFunctions.getDbDateFormat before it is
            // shown as the checkbox label.
            String date = GeneralFunctions.getDbDateFormat(compoffData.getCompoff_date());
            holder.cbCompoffDate.setText(date);
            // Checked state is restored from checkedList before the listener is attached. Because
            // the listener is an OnClickListener, this programmatic setChecked does not fire it.
            holder.cbCompoffDate.setChecked(checkedList.contains(compoffData.getRegister_id()));
            holder.txtCompoffNoOfDays.setText(compoffData.getTotal_days());
            holder.txtCompoffRemainingDays.setText(compoffData.getCompoff_days());

            // By the time onClick runs, the checkbox has already toggled, so isChecked gives the
            // new state.
            holder.cbCompoffDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.cbCompoffDate.isChecked()) {
                        checkedList.add(compoffData.getRegister_id());
                        if (compoffListInterface != null) {
                            compoffListInterface.compoffListInterfaceMethod(checkedList);
                        }
                    } else {
                        // remove(Object) drops the first id equal to this record's register_id.
                        checkedList.remove(compoffData.getRegister_id());
                        if (compoffListInterface != null) {
                            // The callback receives the adapter's own list instance, not a copy,
                            // so it sees later changes as well.
                            compoffListInterface.compoffListInterfaceMethod(checkedList);
                        }
                    }

                }
            });
        } catch (Exception ex) {
        }

    }

    @Override
    public int getItemCount() {
        return compoffDataList.size();
    }

    /**
     * Implemented by the screen that owns this adapter, to receive the current list of checked
     * register ids after each toggle.
     */
    public interface CompoffListInterface {
        void compoffListInterfaceMethod(List<String> checkedList);
    }
}
