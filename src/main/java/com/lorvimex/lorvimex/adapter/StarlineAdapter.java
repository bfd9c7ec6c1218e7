/*
 * Binds string maps to time-slot rows showing a formatted time and either "digit - result" or "To
 * be declared...". While a row's "show" is "1" it also shows a play button. Tapping that button
 * opens FragmentStarChooseGame in the activity's framelayout view with the row's bazar name, bazar
 * id and formatted time, and puts the step on the back stack. The context passed in must therefore
 * be an AppCompatActivity hosting that view.
 */
package com.lorvimex.lorvimex.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvimex.lorvimex.GlobalClass;
import com.lorvimex.lorvimex.R;
import com.lorvimex.lorvimex.fragments.FragmentStarChooseGame;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class StarlineAdapter extends RecyclerView.Adapter<StarlineAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private ArrayList<HashMap<String, String>> arraylist;
    private Context context;
    /**
     * Taken from the application context, which must be a GlobalClass or the constructor's cast
     * throws.
     */
    GlobalClass globalApp;

    // data is passed into the constructor
    public StarlineAdapter(Activity context, ArrayList<HashMap<String, String>> arraylist) {
        // With a null activity every field stays null, and the adapter can neither create nor
        // count rows.
        if (context != null) {
            this.mInflater = LayoutInflater.from(context);
            this.arraylist = arraylist;
            this.context = context;
            globalApp = (GlobalClass) this.context.getApplicationContext();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_starline, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // Built first from "service_digit" and "service_result", for example "5 - 140", then
        // replaced by the placeholder when the row is not ready.
        String result = arraylist.get(position).get("service_digit") + " - " + arraylist.get(position).get("service_result");

        // matches("1") matches the whole string against a regular expression, so here it acts like
        // equals("1"). For example, "show" "0" with "show_result" "1" keeps the digit and result,
        // while either "show" "1" or "show_result" "0" gives the placeholder.
        if (arraylist.get(position).get("show").matches("1") || arraylist.get(position).get("show_result").equals("0")) {
            result = "To be declared...";
        }

        // The play button shows only while "show" is "1", also on a recycled holder.
        if (arraylist.get(position).get("show").equals("1")) {
            result = "To be declared...";
            holder.playImageView.setVisibility(View.VISIBLE);
        } else {
            holder.playImageView.setVisibility(View.GONE);
        }

        holder.resultView.setText(result);

        // Formatted once and reused by the click listener, so the opened screen gets the same
        // "hh:mm a" text the row shows rather than the raw "service_time".
        final String time = parseDate(arraylist.get(position).get("service_time"));

        holder.timeView.setText(time);

        // A fresh listener is set on each bind and replaces the previous one. It reads the row at
        // the position captured by this bind.
        holder.playImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TAG", "from " + arraylist.get(position).get("from"));

                Bundle bundle = new Bundle();
                bundle.putString("bazar", arraylist.get(position).get("bazar"));
                bundle.putString("bazar_id", arraylist.get(position).get("bazar_id"));
                bundle.putString("time", time);

                Fragment newFragment = new FragmentStarChooseGame();
                newFragment.setArguments(bundle);

                FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                // Replace whatever is in the framelayout view with this fragment,
                // and add the transaction to the back stack so the user can navigate back
                transaction.replace(R.id.framelayout, newFragment, "home");
                transaction.addToBackStack(null);
                // Commit the transaction
                transaction.commit();

            }
        });
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return arraylist.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView winnerView, timeView, resultView;
        ImageView playImageView;

        ViewHolder(View itemView) {
            super(itemView);

            winnerView = itemView.findViewById(R.id.tv_winner);
            timeView = itemView.findViewById(R.id.tv_time);
            resultView = itemView.findViewById(R.id.tv_result);
            playImageView = itemView.findViewById(R.id.img_play);

        }

    }

    /**
     * Parses "HH:mm:ss" and formats "hh:mm a" in the default locale, for example "09:30:00"
     * becomes "09:30 AM". Unparsable text prints a stack trace and yields null.
     */
    public String parseDate(String time) {

        SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a");
        String outPutdate = null;

        try {
            Date date = inputFormat.parse(time);
            outPutdate = outputFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return outPutdate;
    }


}
