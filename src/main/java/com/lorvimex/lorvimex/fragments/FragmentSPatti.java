/*
 * Shows a two-column grid of numbers passed in through the fragment arguments, with one
 * ModelSingle per int in the "array" entry, in the order given. onCreateView builds that list and
 * reads the patti name from the "patti" entry. Only then does it call populateNumber, which hands
 * the list, the name and a total-bet TextView to a PattiSAdapter. That TextView is read from a
 * field of a FragmentSinglePatti created here, not from this fragment's own layout.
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
import com.lorvimex.lorvimex.adapter.PattiSAdapter;
import com.lorvimex.lorvimex.model.ModelSingle;

import java.util.ArrayList;

public class FragmentSPatti extends Fragment {
    RecyclerView recyclerView;
    ArrayList<ModelSingle> singles;
    int[] numbers;
    Activity activity;
    FragmentSinglePatti singlePatti;
    TextView totalBetText;
    String pattiName = "";

    /**
     * Must run after singles, totalBetText and pattiName are set, because the adapter is given
     * their values at this point.
     */
    private void populateNumber() {
        // Two spans per row, so the numbers fill the grid left to right, two at a time.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(2, 5, false));
        PattiSAdapter adapter = new PattiSAdapter(activity, singles, totalBetText, pattiName);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_patti, container, false);
        singlePatti = new FragmentSinglePatti();
        totalBetText = singlePatti.totalBetText;
        singles = new ArrayList<>();

        // Requires arguments that hold an int array under "array"; if the bundle or the array is
        // absent, the loop below throws a NullPointerException.
        Bundle args = getArguments();
        numbers = args.getIntArray("array");
        for (int i = 0; i < numbers.length; i++) {
            ModelSingle modelSingle = new ModelSingle();
            modelSingle.setNumbers(numbers[i]);
            singles.add(modelSingle);
        }

        Log.e("TAG", args.getString("patti"));
        pattiName = args.getString("patti");
        recyclerView = rootView.findViewById(R.id.recyclerview);
        populateNumber();
        return rootView;
    }
}
