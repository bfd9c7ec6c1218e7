/*
 * Shows each value in a list as one grid cell's text. Each map holds a single "val" string, as
 * built by JodiChartBazar, and onBindViewHolder writes it to the cell's tv_date view unchanged.
 * parseDate reformats a date-time with a literal T into day, short month and year.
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

import com.lorvimex.lorvimex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ChartJBazarAdapter extends RecyclerView.Adapter<ChartJBazarAdapter.ViewHolder> {
    private ArrayList<HashMap<String, String>> arraylist;
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Every field is assigned only when activity is non-null. The list is kept by reference, not
     * copied.
     */
    public ChartJBazarAdapter(Activity activity, ArrayList<HashMap<String, String>> arraylist) {
        // Check if the argument is not null
        if (activity != null) {
            mInflater = LayoutInflater.from(activity);
            this.arraylist = arraylist;
            this.context = activity;
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list, so it covers whatever the owner has added before the
        // adapter is laid out.
        return this.arraylist.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView dateView;
        ViewHolder(View v) {
            super(v);
            dateView = v.findViewById(R.id.tv_date);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This is where we inflate the layout (Giving a look to our rows)
        View view = mInflater.inflate(R.layout.row_jchart_bazar, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // If a map has no "val" key this is null, and the cell shows no text.
        final String val = arraylist.get(position).get("val");

        holder.dateView.setText(val);

    }

    /**
     * Parses text with a literal T between date and time, and outputs two-digit day, short month
     * name and year in the default locale. When the input doesn't match, the error is logged and
     * null is returned.
     */
    public String parseDate(String datetime) {
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat spf2 = new SimpleDateFormat("dd MMM, yyyy");
        String newDateString = null;
        try {
            Date newDate = spf.parse(datetime);
            newDateString = spf2.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDateString;
    }
}
