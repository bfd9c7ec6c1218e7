/*
 * Shows a list of winners in a RecyclerView, one row per map in the supplied list, with the text
 * "username note" and how long ago its "created_date" was. At each bind the adapter builds the
 * device's current date-time string and passes it, with the row's date, to subtractTime. That
 * method parses both with one pattern and renders the gap in days, hours and minutes. parseDate is
 * a separate helper that turns an ISO-style timestamp into a day-month-year label.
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class WinnerAdapter extends RecyclerView.Adapter<WinnerAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Each map is read by key: "username", "note" and "created_date", the last in "yyyy-MM-dd
     * HH:mm:ss" form.
     */
    private ArrayList<HashMap<String, String>> arraylist;

    /**
     * The inflater, list and context are stored only for a non-null activity; the list reference
     * is read at each count and bind.
     */
    public WinnerAdapter(Activity ctx, ArrayList<HashMap<String, String>> arr) {
        if (ctx != null) {
            mInflater = LayoutInflater.from(ctx);
            arraylist = arr;
            context = ctx;
        }
    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView winnerText, timeText;

        ViewHolder(View itemView) {
            super(itemView);
            winnerText = itemView.findViewById(R.id.tv_winner);
            timeText = itemView.findViewById(R.id.tv_time);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        // A missing "username" or "note" key gives null from the map, which string concatenation
        // prints as "null".
        String winner = arraylist.get(i).get("username") + " " + arraylist.get(i).get("note");
        viewHolder.winnerText.setText(winner);
        String date = arraylist.get(i).get("created_date");
        String current = getCurrentDateTime();
        viewHolder.timeText.setText(subtractTime(current, date));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row view to its parent itself.
        View view = mInflater.inflate(R.layout.row_winner, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Hour, minute and second are not zero-padded, so 9:05:03 becomes "2024-01-02 9:5:3"; the
     * "HH:mm:ss" parse in subtractTime still reads it.
     */
    private String getCurrentDateTime() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        Date d = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String formattedDate = df.format(d);
        return formattedDate + " " + hour + ":" + minute + ":" + second;
    }

    /**
     * dt1 is the later (current) time and dt2 the earlier one; the result is dt1 minus dt2,
     * truncated to whole minutes. For 90061 seconds: days = 1, hours = (90061 - 86400) / 3600 = 1,
     * minutes = (90061 - 86400 - 3600) / 60 = 1, giving "1day 1hr 1min"; 150 seconds gives "2min".
     * If either string fails to parse, the empty string is returned.
     */
    private String subtractTime(String dt1, String dt2) {
        String diff = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            Date d1 = null;
            Date d2 = null;

            d1 = sdf.parse(dt2);
            d2 = sdf.parse(dt1);

            // In milliseconds

            long diffInMilliSec = d2.getTime() - d1.getTime();
            int diffSeconds = (int) (diffInMilliSec / 1000);

            long diffDays = diffSeconds / (24 * 60 * 60);
            long diffHours = (diffSeconds - diffDays * 24 * 60 * 60) / (60 * 60);
            long diffMins = (diffSeconds - diffDays * 24 * 60 * 60 - diffHours * 60 * 60) / 60;
            if (diffDays > 0) {
                if (diffDays > 1) {
                    diff = diffDays + "days " + diffHours + "hr " + diffMins + "min";
                } else {
                    diff = diffDays + "day " + diffHours + "hr " + diffMins + "min";
                }
            } else {
                if (diffHours > 0) {
                    diff = diffHours + "hr " + diffMins + "min";
                } else {
                    diff = diffMins + "min";
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return diff;
    }

    /**
     * Reformats "yyyy-MM-dd'T'HH:mm:ss" input as "dd MMM, yyyy" using the default locale, so the
     * month abbreviation follows the device language; unparseable input returns null after the
     * stack trace is printed.
     */
    public String parseDate(String time) {

        String inputPattern = "yyyy-MM-dd'T'HH:mm:ss";
        String outputPattern = "dd MMM, yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        String str = null;
        try {
            str = outputFormat.format(inputFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
}
