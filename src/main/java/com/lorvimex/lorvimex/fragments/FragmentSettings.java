package com.lorvimex.lorvimex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvimex.lorvimex.R;
import com.lorvimex.lorvimex.SharedPreference;
import com.lorvimex.lorvimex.Utility;

/**
 * Settings screen; it inflates its layout and creates its helpers but wires up no views.
 */
public class FragmentSettings extends Fragment {
    Activity activity;
    View rootView;
    SharedPreference sharedPreference;
    Utility utility;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_settings, container, false);
        // These helpers are created here but not used anywhere in this class.
        sharedPreference = new SharedPreference();
        utility = new Utility();
        return rootView;
    }
}
