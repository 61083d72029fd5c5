/*
 * Shows Message items with their subject, text and date, and wires each row's delete icon to an
 * OnDeleteListener supplied at construction. The adapter only reports which message was tapped.
 * Removing it from the list and refreshing the view are left to whoever owns the listener.
 */
package com.ixrano.mStoHRM.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.Message;

import java.util.List;

/**
 * Message rows: subject, text and date, with a delete icon that reports the row's message.
 */
public class CustomMessageListAdapter extends RecyclerView.Adapter<CustomMessageListAdapter.MyViewHolder> {

    /**
     * Callback that receives the Message bound to the tapped row.
     */
    public interface OnDeleteListener {
        void onDelete(Message message);
    }

    public List<Message> itemList;
    /**
     * Called from every row's delete icon.
     */
    public OnDeleteListener deleteListener;

    public CustomMessageListAdapter(List<Message> itemList, OnDeleteListener deleteListener) {
        this.itemList = itemList;
        this.deleteListener = deleteListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_message_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Declared final so the click listener below can capture this row's message.
        final Message item = itemList.get(position);
        holder.txtSubject.setText(item.getSubject());
        holder.txtMessage.setText(item.getMessage());
        holder.txtDate.setText(item.getMessageDate());
        // A new listener replaces the old one on each bind, so a recycled holder reports the
        // message it now shows rather than the one it was created for.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteListener must be non-null when a delete is tapped, or this call throws.
                deleteListener.onDelete(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtSubject, txtMessage, txtDate;
        public ImageView ivDelete;

        public MyViewHolder(View view) {
            super(view);
            txtSubject = (TextView) view.findViewById(R.id.txtSubject);
            txtMessage = (TextView) view.findViewById(R.id.txtMessage);
            txtDate = (TextView) view.findViewById(R.id.txtDate);
            ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
        }
    }
}
