/*
 * Shows one row per number with an amount field and keeps a running total bet in a TextView owned
 * by the caller. Each typed amount is stored by row position in array_edt, which outlives the
 * recycled row views. Binding writes the stored amount back into the field, and each text change
 * re-sums the stored amounts, counting only those of at least 10. clearForm empties the fields and
 * the stored amounts together.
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

import com.lorvimex.lorvimex.GlobalClass;
import com.lorvimex.lorvimex.R;
import com.lorvimex.lorvimex.model.ModelSingle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class SingleAdapter extends RecyclerView.Adapter<SingleAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private ArrayList<ModelSingle> arraylist;
    private Context context;
    TextView totalBetView;
    /**
     * Sum of the stored amounts of at least 10, recomputed from array_edt on every edit rather
     * than adjusted by the change.
     */
    int totalBet = 0;
    GlobalClass globalApp;
    /**
     * One amount per row, sized once from the list at construction, so the list must keep that
     * size. Zero means no amount.
     */
    public int[] array_edt;

    // data is passed into the constructor
    public SingleAdapter(Activity context, ArrayList<ModelSingle> arraylist, TextView totalBetView) {
        // With a null activity all fields stay null. The application context must be a GlobalClass
        // or the cast throws.
        if (context != null) {
            this.mInflater = LayoutInflater.from(context);
            this.arraylist = arraylist;
            this.array_edt = new int[this.arraylist.size()];
            for (int i = 0; i < this.arraylist.size(); i++) {
                array_edt[i] = 0;
            }
            this.context = context;
            this.totalBetView = totalBetView;
            globalApp = (GlobalClass) this.context.getApplicationContext();
        }
    }

    /**
     * Walks the view tree recursively, empties every EditText it finds, and then resets every
     * row's amount, shown or not, and the shown total to 0.
     */
    public void clearForm(ViewGroup group) {
        for (int i = 0, count = group.getChildCount(); i < count; ++i) {
            View view = group.getChildAt(i);
            if (view instanceof EditText) {
                ((EditText) view).setText("");
            }
            if (view instanceof ViewGroup && (((ViewGroup) view).getChildCount() > 0))
                clearForm((ViewGroup) view);
        }
        Arrays.fill(array_edt, 0);
        totalBet = 0;
        totalBetView.setText("Total Bet: " + totalBet);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_single, parent, false);
        // Each holder gets its own watcher, so text typed in one field updates only the slot that
        // watcher's position points at.
        return new ViewHolder(view, new MyCustomEditTextListener());
    }

    @Override
    public void onBindViewHolder(@NonNull SingleAdapter.ViewHolder holder, final int position) {

        final int numbers = arraylist.get(position).getNumbers();

        holder.numberView.setText(numbers + "");
        holder.amountInput.setId(position);

        // The position has to be updated before the setText below, because setText fires the
        // watcher. In the other order, the text being set would land in the slot of the row the
        // holder showed before.
        holder.myCustomEditTextListener.updatePosition(holder.getAdapterPosition());
        // Amounts above 0 are written back into the field; a zero entry empties a recycled field.
        if (array_edt[holder.getAdapterPosition()] > 0) {
            holder.amountInput.setText("" + array_edt[holder.getAdapterPosition()]);
        } else {
            holder.amountInput.setText("");
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return arraylist.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView numberView;
        EditText amountInput;
        public MyCustomEditTextListener myCustomEditTextListener;

        ViewHolder(final View itemView, MyCustomEditTextListener myCustomEditTextListener) {
            super(itemView);

            numberView = itemView.findViewById(R.id.tv_num);
            amountInput = itemView.findViewById(R.id.edt_num);
            this.myCustomEditTextListener = myCustomEditTextListener;

            // Registered once for the holder's lifetime; rebinding only moves the watcher's
            // position, so a recycled field never collects extra watchers.
            amountInput.addTextChangedListener(myCustomEditTextListener);

        }

    }

    /**
     * Turns ISO-style date-time text into day, short month name and year with English month names.
     * Unparsable text prints a stack trace and yields null.
     */
    public String parseDate(String time) {

        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH);
        String outPutdate = null;

        try {
            Date date = inputFormat.parse(time);
            outPutdate = outputFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return outPutdate;
    }

    private class MyCustomEditTextListener implements TextWatcher {
        /**
         * Index into array_edt for the field this watcher listens to, set through updatePosition
         * on every bind.
         */
        private int position;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // update TextView
            totalBet = 0;
            // An emptied field holds no amount, so it leaves the total and the bet.
            // Integer.parseInt throws on any text that is not a plain int, such as a value too
            // large for an int.
            array_edt[position] = charSequence.length() > 0 ? Integer.parseInt(charSequence.toString()) : 0;

            // Example: stored amounts 5, 20 and 10 give a total of 30, since 5 is below the
            // minimum of 10 and is left out.
            for (int i = 0; i < arraylist.size(); i++) {
                if (array_edt[i] >= 10) {
                    totalBet = totalBet + array_edt[i];
                }
            }

            Log.e("TAG", "tot " + totalBet);

            totalBetView.setText("Total Bet: " + totalBet);

        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        public void updatePosition(int position) {
            this.position = position;
        }
    }
}
