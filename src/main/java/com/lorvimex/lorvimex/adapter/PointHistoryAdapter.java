/*
 * Fills one row per point-history entry with the action, note and point amount, each behind a text
 * label, and a reformatted date. The rows come straight from the list given to the constructor,
 * one holder per visible row, and parseDate does the only conversion.
 */
package com.lorvimex.lorvimex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvimex.lorvimex.R;
import com.lorvimex.lorvimex.model.ModelPointHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PointHistoryAdapter extends RecyclerView.Adapter<PointHistoryAdapter.ViewHolder> {

    int pointCount=0;
    private LayoutInflater mInflater;
    private ArrayList<ModelPointHistory> arraylist;
    private Context context;
    public int[] array_edt;

    public PointHistoryAdapter(Activity context, ArrayList<ModelPointHistory> items) {
        if (context != null) {
            this.mInflater = LayoutInflater.from(context);
            this.arraylist = items;
            array_edt = new int[arraylist.size()];
            for (int i=0;i<arraylist.size();i++){
                array_edt[i]=0;
            }
            this.context = context;

        }
    }
    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        // Each bind reads the model at this position afresh, so holders reused for other rows
        // always show that row's values.
        viewHolder.tvAction.setText("Action : "+arraylist.get(position).getAction());
        viewHolder.tvNote.setText("Note : "+arraylist.get(position).getNote());
        viewHolder.tvAmount.setText("Amount : "+arraylist.get(position).getPoint());

        // If the stored date does not parse, parseDate returns null and that null becomes the date
        // view's text.
        viewHolder.tvDate.setText(parseDate(arraylist.get(position).getCreated_date()));

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_point_history, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView tvAction,tvNote,tvAmount,tvDate;

        ViewHolder(View itemView) {
            super(itemView);
            tvAction = itemView.findViewById(R.id.tv_action);
            tvNote = itemView.findViewById(R.id.tv_note);
            tvAmount = itemView.findViewById(R.id.tv_amount);
            tvDate = itemView.findViewById(R.id.tv_date);

        }
    }

    /**
     * Converts a yyyy-MM-dd HH:mm:ss timestamp to day, short month and year followed by a 12-hour
     * time with an AM/PM marker, so a time of 14:05:00 ends as 02:05PM. Locale.ENGLISH keeps the
     * month names and marker in English on any device. A parse failure prints the trace and
     * returns null.
     */
    public String parseDate(String time) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "dd MMM, yyyy  hh:mma";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.ENGLISH);

        String str = null;

        try {
            str = outputFormat.format(inputFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
}
