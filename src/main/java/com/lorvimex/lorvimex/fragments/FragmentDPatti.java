/*
 * Shows a two-column grid of the numbers passed in the fragment arguments, one ModelSingle per
 * int, and hands them to PattiDAdapter together with the "patti" string and a total-bet TextView.
 */
package com.lorvimex.lorvimex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvimex.lorvimex.R;
import com.lorvimex.lorvimex.SpacesItemDecoration;
import com.lorvimex.lorvimex.adapter.PattiDAdapter;
import com.lorvimex.lorvimex.model.ModelSingle;

import java.util.ArrayList;

public class FragmentDPatti extends Fragment {
    RecyclerView recyclerView;
    ArrayList<ModelSingle> models;
    Activity activity;
    FragmentDoublePatti doublePattiFragment;
    int[] numbers;
    String pattiNumber = "";
    TextView totalBetText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments must carry an int array under "array" and a string under "patti"; without
        // arguments getArguments returns null and the reads below throw.
        View view = inflater.inflate(R.layout.frag_patti, container, false);
        doublePattiFragment = new FragmentDoublePatti();
        totalBetText = doublePattiFragment.totalBetText;

        models = new ArrayList<>();
        Bundle bundle = this.getArguments();
        numbers = bundle.getIntArray("array");
        // The grid keeps the order of the argument array, one cell per element; an empty array
        // gives an empty grid.
        for (int i = 0; i < numbers.length; i++) {
            ModelSingle model = new ModelSingle();
            model.setNumbers(numbers[i]);
            models.add(model);
        }
        Log.e("TAG", bundle.getString("patti"));
        pattiNumber = bundle.getString("patti");
        recyclerView = view.findViewById(R.id.recyclerview);
        populateNumber();
        return view;
    }

    /**
     * Runs on each view creation against the newly inflated RecyclerView, so each view gets its
     * decoration once.
     */
    private void populateNumber() {
        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(2, 5, false));
        // The adapter gets the activity captured in onAttach, which runs before onCreateView.
        PattiDAdapter adapter = new PattiDAdapter(activity, models, totalBetText, pattiNumber);
        recyclerView.setAdapter(adapter);
    }
}
