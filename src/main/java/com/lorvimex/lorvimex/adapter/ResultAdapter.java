/*
 * Binds each map in a list of string maps to a result row showing a game name, open and close
 * times turned from 24-hour into 12-hour text, and the open and close digits and results. For each
 * side whose status flag is "1", the row shows the stored digit and appends the stored result to a
 * combined value. Otherwise it shows "***" and appends "*". The list reference is kept as passed
 * and read at bind time.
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

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * Rows keyed by name: "bazar", "open_time", "close_time", "open_stat", "open_digit",
     * "open_result" and the matching "close_" keys are the ones shown.
     */
    private ArrayList<HashMap<String, String>> arraylist;
    private Context context;

    // data is passed into the constructor
    public ResultAdapter(Activity context, ArrayList<HashMap<String, String>> arraylist) {
        // With a null activity every field stays null, so a live activity is needed before any row
        // is created or counted.
        if (context != null) {
            this.mInflater = LayoutInflater.from(context);
            this.arraylist = arraylist;
            this.context = context;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_result, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ResultAdapter.ViewHolder holder, final int position) {

        final String id = arraylist.get(position).get("id");
        final String bazar = arraylist.get(position).get("bazar");
        final String open_time = parseDate(arraylist.get(position).get("open_time"));
        final String close_time = parseDate(arraylist.get(position).get("close_time"));
        final String status = arraylist.get(position).get("status");
        final String created_date = arraylist.get(position).get("created_date");

        holder.openTimeView.setText(open_time);
        holder.gameView.setText(bazar);
        holder.closeTimeView.setText(close_time);

        // Open and close results are joined in that order: an open result "123" with the close
        // flag not "1" gives "123*", and neither flag set gives "**".
        String result = "";

        // Only the exact string "1" counts as declared. Each branch sets the digit view, so a
        // recycled holder never keeps the previous row's digit.
        if (arraylist.get(position).get("open_stat").equals("1")) {
            String open_digit = arraylist.get(position).get("open_digit");
            String open_result = arraylist.get(position).get("open_result");
            holder.openDigitView.setText(open_digit);
            result = result + open_result;
        } else {
            result = result + "*";
            holder.openDigitView.setText("***");
        }

        if (arraylist.get(position).get("close_stat").equals("1")) {
            String close_digit = arraylist.get(position).get("close_digit");
            String close_result = arraylist.get(position).get("close_result");
            holder.closeDigitView.setText(close_digit);
            result = result + close_result;
        } else {
            result = result + "*";
            holder.closeDigitView.setText("***");
        }

        holder.gameValueView.setText(result);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return arraylist.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView openTimeView, gameView, closeTimeView, openDigitView, closeDigitView, gameValueView;

        ViewHolder(View itemView) {
            super(itemView);

            openTimeView = itemView.findViewById(R.id.tv_open_time);
            gameView = itemView.findViewById(R.id.tv_game);
            closeTimeView = itemView.findViewById(R.id.tv_close_time);
            openDigitView = itemView.findViewById(R.id.tv_open_time_value);
            closeDigitView = itemView.findViewById(R.id.tv_close_time_value);
            gameValueView = itemView.findViewById(R.id.tv_game_value);

        }

    }

    /**
     * Parses "HH:mm:ss" and formats "hh:mm a" in the default locale, so "14:05:00" becomes "02:05
     * PM" in an English locale. On a ParseException the stack trace is printed and null is
     * returned, which setText shows as empty text.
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
