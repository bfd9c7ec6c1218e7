/*
 * Lists game names from maps keyed "game" and "id". Tapping a row replaces the content of
 * R.id.framelayout with a screen chosen only by the row's position: row 0 opens
 * FragmentStarSingle, row 1 opens FragmentStarSinglePatti, and every later row opens
 * FragmentStarDoublePatti. Each screen receives the bazar, bazar_id and time given to the
 * constructor, plus the row's id as game_id. The transaction joins the back stack, and the adapter
 * then records a screen code in the shared GlobalClass. parseDate turns a 24-hour time string into
 * 12-hour text.
 */
package com.lorvimex.lorvimex.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvimex.lorvimex.GlobalClass;
import com.lorvimex.lorvimex.R;
import com.lorvimex.lorvimex.fragments.FragmentStarDoublePatti;
import com.lorvimex.lorvimex.fragments.FragmentStarSingle;
import com.lorvimex.lorvimex.fragments.FragmentStarSinglePatti;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.ViewHolder> {


    private LayoutInflater mInflater;
    private ArrayList<HashMap<String,String>> arraylist;
    private Context context;
    GlobalClass globalClass;
    String bazar,bazarId,time;
    /**
     * All fields are assigned only when context is non-null.
     */
    public GameAdapter(Activity context, ArrayList<HashMap<String,String>> arraylist,String bazar,String bazar_id,String time) {
        if (context != null) {
            this.mInflater = LayoutInflater.from(context);
            this.arraylist=arraylist;
            this.context=context;
            // The cast requires the application object to be a GlobalClass; otherwise it throws
            // ClassCastException.
            globalClass=(GlobalClass) this.context.getApplicationContext();
            this.bazar=bazar;
            this.bazarId=bazar_id;
            this.time=time;

        }
    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    @Override
    public void onBindViewHolder(final @NonNull ViewHolder holder, final int position) {

        String game=arraylist.get(position).get("game");
        holder.gameText.setText(game);

        // The listener is replaced on every bind and keeps the position passed to that bind.
        holder.gameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice depends on list index, not on the game id; for example, the third and
                // fifth rows both open the double screen.
                if (position==0) {
                    Bundle arg = new Bundle();
                    arg.putString("bazar",bazar);
                    arg.putString("bazar_id",bazarId);
                    arg.putString("time",time);
                    arg.putString("game_id",arraylist.get(position).get("id"));
                    Fragment frag = new FragmentStarSingle();
                    frag.setArguments(arg);
                    // The cast requires the Activity passed to the constructor to be an
                    // AppCompatActivity.
                    FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                    // Replacing under the tag "home" and adding to the back stack lets Back return
                    // to this list.
                    ft.replace(R.id.framelayout, frag, "home");
                    ft.addToBackStack(null);
                    ft.commit();
                    // Each branch records a distinct screen code in GlobalClass: 17, 13 or 14.
                    globalClass.setFrag(17);
                }else if (position==1) {
                    Bundle arg = new Bundle();
                    arg.putString("bazar",bazar);
                    arg.putString("bazar_id",bazarId);
                    arg.putString("time",time);
                    arg.putString("game_id",arraylist.get(position).get("id"));

                    // The ten tab slots start empty, as the drawer leaves them.
                    globalClass.setArr_single_frag1(null);
                    globalClass.setArr_single_frag2(null);
                    globalClass.setArr_single_frag3(null);
                    globalClass.setArr_single_frag4(null);
                    globalClass.setArr_single_frag5(null);
                    globalClass.setArr_single_frag6(null);
                    globalClass.setArr_single_frag7(null);
                    globalClass.setArr_single_frag8(null);
                    globalClass.setArr_single_frag9(null);
                    globalClass.setArr_single_frag0(null);

                    Fragment frag = new FragmentStarSinglePatti();
                    frag.setArguments(arg);
                    FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.framelayout, frag, "home");
                    ft.addToBackStack(null);
                    ft.commit();
                    globalClass.setFrag(13);

                }else {
                    Bundle arg = new Bundle();
                    arg.putString("bazar",bazar);
                    arg.putString("bazar_id",bazarId);
                    arg.putString("time",time);
                    arg.putString("game_id",arraylist.get(position).get("id"));

                    // The ten tab slots start empty, as the drawer leaves them.
                    globalClass.setArr_double_frag1(null);
                    globalClass.setArr_double_frag2(null);
                    globalClass.setArr_double_frag3(null);
                    globalClass.setArr_double_frag4(null);
                    globalClass.setArr_double_frag5(null);
                    globalClass.setArr_double_frag6(null);
                    globalClass.setArr_double_frag7(null);
                    globalClass.setArr_double_frag8(null);
                    globalClass.setArr_double_frag9(null);
                    globalClass.setArr_double_frag0(null);

                    Fragment frag = new FragmentStarDoublePatti();
                    frag.setArguments(arg);
                    FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.framelayout, frag, "home");
                    ft.addToBackStack(null);
                    ft.commit();
                    globalClass.setFrag(14);

                }
            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_starline_game, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holds the single label that shows the game name and receives the click.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  {

        TextView gameText;

        ViewHolder(View itemView) {
            super(itemView);

            gameText=itemView.findViewById(R.id.tv_game);
        }

    }

    /**
     * Parses with the device default locale, so "14:30:00" becomes "02:30 PM", with the AM/PM
     * marker depending on that locale. On a parse failure it prints the stack trace and returns
     * null.
     */
    public String parseDate(String time) {
        String inputPattern = "HH:mm:ss";
        String outputPattern = "hh:mm a";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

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
