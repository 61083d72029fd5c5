/*
 * Shows employees with name, title, department and a photo decoded from Base64 text, using a
 * placeholder image when there is no photo. animateTo edits the adapter's own list in place toward
 * a new list: removals first, then additions, then moves. Each edit goes through removeItem,
 * addItem or moveItem, which pair the list change with the matching notify call so RecyclerView
 * can animate it. The list given to the constructor is the one being edited, so the caller sees
 * these changes.
 */
package com.ixrano.mStoHRM.adapter;

import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.liveo.ui.RoundedImageView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.Employee;

import java.util.List;

public class CustomDirectoryListAdapter extends RecyclerView.Adapter<CustomDirectoryListAdapter.MyViewHolder> {

    public List<Employee> itemList;

    public CustomDirectoryListAdapter(java.util.List<Employee> moviesList) {
        this.itemList = moviesList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_directory_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            Employee item = itemList.get(position);
            holder.txtName.setText(item.getName());
            holder.txtEcode.setText(item.getTitle());
            holder.txtDepartment.setText(item.getDepartment());
            item.getGender().toLowerCase();
            // A photo counts as missing when it is null, empty or the literal text "null".
            if (item.getProfileImage() != null &&
                    item.getProfileImage().length() > 0 &&
                    !item.getProfileImage().equals("null")) {
                // Invalid Base64 makes Base64.decode throw IllegalArgumentException, and the catch
                // below then shows the placeholder.
                byte[] imageAsBytes = Base64.decode(item.getProfileImage().getBytes(), Base64.DEFAULT);
                holder.userPhoto.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
            } else {
                  holder.userPhoto.setImageResource(R.drawable.ic_dummy);
            }
            holder.itemView.setBackgroundResource((position % 2 == 0) ? R.color.palette_white : R.color.offWhite);
        } catch (Exception ex) {
            // Any binding failure still gives the row the placeholder photo and its stripe color.
            holder.userPhoto.setImageResource(R.drawable.ic_dummy);
            holder.itemView.setBackgroundResource((position % 2 == 0) ? R.color.palette_white : R.color.offWhite);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }


    /**
     * Removals run first so the later index-based inserts and moves work on a list holding only
     * items that are also in the new list. Membership uses Employee equality through contains and
     * indexOf.
     */
    public void animateTo(List<Employee> items) {
        applyAndAnimateRemovals(items);
        applyAndAnimateAdditions(items);
        applyAndAnimateMovedItems(items);
    }

    private void applyAndAnimateRemovals(List<Employee> newModels) {
        // Walks backwards so that removing an item does not shift the indices still to be visited.
        // For example, current [A,B,C] and new [A,C] keep C, remove B at index 1 and keep A,
        // leaving [A,C].
        for (int i = itemList.size() - 1; i >= 0; i--) {
            final Employee model = itemList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Employee> newModels) {
        // A missing item is inserted at the index it has in the new list.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Employee model = newModels.get(i);
            if (!itemList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Employee> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Employee model = newModels.get(toPosition);
            // indexOf returns -1 for an item that is not present, and such an item is skipped.
            final int fromPosition = itemList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public Employee removeItem(int position) {
        final Employee model = itemList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Employee model) {
        itemList.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // A move is a remove followed by an insert at the target index, with notifyItemMoved
        // reporting the pair.
        final Employee model = itemList.remove(fromPosition);
        itemList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtEcode, txtDepartment;
        public RoundedImageView userPhoto;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtEcode = (TextView) view.findViewById(R.id.txtEcode);
                txtDepartment = (TextView) view.findViewById(R.id.txtDepartment);
                userPhoto = (RoundedImageView) view.findViewById(R.id.userPhoto);
            } catch (Exception ex) {
            }
        }
    }
}
