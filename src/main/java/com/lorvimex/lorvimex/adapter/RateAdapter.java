/*
 * Lists game rates, each row showing a game name and its bet and win amounts joined as "bet :
 * win". The rows are string maps given to the constructor and read by key on every bind.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class RateAdapter extends RecyclerView.Adapter<RateAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Each map is one rate row, read by the keys "game", "bet_amount" and "win_amount".
     */
    private ArrayList<HashMap<String, String>> arraylist;
    private Context context;


    public RateAdapter(Activity context, ArrayList<HashMap<String, String>> items) {
        if (context != null) {
            this.mInflater = LayoutInflater.from(context);
            this.arraylist = items;
            this.context = context;

        }
    }
    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        String game=arraylist.get(position).get("game");
        holder.tvGame.setText(game);
        // A bet_amount of 10 and a win_amount of 95 display as "10 : 95"; a missing key yields
        // null, which string concatenation shows as the word null.
        String text=arraylist.get(position).get("bet_amount")+" : "+arraylist.get(position).get("win_amount");
        holder.tvGameAmount.setText(text);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_game, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView tvGame,tvGameAmount;

        ViewHolder(View itemView) {
            super(itemView);
            tvGame = itemView.findViewById(R.id.tv_game);
            tvGameAmount = itemView.findViewById(R.id.tv_game_amount);
        }
    }

    /**
     * Turns a yyyy-MM-dd'T'HH:mm:ss timestamp into day, short month and year. No Locale is passed,
     * so parsing and the month name follow the device's default locale. A parse failure prints the
     * trace and returns null.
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
