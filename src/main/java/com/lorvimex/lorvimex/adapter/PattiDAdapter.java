/*
 * Shows a list of numbers in a RecyclerView, each row with an amount field, and keeps the entered
 * amounts for one patti type. The constructor fills a per-row amount array from that type's
 * GlobalClass list, and onBindViewHolder writes those amounts back into the fields. Each
 * ViewHolder owns one text watcher. Any edit updates the array, rebuilds the list of rows with
 * amounts of 10 or more, saves that list to the same GlobalClass slot and broadcasts the new total
 * with the patti type. All watchers of one adapter share the amount array, the total and the
 * entries list.
 */
package com.lorvimex.lorvimex.adapter;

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

public class PattiDAdapter extends RecyclerView.Adapter<PattiDAdapter.ViewHolder> {
    private ArrayList<ModelSingle> arraylist;
    private Context context;
    TextView totalView;
    /**
     * Amount per row, indexed by adapter position and sized to the data list at construction; 0
     * means no amount. Every watcher of this adapter reads and writes this one array.
     */
    private int[] array_edt;
    private LayoutInflater mInflater;
    /**
     * total is rebuilt from all rows on every text change rather than adjusted by the edited row's
     * change.
     */
    int total=0,counter=0;
    /**
     * A new list is made on each change, so a list already handed to GlobalClass is not refilled
     * by a later edit.
     */
    ArrayList<HashMap<String, Integer>> entries;
    String pattiType;
    GlobalClass globalApp;


    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        int number=arraylist.get(position).getNumbers();
        holder.numberView.setText(number+"");
        holder.amountEdit.setId(position);
        // The watcher must get this row's position before setText below, because setText fires
        // onTextChanged. Otherwise the text would be written into the slot of the row this holder
        // showed before it was recycled.
        holder.myCustomEditTextListener.updatePosition(holder.getAdapterPosition());
        // Amounts above 0 are written back into the field. A stored 0 empties the field.
        if (array_edt[holder.getAdapterPosition()]>0)
        {
            // This setText also runs the watcher, so binding a row recomputes the total, stores
            // the entries and sends a broadcast.
            holder.amountEdit.setText(""+array_edt[holder.getAdapterPosition()]);
        }
        else
        {
            holder.amountEdit.setText("");
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        View view = mInflater.inflate(R.layout.row_single, viewGroup, false);
        // Each holder gets its own watcher instance, which stays attached for the holder's whole
        // life.
        return new ViewHolder(view, new MyCustomEditTextListener());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView numberView;
        EditText amountEdit;
        public MyCustomEditTextListener myCustomEditTextListener;

        ViewHolder(View itemView, MyCustomEditTextListener textWatcher) {
            super(itemView);
            numberView = itemView.findViewById(R.id.tv_num);
            amountEdit = itemView.findViewById(R.id.edt_num);
            // Each field gets an InputFilterMin built with 10, the same number the watcher uses as
            // the lowest amount it counts.
            amountEdit.setFilters(new InputFilter[]{new InputFilterMin(10)});
            myCustomEditTextListener = textWatcher;
            // The watcher is added only once, here. Recycling a holder moves the watcher to a new
            // row through updatePosition and never adds a second one.
            amountEdit.addTextChangedListener(myCustomEditTextListener);
        }
    }
    public PattiDAdapter(Activity activity, ArrayList<ModelSingle> data, TextView total, String pattiType) {
        // With a null activity no field is set up, and arraylist and array_edt stay null.
        if (activity!=null)
        {
            this.mInflater = LayoutInflater.from(activity);
            arraylist = data;
            // A new int array already starts at 0, so the loop below only restates that every row
            // begins with no amount.
            array_edt = new int[arraylist.size()];
            for (int i = 0; i < arraylist.size(); i++) {
                array_edt[i] = 0;
            }
            context=activity;
            totalView=total;
            this.pattiType=pattiType;
            // The application object is cast to GlobalClass, which holds one saved list per patti
            // type from "0" to "9".
            globalApp=(GlobalClass) context.getApplicationContext();
            //Patti num 1
            if (this.pattiType.equals("1"))
            {
                // Restore: each stored entry copies its val into every row whose number equals its
                // key. When two entries share a key, the later one wins. Example: rows 100 and 110
                // with a stored entry of key 110 and val 50 give array_edt [0, 50].
                ArrayList<HashMap<String, Integer>> arr=globalApp.getArr_double_frag1();
                if (arr!=null)
                {
                    for (int j=0;j<arr.size();j++)
                    {
                        for (int p=0;p<arraylist.size();p++)
                        {
                            Log.e("TAG",""+arraylist.get(p).getNumbers()+"--"+arr.get(j).get("key")+"--"+arr.get(j).get("val"));
                            if (arraylist.get(p).getNumbers()==arr.get(j).get("key"))
                            {
                                Log.e("TAG","set");
                                array_edt[p]= arr.get(j).get("val");
                            }
                        }
                    }
                }
            }
            //Patti num 2
            else if (this.pattiType.equals("2"))
            {
                // Types 2 to 9 and 0 repeat the same restore, each from its own slot. A type
                // outside 0 to 9 restores nothing and keeps every amount at 0.
                ArrayList<HashMap<String, Integer>> arr=globalApp.getArr_double_frag2();
                if (arr!=null)
                {
                    for (int j=0;j<arr.size();j++)
                    {
                        for (int p=0;p<arraylist.size();p++)
                        {
                            Log.e("TAG","2----------------------");
                            Log.e("TAG",""+arraylist.get(p).getNumbers()+"--"+arr.get(j).get("key"));
                            if (arraylist.get(p).getNumbers()==arr.get(j).get("key"))
                            {
                                array_edt[p]= arr.get(j).get("val");
                            }
                        }
                    }
                }
            }
            //Patti num 3
            else if (this.pattiType.equals("3"))
            {
                ArrayList<HashMap<String, Integer>> arr=globalApp.getArr_double_frag3();
                if (arr!=null)
                {
                    for (int j=0;j<arr.size();j++)
                    {
                        for (int p=0;p<arraylist.size();p++)
                        {
                            Log.e("TAG","3----------------------");
                            Log.e("TAG",""+arraylist.get(p).getNumbers()+"--"+arr.get(j).get("key"));
                            if (arraylist.get(p).getNumbers()==arr.get(j).get("key"))
                            {
                                array_edt[p]= arr.get(j).get("val");
                            }
                        }
                    }
                }
            }
            //Patti num 4
            else if (this.pattiType.equals("4"))
            {
                ArrayList<HashMap<String, Integer>> arr=globalApp.getArr_double_frag4();
                if (arr!=null)
                {
                    for (int j=0;j<arr.size();j++)
                    {
                        for (int p=0;p<arraylist.size();p++)
                        {
                            Log.e("TAG","4----------------------");
                            Log.e("TAG",""+arraylist.get(p).getNumbers()+"--"+arr.get(j).get("key"));
                            if (arraylist.get(p).getNumbers()==arr.get(j).get("key"))
                            {
                                array_edt[p]= arr.get(j).get("val");
                            }
                        }
                    }
                }
            }
            //Patti num 5
            else if (this.pattiType.equals("5"))
            {
                ArrayList<HashMap<String, Integer>> arr=globalApp.getArr_double_frag5();
                if (arr!=null)
                {
                    for (int j=0;j<arr.size();j++)
                    {
                        for (int p=0;p<arraylist.size();p++)
                        {
                            Log.e("TAG","5----------------------");
                            Log.e("TAG",""+arraylist.get(p).getNumbers()+"--"+arr.get(j).get("key"));
                            if (arraylist.get(p).getNumbers()==arr.get(j).get("key"))
                            {
                                array_edt[p]= arr.get(j).get("val");
                            }
                        }
                    }
                }
            }
            //Patti num 6
            else if (this.pattiType.equals("6"))
            {
                ArrayList<HashMap<String, Integer>> arr=globalApp.getArr_double_frag6();
                if (arr!=null)
                {
                    for (int j=0;j<arr.size();j++)
                    {
                        for (int p=0;p<arraylist.size();p++)
                        {
                            Log.e("TAG","6----------------------");
                            Log.e("TAG",""+arraylist.get(p).getNumbers()+"--"+arr.get(j).get("key"));
                            if (arraylist.get(p).getNumbers()==arr.get(j).get("key"))
                            {
                                array_edt[p]= arr.get(j).get("val");
                            }
                        }
                    }
                }
            }
            //Patti num 7
            else if (this.pattiType.equals("7"))
            {
                ArrayList<HashMap<String, Integer>> arr=globalApp.getArr_double_frag7();
                if (arr!=null)
                {
                    for (int j=0;j<arr.size();j++)
                    {
                        for (int p=0;p<arraylist.size();p++)
                        {
                            Log.e("TAG","7----------------------");
                            Log.e("TAG",""+arraylist.get(p).getNumbers()+"--"+arr.get(j).get("key"));
                            if (arraylist.get(p).getNumbers()==arr.get(j).get("key"))
                            {
                                array_edt[p]= arr.get(j).get("val");
                            }
                        }
                    }
                }
            }
            //Patti num 8
            else if (this.pattiType.equals("8"))
            {
                ArrayList<HashMap<String, Integer>> arr=globalApp.getArr_double_frag8();
                if (arr!=null)
                {
                    for (int j=0;j<arr.size();j++)
                    {
                        for (int p=0;p<arraylist.size();p++)
                        {
                            Log.e("TAG","8----------------------");
                            Log.e("TAG",""+arraylist.get(p).getNumbers()+"--"+arr.get(j).get("key"));
                            if (arraylist.get(p).getNumbers()==arr.get(j).get("key"))
                            {
                                array_edt[p]= arr.get(j).get("val");
                            }
                        }
                    }
                }
            }
            //Patti num 9
            else if (this.pattiType.equals("9"))
            {
                ArrayList<HashMap<String, Integer>> arr=globalApp.getArr_double_frag9();
                if (arr!=null)
                {
                    for (int j=0;j<arr.size();j++)
                    {
                        for (int p=0;p<arraylist.size();p++)
                        {
                            Log.e("TAG","9----------------------");
                            Log.e("TAG",""+arraylist.get(p).getNumbers()+"--"+arr.get(j).get("key"));
                            if (arraylist.get(p).getNumbers()==arr.get(j).get("key"))
                            {
                                array_edt[p]= arr.get(j).get("val");
                            }
                        }
                    }
                }
            }
            //Patti num 0
            else if (this.pattiType.equals("0"))
            {
                ArrayList<HashMap<String, Integer>> arr=globalApp.getArr_double_frag0();
                if (arr!=null)
                {
                    for (int j=0;j<arr.size();j++)
                    {
                        for (int p=0;p<arraylist.size();p++)
                        {
                            Log.e("TAG","0----------------------");
                            Log.e("TAG",""+arraylist.get(p).getNumbers()+"--"+arr.get(j).get("key"));
                            if (arraylist.get(p).getNumbers()==arr.get(j).get("key"))
                            {
                                array_edt[p]= arr.get(j).get("val");
                            }
                        }
                    }
                }
            }
        }

    }

