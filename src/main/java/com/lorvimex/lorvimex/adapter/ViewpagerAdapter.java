/*
 * Pager adapter that builds one slide per map in the list, showing "username", a joining date
 * reduced to day, short month and year, and "total_point" after a fixed prefix. Each page is keyed
 * by its own root view, which instantiateItem adds to the container and destroyItem removes.
 */
package com.lorvimex.lorvimex.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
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

public class ViewpagerAdapter extends PagerAdapter {

    // Context object
    private Context context;

    // Arraylist object
    private ArrayList<HashMap<String, String>> arraylist;

    // Layout Inflater
    private LayoutInflater inflater;

    public ViewpagerAdapter(Context context, ArrayList<HashMap<String, String>> list) {

        this.context = context;
        arraylist = list;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, so removing it undoes that
        // method's addView.
        container.removeView((View) object);
    }
 
    @Override
    public int getCount() {
        return arraylist.size();
    }
 
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
 
        // Declare Variables
        TextView winnerName, connectedWith, moneyView;

        // Inflate the slide.xml file
        View itemView = inflater.inflate(R.layout.slide, container,
                false);

        // Locate the textviews in slide.xml file
        winnerName = itemView.findViewById(R.id.tv_name);
        connectedWith = itemView.findViewById(R.id.tv_desc);
        moneyView = itemView.findViewById(R.id.tv_money);


        // Values come straight from the map. A missing key passes null, which the TextView shows
        // as empty text.
        winnerName.setText(arraylist.get(position).get("username"));
        connectedWith.setText("Coneected with Matka play since " + parseDate(arraylist.get(position).get("joining_date")));
        moneyView.setText("\u20b9 " + arraylist.get(position).get("total_point"));


        // Add the inflated slide to the container
        container.addView(itemView, 0);
 
        return itemView;
    }
 
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is its own key, so a view belongs to a page only when it is that exact object.
        return view.equals(object);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and formats "dd MMM, yyyy" in the default locale, dropping the
     * time of day. Unparsable text prints a stack trace and yields null.
     */
    public String parseDate(String time) {

        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM, yyyy");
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
