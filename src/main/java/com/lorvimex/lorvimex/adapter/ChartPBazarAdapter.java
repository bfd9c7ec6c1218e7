/*
 * Shows panel chart rows, each with a formatted date and three values. It reads the maps
 * PanelChartBazar builds: open_digit goes to tv_mon, the joined result to tv_tue and close_digit
 * to tv_wed. special_date is reformatted by parseDate for tv_date. The list is shared with the
 * activity, which appends each page and then calls notifyDataSetChanged.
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

public class ChartPBazarAdapter extends RecyclerView.Adapter<ChartPBazarAdapter.ViewHolder> {
    private ArrayList<HashMap<String, String>> arraylist;
    private LayoutInflater mInflater;
    private Context context;

    public ChartPBazarAdapter(Activity activity, ArrayList<HashMap<String, String>> arraylist) {
        // Check if the argument is not null
        if (activity != null) {
            mInflater = LayoutInflater.from(activity);
            this.arraylist = arraylist;
            this.context = activity;
        }
    }

    @Override
    public int getItemCount() {
        return this.arraylist.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView dateView,openDigitView,resultView,closeDigitView;
        ViewHolder(View v) {
            super(v);
            dateView = v.findViewById(R.id.tv_date);
            openDigitView = v.findViewById(R.id.tv_mon);
            resultView = v.findViewById(R.id.tv_tue);
            closeDigitView = v.findViewById(R.id.tv_wed);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This is where we inflate the layout (Giving a look to our rows)
        View view = mInflater.inflate(R.layout.row_pchart_bazar, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // The middle column holds the joined result, with the open digit on one side and the close
        // digit on the other.
        final String openDigit = arraylist.get(position).get("open_digit");
        final String closeDigit = arraylist.get(position).get("close_digit");
        final String result = arraylist.get(position).get("result");
        // The date is parsed on every bind, and parseDate creates two new formatters each time.
        final String date = parseDate(arraylist.get(position).get("special_date"));

        holder.dateView.setText(date);
        holder.openDigitView.setText(openDigit);
        holder.resultView.setText(result);
        holder.closeDigitView.setText(closeDigit);
    }

    /**
     * Expects text that starts with year-month-day. SimpleDateFormat.parse reads from the start of
     * the string and may ignore what follows, so a value with a time after the date also parses.
     * Output is day, short month name and year. Unmatched text is logged, and null is returned,
     * which leaves the date cell blank.
     */
    public String parseDate(String datetime) {
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd");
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
