/*
 * Shows the market data held by the application object as a vertical, divider-separated chart
 * list, handing it to ChartAdapter in "jodi" mode. onCreateView passes 5 to setFrag, reads
 * getArr_bazar and sets up the RecyclerView. No request is made here, so the list shows whatever
 * the application object holds when the view is created.
 */
package com.lorvimex.lorvimex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvimex.lorvimex.GlobalClass;
import com.lorvimex.lorvimex.R;
import com.lorvimex.lorvimex.adapter.ChartAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentJodiChart extends Fragment {

    Activity activity;
    GlobalClass globalClass;
    RecyclerView chartList;
    ArrayList<HashMap<String, String>> chartData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is kept so onCreateView can reach the application object.
        activity = getActivity();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_jodi_chart, container, false);
        globalClass = (GlobalClass) activity.getApplicationContext();
        globalClass.setFrag(5);

        chartData = globalClass.getArr_bazar();
        chartList = rootView.findViewById(R.id.recyclerview_panel);
        chartList.setFocusable(false);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        chartList.setLayoutManager(llm);
        chartList.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        // The "jodi" string, setFrag 5 and the layout are the only differences from
        // FragmentPanelChart, which passes "panel" and 6.
        ChartAdapter chartAdapter = new ChartAdapter(activity, chartData, "jodi");
        chartList.setAdapter(chartAdapter);

        return rootView;
    }

}
