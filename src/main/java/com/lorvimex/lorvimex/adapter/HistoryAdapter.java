/*
 * Shows ModelHistory entries in row_history rows. Each row shows the game, bazar, digit and amount
 * behind fixed label prefixes, plus the bet date reformatted by parseDate. array_edt is sized to
 * the list and zero-filled at construction.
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
import com.lorvimex.lorvimex.model.ModelHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {


    private LayoutInflater mInflater;
    private ArrayList<ModelHistory> arraylist;
    public int[] array_edt;
    int total=0;
    private Context context;
    /**
     * The fields are set only when context is non-null.
     */
    public HistoryAdapter(Activity context, ArrayList<ModelHistory> arraylist) {
        if (context != null) {
            this.mInflater = LayoutInflater.from(context);
            this.arraylist=arraylist;
            // Its length is fixed at the list size on construction, so later growth of the list is
            // not reflected here.
            array_edt=new int[this.arraylist.size()];
            for(int i=0;i<this.arraylist.size();i++){
                array_edt[i]=0;

            }
            this.context=context;


        }
    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    @Override
    public void onBindViewHolder(final @NonNull ViewHolder holder, final int position) {

        holder.gameText.setText("Game : "+arraylist.get(position).getGame());
        holder.bazarText.setText("Bazar : "+arraylist.get(position).getBazar());
        holder.digitText.setText("Digit : "+arraylist.get(position).getDigit());
        holder.amountText.setText("Amount : "+arraylist.get(position).getAmount());
        // Shows null text when the stored date does not match the input pattern.
        holder.dateText.setText(parseDate(arraylist.get(position).getBet_date()));

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_history, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {

        TextView gameText,bazarText,digitText,amountText,dateText;

        ViewHolder(View itemView) {
            super(itemView);
            gameText=itemView.findViewById(R.id.tv_game);
            bazarText=itemView.findViewById(R.id.tv_bazar);
            digitText=itemView.findViewById(R.id.tv_digit);
            amountText=itemView.findViewById(R.id.tv_amount);
            dateText=itemView.findViewById(R.id.tv_date);

        }

    }

    /**
     * Turns year-month-day plus 24-hour time into day, short English month and year, two spaces,
     * then 12-hour time with AM/PM joined straight on. Locale.ENGLISH keeps the month names and
     * the marker the same on every device. On a failure it returns null.
     */
    public String parseDate(String time) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "dd MMM, yyyy  hh:mma";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.ENGLISH);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
}
