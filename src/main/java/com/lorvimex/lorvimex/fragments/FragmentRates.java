/*
 * Shows the game rates: each time the view is built it records the current screen in the
 * application object and binds a RecyclerView to the rate list that object already holds, making
 * no request of its own.
 */
package com.lorvimex.lorvimex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvimex.lorvimex.GlobalClass;
import com.lorvimex.lorvimex.R;
import com.lorvimex.lorvimex.adapter.RateAdapter;

/**
 * Lists the game rates that the home screen loaded into GlobalClass.
 */
public class FragmentRates extends Fragment {
    Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is kept from attach onward because onCreateView needs it for the
        // application context, the layout manager and the adapter.
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_rates, container, false);
        GlobalClass globalClass = (GlobalClass) activity.getApplicationContext();
        globalClass.setFrag(9);
        RecyclerView ratesRecycler = view.findViewById(R.id.recyclerview_rates);
        ratesRecycler.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter gets whatever list GlobalClass holds at this moment; nothing here reloads
        // it.
        ratesRecycler.setAdapter(new RateAdapter(activity, globalClass.getArr_rates()));
        return view;
    }
}