    private void handleTotal(int total) {
        // Sends the total on the app-local action "intentd", with the patti type under "patti" so
        // a receiver can tell which type the total belongs to.
        Intent intent = new Intent("intentd");
        intent.putExtra("val", total);
        intent.putExtra("patti", pattiType);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    //convert date format

    public String parseDate(String time) {
        // Parses the text with the first pattern in English and formats it as day, short month
        // name and year. On ParseException the stack trace is printed and null is returned.
        String inputPattern = "yyyy-MM-dd'T'HH:mm:ss";
        String outputPattern = "dd MMM, yyyy";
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
    /**
     * Puts the list into this patti type's GlobalClass slot, so the slot always holds what the
     * rows hold now, even when no row has an amount.
     */
    private void storeEntries(ArrayList<HashMap<String, Integer>> entries) {
        // A pattiType outside 0 to 9 matches no branch, so nothing is stored.
        if (pattiType.equals("1")) {
            globalApp.setArr_double_frag1(entries);
        } else if (pattiType.equals("2")) {
            globalApp.setArr_double_frag2(entries);
        } else if (pattiType.equals("3")) {
            globalApp.setArr_double_frag3(entries);
        } else if (pattiType.equals("4")) {
            globalApp.setArr_double_frag4(entries);
        } else if (pattiType.equals("5")) {
            globalApp.setArr_double_frag5(entries);
        } else if (pattiType.equals("6")) {
            globalApp.setArr_double_frag6(entries);
        } else if (pattiType.equals("7")) {
            globalApp.setArr_double_frag7(entries);
        } else if (pattiType.equals("8")) {
            globalApp.setArr_double_frag8(entries);
        } else if (pattiType.equals("9")) {
            globalApp.setArr_double_frag9(entries);
        } else if (pattiType.equals("0")) {
            globalApp.setArr_double_frag0(entries);
        }
    }

    private class MyCustomEditTextListener implements TextWatcher {
        /**
         * The row this watcher writes to. It is set on each bind, so it follows the holder's
         * current row.
         */
        private int position;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both are reset so that the loop below recomputes them from every row, not only from
            // the edited one.
            total=0;
            entries = new ArrayList<>();
            // An emptied field holds no amount, so it leaves the total and the saved list.
            // Only digits are expected here. Text that is not a valid int, or is larger than
            // Integer.MAX_VALUE, makes parseInt throw NumberFormatException.
            array_edt[position] = s.length() > 0 ? Integer.parseInt(s.toString()) : 0;
            for (int i=0;i<arraylist.size();i++)
            {
                // Only amounts of 10 or more count. Example: amounts [15, 5, 0, 20] give a total
                // of 35 and two entries, for the first and fourth rows' numbers. The 5 stays in
                // array_edt but is neither added to the total nor saved.
                if (array_edt[i]>=10)
                {
                    total+=array_edt[i];
                    HashMap<String, Integer> map = new HashMap<>();
                    // Each entry pairs the row's number under "key" with its amount under "val".
                    // This is the same shape the constructor reads back when restoring.
                    map.put("key", arraylist.get(i).getNumbers());
                    map.put("val", array_edt[i]);
                    entries.add(map);
                }
            }
            // The slot always gets the list, so a tab with no amount left stores none.
            storeEntries(entries);
            // The broadcast goes out on every change, even when the total is unchanged, for
            // example while rows are being bound.
            handleTotal(total);
        }

        /**
         * Called from onBindViewHolder before the field's text is set, so the text change lands in
         * the right array slot.
         */
        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }
}
