/*
 * Shows a list of numbers, each with an amount field, and keeps the amounts in step with one of
 * ten global slots held by GlobalClass, chosen by the patti type "0" to "9". The constructor
 * copies saved amounts from that slot into array_edt, which is indexed like the rows.
 * onBindViewHolder writes each amount into its field. Every text change fires the row's own
 * listener, which re-parses that field and re-sums all rows. It then writes the rows at 10 or more
 * back to the slot and broadcasts the total locally.
 */
package com.lorvimex.lorvimex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvimex.lorvimex.GlobalClass;
import com.lorvimex.lorvimex.InputFilterMin;
import com.lorvimex.lorvimex.R;
import com.lorvimex.lorvimex.model.ModelSingle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class PattiSAdapter extends RecyclerView.Adapter<PattiSAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<ModelSingle> arraylist;
    private Context context;
    /**
     * One amount per row, indexed like arraylist, where 0 means no amount; it is sized once in the
     * constructor, so it matches the rows only while the list keeps its size.
     */
    private int[] array_edt;
    TextView totalText;
    /**
     * Selects which GlobalClass slot, "0" to "9", this adapter reads and writes; any other value
     * matches no branch, so nothing is restored or stored.
     */
    String pattiType;
    /**
     * Shared by every row's listener and rebuilt from zero on each text change, so it always
     * covers all rows, not only the edited one.
     */
    int total=0;
    int selectedCount=0;
    /**
     * Latest snapshot of the rows with an amount of at least 10, one map per row with "key" as the
     * row's number and "val" as its amount; each change builds a new list rather than editing the
     * old one.
     */
    ArrayList<HashMap<String,Integer>> singleEntries;
    GlobalClass globals;
    public PattiSAdapter(Activity context, ArrayList<ModelSingle> items, TextView  totalTv,String type) {
        // All fields are set only for a non-null context; with null they stay unset.
        if (context != null) {
            this.mInflater = LayoutInflater.from(context);
            this.arraylist = items;
            array_edt = new int[arraylist.size()];
            for (int i=0;i<arraylist.size();i++){
                array_edt[i]=0;
            }
            this.context = context;
            this.totalText=totalTv;
            this.pattiType=type;
            // The application object must be a GlobalClass, or this cast throws
            // ClassCastException.
            globals = ((GlobalClass) context.getApplicationContext());
            // Restore previously entered amounts for this patti from the global store
            if (pattiType.equals("1")){
                ArrayList<HashMap<String,Integer>> arr=globals.getArr_single_frag1();
                if (arr!=null){
                    // For each stored entry every row is scanned, and a row whose number equals
                    // the entry's "key" takes its "val": a stored key 7 with val 30 and a row for
                    // 7 at index 2 set array_edt[2] to 30. When two entries share a key the later
                    // one wins, and rows with no entry stay 0.
                    for (int k=0; k<arr.size(); k++){
                        for (int i=0;i<arraylist.size();i++){
                            Log.e("TAG", arraylist.get(i).getNumbers()+"--"+arr.get(k).get("key")+"--"+arr.get(k).get("val"));
                            if (arraylist.get(i).getNumbers()==arr.get(k).get("key")){
                                Log.e("TAG", "set");
                                array_edt[i]=arr.get(k).get("val");
                            }
                        }
                    }
                }

            }else if (pattiType.equals("2")){
                ArrayList<HashMap<String,Integer>> arr=globals.getArr_single_frag2();
                if (arr!=null){
                    for (int k=0; k<arr.size(); k++){
                        for (int i=0;i<arraylist.size();i++){
                            Log.e("TAG", "2----------------------");
                            Log.e("TAG", arraylist.get(i).getNumbers()+"--"+arr.get(k).get("key"));
                            if (arraylist.get(i).getNumbers()==arr.get(k).get("key")){
                                array_edt[i]=arr.get(k).get("val");
                            }
                        }
                    }
                }

            }else if (pattiType.equals("3")){
                ArrayList<HashMap<String,Integer>> arr=globals.getArr_single_frag3();
                if (arr!=null){
                    for (int k=0; k<arr.size(); k++){
                        for (int i=0;i<arraylist.size();i++){
                            Log.e("TAG", "3----------------------");
                            Log.e("TAG", arraylist.get(i).getNumbers()+"--"+arr.get(k).get("key"));
                            if (arraylist.get(i).getNumbers()==arr.get(k).get("key")){
                                array_edt[i]=arr.get(k).get("val");
                            }
                        }
                    }
                }

            }else if (pattiType.equals("4")){
                ArrayList<HashMap<String,Integer>> arr=globals.getArr_single_frag4();
                if (arr!=null){
                    for (int k=0; k<arr.size(); k++){
                        for (int i=0;i<arraylist.size();i++){
                            Log.e("TAG", "4----------------------");
                            Log.e("TAG", arraylist.get(i).getNumbers()+"--"+arr.get(k).get("key"));
                            if (arraylist.get(i).getNumbers()==arr.get(k).get("key")){
                                array_edt[i]=arr.get(k).get("val");
                            }
                        }
                    }
                }

            }else if (pattiType.equals("5")){
                ArrayList<HashMap<String,Integer>> arr=globals.getArr_single_frag5();
                if (arr!=null){
                    for (int k=0; k<arr.size(); k++){
                        for (int i=0;i<arraylist.size();i++){
                            Log.e("TAG", "5----------------------");
                            Log.e("TAG", arraylist.get(i).getNumbers()+"--"+arr.get(k).get("key"));
                            if (arraylist.get(i).getNumbers()==arr.get(k).get("key")){
                                array_edt[i]=arr.get(k).get("val");
                            }
                        }
                    }
                }

            }else if (pattiType.equals("6")){
                ArrayList<HashMap<String,Integer>> arr=globals.getArr_single_frag6();
                if (arr!=null){
                    for (int k=0; k<arr.size(); k++){
                        for (int i=0;i<arraylist.size();i++){
                            Log.e("TAG", "6----------------------");
                            Log.e("TAG", arraylist.get(i).getNumbers()+"--"+arr.get(k).get("key"));
                            if (arraylist.get(i).getNumbers()==arr.get(k).get("key")){
                                array_edt[i]=arr.get(k).get("val");
                            }
                        }
                    }
                }

            }else if (pattiType.equals("7")){
                ArrayList<HashMap<String,Integer>> arr=globals.getArr_single_frag7();
                if (arr!=null){
                    for (int k=0; k<arr.size(); k++){
                        for (int i=0;i<arraylist.size();i++){
                            Log.e("TAG", "7----------------------");
                            Log.e("TAG", arraylist.get(i).getNumbers()+"--"+arr.get(k).get("key"));
                            if (arraylist.get(i).getNumbers()==arr.get(k).get("key")){
                                array_edt[i]=arr.get(k).get("val");
                            }
                        }
                    }
                }

            }else if (pattiType.equals("8")){
                ArrayList<HashMap<String,Integer>> arr=globals.getArr_single_frag8();
                if (arr!=null){
                    for (int k=0; k<arr.size(); k++){
                        for (int i=0;i<arraylist.size();i++){
                            Log.e("TAG", "8----------------------");
                            Log.e("TAG", arraylist.get(i).getNumbers()+"--"+arr.get(k).get("key"));
                            if (arraylist.get(i).getNumbers()==arr.get(k).get("key")){
                                array_edt[i]=arr.get(k).get("val");
                            }
                        }
                    }
                }

            }else if (pattiType.equals("9")){
                ArrayList<HashMap<String,Integer>> arr=globals.getArr_single_frag9();
                if (arr!=null){
                    for (int k=0; k<arr.size(); k++){
                        for (int i=0;i<arraylist.size();i++){
                            Log.e("TAG", "9----------------------");
                            Log.e("TAG", arraylist.get(i).getNumbers()+"--"+arr.get(k).get("key"));
                            if (arraylist.get(i).getNumbers()==arr.get(k).get("key")){
                                array_edt[i]=arr.get(k).get("val");
                            }
                        }
                    }
                }

            }else if (pattiType.equals("0")){
                ArrayList<HashMap<String,Integer>> arr=globals.getArr_single_frag0();
                if (arr!=null){
                    for (int k=0; k<arr.size(); k++){
                        for (int i=0;i<arraylist.size();i++){
                            Log.e("TAG", "0----------------------");
                            Log.e("TAG", arraylist.get(i).getNumbers()+"--"+arr.get(k).get("key"));
                            if (arraylist.get(i).getNumbers()==arr.get(k).get("key")){
                                array_edt[i]=arr.get(k).get("val");
                            }
                        }
                    }
                }

            }
        }

    }
    /**
     * Puts the list into this patti type's GlobalClass slot, so the slot always holds what the
     * rows hold now, even when no row has an amount.
     */
    private void storeEntries(ArrayList<HashMap<String, Integer>> entries) {
        if (pattiType.equals("1")) {
            globals.setArr_single_frag1(entries);
        } else if (pattiType.equals("2")) {
            globals.setArr_single_frag2(entries);
        } else if (pattiType.equals("3")) {
            globals.setArr_single_frag3(entries);
        } else if (pattiType.equals("4")) {
            globals.setArr_single_frag4(entries);
        } else if (pattiType.equals("5")) {
            globals.setArr_single_frag5(entries);
        } else if (pattiType.equals("6")) {
            globals.setArr_single_frag6(entries);
        } else if (pattiType.equals("7")) {
            globals.setArr_single_frag7(entries);
        } else if (pattiType.equals("8")) {
            globals.setArr_single_frag8(entries);
        } else if (pattiType.equals("9")) {
            globals.setArr_single_frag9(entries);
        } else if (pattiType.equals("0")) {
            globals.setArr_single_frag0(entries);
        }
    }
    /**
     * Sends a local broadcast with action "intent", carrying the sum under "val" and the patti
     * type under "patti", so a receiver registered for that action can tell the tabs apart; it is
     * sent on every change, a total of 0 included.
     */
    private void handleTotal(int total) {
        Intent intent = new Intent("intent");
        intent.putExtra("val", total);
        intent.putExtra("patti", pattiType);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    @Override
    public int getItemCount() {
        // The row count comes from the list, while array_edt keeps the size it got in the
        // constructor.
        return arraylist.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        int numbers=arraylist.get(position).getNumbers();
        viewHolder.tvNumber.setText(numbers+"");
        // Gives each amount field the id of the row position it is bound to.
        viewHolder.edtAmount.setId(position);
        // The listener's position must be set before the setText below, because setText fires
        // onTextChanged; otherwise the shown amount would be parsed into the slot of the row this
        // holder showed before.
        viewHolder.myCustomEditTextListener.updatePosition(viewHolder.getAdapterPosition());
        // Positive amounts are written into the field here. A stored zero empties it.
        if (array_edt[viewHolder.getAdapterPosition()]>0){
            // This setText also runs the row's listener, which writes the same amount back,
            // rebuilds the saved list and broadcasts the total again, so each bind of a row
            // repeats that work.
            viewHolder.edtAmount.setText(array_edt[viewHolder.getAdapterPosition()]+"");
        }else {
            viewHolder.edtAmount.setText("");
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder gets its own new listener, so each field has exactly one watcher, and that
        // watcher moves with the holder from row to row on rebind.
        View view = mInflater.inflate(R.layout.row_single, parent, false);
        return new ViewHolder(view, new MyCustomEditTextListener());
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
         TextView tvNumber;
         EditText edtAmount;
         public MyCustomEditTextListener myCustomEditTextListener;

        ViewHolder(View itemView, MyCustomEditTextListener myCustomEditTextListener) {
            super(itemView);
            tvNumber = itemView.findViewById(R.id.tv_num);
            edtAmount = itemView.findViewById(R.id.edt_num);
            edtAmount.setFilters(new InputFilter[]{new InputFilterMin(10)});
            this.myCustomEditTextListener=myCustomEditTextListener;
            // The watcher is attached once, at creation, not on every bind, so rebinding never
            // stacks watchers on one field.
            edtAmount.addTextChangedListener(myCustomEditTextListener);
        }
    }

    /**
     * Ties a field's text to one slot of array_edt; the slot is the position last given by
     * updatePosition, not the view's id.
     */
    private class MyCustomEditTextListener implements TextWatcher {
        private int position;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
             // Both total and singleEntries start over here, so the result depends only on
             // array_edt after this change and never on earlier sums.
             total=0;
            singleEntries=new ArrayList<HashMap<String, Integer>>();
            // Empty text holds no amount, so a cleared row leaves the total and the saved list.
            // Integer.parseInt throws NumberFormatException for non-digit text or a value
            // beyond the int range.
            array_edt[position] = s.length() > 0 ? Integer.parseInt(s.toString()) : 0;
            // Sum all amounts of at least 10 and store them for this patti
            for (int i = 0; i < arraylist.size(); i++) {
                // Amounts from 1 to 9 stay in array_edt and show in their fields, but they are
                // left out of the total and the saved list. For example, rows at 50, 5 and 20 give
                // a total of 70 and a list of two maps, for the 50 and the 20.
                if (array_edt[i] >= 10) {
                    total = total + array_edt[i];
                    HashMap<String, Integer> map = new HashMap<>();
                    map.put("key", arraylist.get(i).getNumbers());
                    map.put("val", array_edt[i]);
                    singleEntries.add(map);
                }

            }

            // The slot always gets the list, so a tab with no amount left stores none.
            storeEntries(singleEntries);
            // The store runs first, so the slot already holds the new list when the broadcast goes
            // out.
            handleTotal(total);

        }

        @Override
        public void afterTextChanged(Editable s) {}
        /**
         * Called by onBindViewHolder each time the holder is bound, so the listener always targets
         * the row now shown.
         */
        public void updatePosition(int position){
            this.position=position;
        }
    }


    /**
     * Turns a yyyy-MM-dd'T'HH:mm:ss timestamp into day, short English month name and year,
     * dropping the time of day.
     */
    public String parseDate(String time) {
        String inputPattern = "yyyy-MM-dd'T'HH:mm:ss";
        String outputPattern = "dd MMM, yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.ENGLISH);

        String str = null;

        try {
            str = outputFormat.format(inputFormat.parse(time));
        } catch (ParseException e) {
            // On text that does not match the input pattern the trace is printed and null is
            // returned.
            e.printStackTrace();
        }
        return str;
    }
}
