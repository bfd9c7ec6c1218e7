/*
 * Stores two on/off notification choices in SharedPreference. For each switch, bindSwitch shows
 * the stored value and writes "ON" or "OFF" back under the same key whenever the switch changes.
 * onCreateView first passes 15 to setFrag on the application's GlobalClass, then binds the market
 * switch and the starline switch to their own keys.
 */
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
import android.widget.CompoundButton;
import android.support.v7.widget.SwitchCompat;

import com.lorvimex.lorvimex.GlobalClass;
import com.lorvimex.lorvimex.R;
import com.lorvimex.lorvimex.SharedPreference;
import com.lorvimex.lorvimex.Utility;

/**
 * Settings screen: two switches that turn the market and the starline result notifications on
 * or off. A switch never set counts as on, as the notification service reads it.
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
        ((GlobalClass) activity.getApplicationContext()).setFrag(15);
        sharedPreference = new SharedPreference();
        utility = new Utility();
        bindSwitch(R.id.switch_notification, SharedPreference.PREFS_notification);
        bindSwitch(R.id.switch_star_notification, SharedPreference.PREFS_star_notification);
        return rootView;
    }

    /**
     * key is final so the anonymous listener below can capture it.
     */
    private void bindSwitch(int switchId, final String key) {
        SwitchCompat notificationSwitch = rootView.findViewById(switchId);
        // Only the exact string "OFF" shows the switch unchecked; because equals is called on the
        // literal, a null stored value does not throw and counts as checked.
        notificationSwitch.setChecked(!"OFF".equals(sharedPreference.getValue(activity, key)));
        // The listener is attached after setChecked, so showing the stored state does not write it
        // straight back.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreference.save(activity, key, isChecked ? "ON" : "OFF");
            }
        });
    }
}
