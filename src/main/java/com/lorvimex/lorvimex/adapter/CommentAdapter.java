/*
 * Shows comments, each with the author's name, the content and a formatted posting time.
 * onBindViewHolder reads username, content and created_date from each row's map and passes the
 * date through parseDate before setting the three text views. The list is held by reference, so
 * the owner adds items and notifies the adapter.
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

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
    private ArrayList<HashMap<String, String>> arraylist;
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Every field is assigned only when activity is non-null. The list is kept by reference.
     */
    public CommentAdapter(Activity activity,ArrayList<HashMap<String, String>> arraylist) {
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

        TextView commentView,nameView,dateView;
        ViewHolder(View v) {
            super(v);
            commentView = v.findViewById(R.id.tv_comment);
            nameView = v.findViewById(R.id.tv_name);
            dateView = v.findViewById(R.id.tv_date);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This is where we inflate the layout (Giving a look to our rows)
        View view = mInflater.inflate(R.layout.row_comments, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        final String username = arraylist.get(position).get("username");
        final String content = arraylist.get(position).get("content");
        // If created_date is missing or doesn't match the expected pattern, parseDate returns null
        // and the date view shows no text.
        final String date = parseDate(arraylist.get(position).get("created_date"));

        holder.commentView.setText(content);
        holder.nameView.setText(username);
        holder.dateView.setText(date);
    }

    /**
     * Turns a 24-hour "yyyy-MM-dd HH:mm:ss" value into day, short month, year and a 12-hour time
     * with an AM/PM marker. For example, a time of 14:05:00 becomes "02:05 PM". Both formatters
     * use the device's default time zone, so the clock time is not shifted.
     */
    public String parseDate(String datetime) {
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat spf2 = new SimpleDateFormat("dd MMM, yyyy hh:mm a");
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
