/*
 * Lists ModelJodi numbers, each next to an amount field. Amounts are stored in array_edt by
 * adapter position, so values survive view recycling. Each ViewHolder owns one TextWatcher, which
 * is pointed at the row's position on every bind. Every text change rebuilds the total from all
 * stored amounts and writes "Total Bet: N" into the caller's TextView. clearForm empties both the
 * fields and the stored amounts.
 */
package com.lorvimex.lorvimex.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvimex.lorvimex.R;
import com.lorvimex.lorvimex.model.ModelJodi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class JodiAdapter extends RecyclerView.Adapter<JodiAdapter.ViewHolder> {


    private LayoutInflater mInflater;
    private ArrayList<ModelJodi> arraylist;
    /**
     * One slot per row, sized at construction; the list must not grow later, or a new position
     * would index past the end.
     */
    public int[] array_edt;
    int total=0;
    private Context context;
    /**
     * Caller-owned label that is rewritten on every amount change and on clearForm.
     */
    TextView totalText;
    public JodiAdapter(Activity context, ArrayList<ModelJodi> arraylist,TextView totalText) {
        if (context != null) {
            this.mInflater = LayoutInflater.from(context);
            this.arraylist=arraylist;
            array_edt=new int[this.arraylist.size()];
            for(int i=0;i<this.arraylist.size();i++){
                array_edt[i]=0;

            }
            this.context=context;
            this.totalText=totalText;


        }
    }
    /**
     * Blanks every EditText in the tree and resets every row's amount, shown or not, and the shown
     * total to 0.
     */
    public void clearForm(ViewGroup group){
        for (int i = 0, count = group.getChildCount(); i < count; i++) {
            View view = group.getChildAt(i);
            if (view instanceof EditText) {
                ((EditText) view).setText("");
            }
            if(view instanceof ViewGroup && (((ViewGroup)view).getChildCount() > 0))
                clearForm((ViewGroup)view);
        }
        Arrays.fill(array_edt, 0);
        total=0;
        totalText.setText("Total Bet: " + total);
    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    @Override
    public void onBindViewHolder(final @NonNull ViewHolder holder, final int position) {

        String number =arraylist.get(position).getNumbers();
        holder.numbersText.setText(number);
        // Gives each amount field a view id equal to its row position.
        holder.numberEdit.setId(position);
        // This must come before setText below, because setText fires onTextChanged, which stores
        // into the listener's position; without it, restored text would land in the slot of the
        // row this view showed before.
        holder.myCustomEditTextListener.updatePosition(holder.getAdapterPosition());
        // A positive stored amount is restored; a row with none shows an empty field, also on a
        // recycled view.
        if(array_edt[holder.getAdapterPosition()]>0){
            holder.numberEdit.setText(""+array_edt[holder.getAdapterPosition()]);
        } else {
            holder.numberEdit.setText("");
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_jodi, parent, false);
        // Each holder gets its own listener, so rows never share a position.
        return new ViewHolder(view,new MyCustomEditTextListener());
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {

        TextView numbersText;
        EditText numberEdit;
        public MyCustomEditTextListener myCustomEditTextListener;
        ViewHolder(View itemView, MyCustomEditTextListener myCustomEditTextListener) {
            super(itemView);
            numbersText=itemView.findViewById(R.id.tv_num);
            numberEdit=itemView.findViewById(R.id.edt_num);
            this.myCustomEditTextListener = myCustomEditTextListener;
            // Attached once per holder at creation and reused across rebinds.
            numberEdit.addTextChangedListener(myCustomEditTextListener);
        }

    }

    /**
     * Expects a literal T between date and time, and outputs only day, short English month and
     * year; returns null when parsing fails.
     */
    public String parseDate(String time) {
        String inputPattern = "yyyy-MM-dd'T'HH:mm:ss";
        String outputPattern = "dd MMM, yyyy";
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
    /**
     * Inner class, so it writes straight into the adapter's array_edt and total.
     */
    private class MyCustomEditTextListener implements TextWatcher {
        private int position;

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The total is rebuilt from every slot on each keystroke instead of being adjusted, so
            // it cannot drift; for example, amounts 5, 20 and 15 give 35, since 5 is under 10.
            total=0;
            // Empty text holds no amount, so it leaves the total and the bet.
            // Integer.parseInt throws NumberFormatException for non-digit text or values
            // beyond int range.
            array_edt[position] = charSequence.length() > 0 ? Integer.parseInt(charSequence.toString()) : 0;
            // only amounts of at least 10 count toward the total
            for(int j=0;j<arraylist.size();j++) {
                if(array_edt[j]>=10){
                    total = total + array_edt[j];
                }
            }
            // Logs each recomputed total under the tag "TAG".
            Log.e("TAG","tot "+total);
            totalText.setText("Total Bet: " + total);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // no op
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        /**
         * Called from onBindViewHolder so that later edits in this field go to the newly bound
         * row's slot.
         */
        public void updatePosition(int position) {
            this.position = position;
        }
    }

}
