/*
 * Read-only variant of the starline rows for a home screen: each row shows the formatted
 * "service_time" and either "digit - result" or "LIVE". No click listener or play button is bound
 * here.
 */
package com.lorvimex.lorvimex.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvimex.lorvimex.GlobalClass;
import com.lorvimex.lorvimex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class StarlineAdapterHome extends RecyclerView.Adapter<StarlineAdapterHome.ViewHolder> {
    private LayoutInflater mInflater;
    private ArrayList<HashMap<String, String>> arraylist;
    private Context context;
    GlobalClass globalApp;

    // data is passed into the constructor
    public StarlineAdapterHome(Activity context, ArrayList<HashMap<String, String>> arraylist) {
        // With a null activity, fields stay null and no row can be created or counted. Otherwise
        // the application context must be a GlobalClass for the cast to succeed.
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
        View view = mInflater.inflate(R.layout.row_starline_home, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        String result = arraylist.get(position).get("service_digit") + " - " + arraylist.get(position).get("service_result");

        // "LIVE" replaces the result whenever "show" is "1" or "show_result" is "0". "show" "0"
        // with "show_result" "1" keeps text such as "5 - 140".
        if (arraylist.get(position).get("show").matches("1") || arraylist.get(position).get("show_result").equals("0")) {
            result = "LIVE";
        }

        holder.resultView.setText(result);

        // For example "18:00:00" becomes "06:00 PM" in an English default locale. If parsing
        // fails, parseDate returns null and the view shows empty text.
        final String time = parseDate(arraylist.get(position).get("service_time"));

        holder.timeView.setText(time);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return arraylist.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView  timeView, resultView;

        ViewHolder(View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.tv_time);
            resultView = itemView.findViewById(R.id.tv_result);

        }

    }

    /**
     * Both patterns use the default locale. A ParseException is printed and null is returned
     * instead of throwing.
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
