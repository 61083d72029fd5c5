package com.ixrano.mStoHRM.fragments.general;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrano.mStoHRM.R;

/**
 * Shown for a menu entry or category that has no screen in this version of the app.
 */
public class Fragment404 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.app_name);
        return inflater.inflate(R.layout.fragment_404, container, false);
    }
}
