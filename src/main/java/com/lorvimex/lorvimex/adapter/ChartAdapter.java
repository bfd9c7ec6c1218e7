/*
 * Lists bazars as clickable rows and opens a chart screen for the one tapped. Each row in
 * row_charts holds two alternative layouts: even positions show the first, odd positions show the
 * second, and both display the bazar name and the same animated image. A tap starts
 * PanelChartBazar when type is "panel" and JodiChartBazar otherwise. It passes the row's "id" and
 * "bazar" values as extras, which those screens use for their request and their title. The list is
 * held by reference, so the owner changes it and then notifies the adapter.
 */
package com.lorvimex.lorvimex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvimex.lorvimex.R;
import com.lorvimex.lorvimex.activity.JodiChartBazar;
import com.lorvimex.lorvimex.activity.PanelChartBazar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ChartAdapter extends RecyclerView.Adapter<ChartAdapter.ViewHolder> {
    private ArrayList<HashMap<String, String>> arraylist;
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Picks the screen opened on tap. Only the exact string "panel" selects the panel chart; any
     * other non-null value opens the jodi chart.
     */
    String type;
    /**
     * Every field is assigned only when activity is non-null.
     */
    public ChartAdapter(Activity activity, ArrayList<HashMap<String, String>> arraylist, String type) {
        // Check if the argument is not null
        if (activity != null) {
            mInflater = LayoutInflater.from(activity);
            this.arraylist = arraylist;
            this.context = activity;
            this.type = type;
        }
    }

    @Override
    public int getItemCount() {
        return this.arraylist.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout1,layout2;
        TextView text1,text2;
        ImageView image1,image2;
        ViewHolder(View v) {
            super(v);
            layout1 = v.findViewById(R.id.rl1);
            layout2 = v.findViewById(R.id.rl2);
            text1 = v.findViewById(R.id.tv_bazar1);
            text2 = v.findViewById(R.id.tv_bazar2);
            image1 = v.findViewById(R.id.img1);
            image2 = v.findViewById(R.id.img2);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This is where we inflate the layout (Giving a look to our rows)
        View view = mInflater.inflate(R.layout.row_charts, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        final String id = arraylist.get(position).get("id");
        final String bazar = arraylist.get(position).get("bazar");
        String openTime = arraylist.get(position).get("open_time");
        String closeTime = arraylist.get(position).get("close_time");
        String status = arraylist.get(position).get("status");
        String created_date = arraylist.get(position).get("created_date");

        // Layouts alternate by position parity. Row 0 uses layout1, text1 and image1; row 1 uses
        // layout2, text2 and image2; row 2 goes back to the first set. Both visibilities are set
        // on every bind because a recycled holder may arrive showing the other layout.
        if (position%2==0) {
            holder.layout1.setVisibility(View.VISIBLE);
            holder.layout2.setVisibility(View.GONE);
            holder.text1.setText(bazar);
            Glide.with(context)
                    .asGif()
                    .load(R.raw.spades)
                    .into(holder.image1);
        }else{
            holder.layout2.setVisibility(View.VISIBLE);
            holder.layout1.setVisibility(View.GONE);
            holder.text2.setText(bazar);
            Glide.with(context)
                    .asGif()
                    .load(R.raw.spades)
                    .into(holder.image2);
        }
        // id and bazar are final locals, so each listener captures its own row's values. Each bind
        // replaces the holder's earlier listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if(type.equals("panel"))
                    intent = new Intent(context,PanelChartBazar.class);
                else
                    intent = new Intent(context,JodiChartBazar.class);
                // These keys must match what PanelChartBazar and JodiChartBazar read in onCreate.
                intent.putExtra("id",id);
                intent.putExtra("bazar",bazar);
                context.startActivity(intent);
            }
        });


    }

    /**
     * Reads a date-time with a literal T between date and time, and returns day, short month name
     * and year. Month names follow the device's default locale. Text that doesn't match is logged,
     * and null is returned.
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
