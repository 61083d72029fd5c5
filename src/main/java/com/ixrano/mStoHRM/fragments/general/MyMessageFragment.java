/*
 * Message list with deletion. The fragment passes itself to the adapter as its OnDeleteListener,
 * so a row's delete action calls onDelete here. onDelete posts the message id to MESSAGE_REMOVE.
 * Only after the reply does it remove the message from messages, the list the adapter was built
 * on. It then notifies the adapter of that one position.
 */
package com.ixrano.mStoHRM.fragments.general;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.adapter.CustomMessageListAdapter;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.Message;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.ixrano.mStoHRM.utils.SessionRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The user's messages; the delete icon of a row removes that message on the server, then from the
 * list.
 */
public class MyMessageFragment extends Fragment implements CustomMessageListAdapter.OnDeleteListener {

    public RecyclerView recyclerView;
    public CustomMessageListAdapter mAdapter;
    /**
     * The adapter is built on this same list, so removing from it here changes what the adapter
     * shows.
     */
    public ArrayList<Message> messages = new ArrayList<>();
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Message");
        rootView = inflater.inflate(R.layout.fragment_message, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.message_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
        } else {
            SessionRequest.post(getActivity(), rootView, Config.MY_MESSAGES, new HashMap<String, String>(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                messages = Message.fromJson(new JSONObject(response).getJSONArray("result"));
                                mAdapter = new CustomMessageListAdapter(messages, MyMessageFragment.this);
                                recyclerView.setAdapter(mAdapter);
                            } catch (Exception e) {
                                GeneralFunctions.showSnackbar("Could not load messages.", rootView);
                            }
                        }
                    });
        }
        return rootView;
    }

    @Override
    public void onDelete(final Message message) {
        Map<String, String> fields = new HashMap<>();
        fields.put("message_id", message.getMessageId());
        SessionRequest.post(getActivity(), rootView, Config.MESSAGE_REMOVE, fields, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The position is looked up when the reply comes, not when the row was tapped,
                // because earlier replies may have shifted the rows. indexOf relies on Message
                // equality.
                int position = messages.indexOf(message);
                // The message is already gone, for example after a second tap on the same row
                // whose reply came later. Nothing is removed twice.
                if (position < 0) return;
                messages.remove(position);
                // Must follow the list removal so the adapter's count and its rows agree when it
                // animates the single removed row.
                mAdapter.notifyItemRemoved(position);
                GeneralFunctions.showSnackbar("Message deleted.", rootView);
            }
        });
    }
}
