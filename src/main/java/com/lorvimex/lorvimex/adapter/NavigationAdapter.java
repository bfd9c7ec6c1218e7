/*
 * Drives the navigation drawer list: each row shows a title and an animated GIF icon, and a tap on
 * a row swaps the main content fragment, opens another activity, shares a store link or logs out.
 * The application object (GlobalClass) holds an integer id for the screen now shown. A tap builds
 * a new fragment only when that id differs, then records the new id, so tapping the current screen
 * again just closes the drawer. Row index, icon index and screen id line up: row n uses
 * menuIconIds[n] and sets id n. Navigating taps close the drawer after a 200 ms delay.
 */
package com.lorvimex.lorvimex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.lorvimex.lorvimex.GlobalClass;
import com.lorvimex.lorvimex.HowToPlay;
import com.lorvimex.lorvimex.R;
import com.lorvimex.lorvimex.SharedPreference;
import com.lorvimex.lorvimex.SplashActivity;
import com.lorvimex.lorvimex.fragments.FragmentDoublePatti;
import com.lorvimex.lorvimex.fragments.FragmentHistory;
import com.lorvimex.lorvimex.fragments.FragmentHome;
import com.lorvimex.lorvimex.fragments.FragmentJodi;
import com.lorvimex.lorvimex.fragments.FragmentJodiChart;
import com.lorvimex.lorvimex.fragments.FragmentPanelChart;
import com.lorvimex.lorvimex.fragments.FragmentPointHistory;
import com.lorvimex.lorvimex.fragments.FragmentRates;
import com.lorvimex.lorvimex.fragments.FragmentRequestFund;
import com.lorvimex.lorvimex.fragments.FragmentRules_Regulation;
import com.lorvimex.lorvimex.fragments.FragmentSingle;
import com.lorvimex.lorvimex.fragments.FragmentSettings;
import com.lorvimex.lorvimex.fragments.FragmentSinglePatti;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.ViewHolder> {
    private ArrayList<String> arraylist;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Closed toward the start edge after each tap on a row or on the settings icon.
     */
    DrawerLayout drawerLayout;
    /**
     * Application-wide state: it holds the current screen id that decides whether a tap rebuilds a
     * fragment, and the per-digit lists that rows 3 and 4 reset.
     */
    GlobalClass appState;
    ImageView settingsIcon;
    GoogleSignInClient signInClient;
    GoogleSignInOptions signInOptions;
    /**
     * Holds one raw GIF resource per row, 15 in all, and some icons repeat. onBindViewHolder
     * indexes it by position, so the title list must have no more than 15 entries or binding
     * throws ArrayIndexOutOfBoundsException.
     */
    int[] menuIconIds;


    /**
     * The context must be an AppCompatActivity, because replaceFrag and gmailSignOut cast it. Its
     * application context must be a GlobalClass. The fields set inside the null check are read by
     * every later method.
     */
    public NavigationAdapter(Activity context, ArrayList<String> arraylist, DrawerLayout drawerLayout,
    ImageView settingsIcon) {
        if (context != null) {
            mInflater = LayoutInflater.from(context);
            this.arraylist = arraylist;
            this.context = context;
            this.drawerLayout = drawerLayout;
            this.settingsIcon = settingsIcon;

            menuIconIds = new int[]{
                    R.raw.home1, R.raw.spades, R.raw.diamond, R.raw.card, R.raw.three_cards,
                    R.raw.jodi_chart, R.raw.panel_chart, R.raw.history, R.raw.clover,
                    R.raw.history, R.raw.clover, R.raw.requestfund, R.raw.clover, R.raw.card, R.raw.logout
            };
        }

        // Builds the default Google sign-in configuration with email scope, so signOut later runs
        // on a client that matches this configuration.
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        signInClient = GoogleSignIn.getClient(this.context, signInOptions);
        // This cast throws ClassCastException unless the manifest's application class is
        // GlobalClass.
        appState = (GlobalClass)this.context.getApplicationContext();


        // The settings icon sits outside the list, so it gets its own listener. It follows the
        // same rule as the rows: replace only when the stored id differs.
        this.settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The settings screen has frag id 15, which no menu row uses.
                if(appState.getFrag()!=15){

                    FragmentSettings fragmentSettings = new FragmentSettings();
                    replaceFrag(fragmentSettings);
                    appState.setFrag(15);

                }

                // The Handler is created on the main thread inside the click callback, so the
                // close runs on the UI thread 200 ms after the fragment transaction is committed.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NavigationAdapter.this.drawerLayout.closeDrawer(Gravity.START);
                    }
                },200);
            }
        });

    }

    private void gmailSignOut() {

        // The Activity-scoped overload removes the listener when that activity stops. Sign-out
        // itself runs asynchronously, and the caller does not wait for it.
        signInClient.signOut().addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

            }
        });
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // only so the row's layout params resolve.
        View view = mInflater.inflate(R.layout.row_navigation_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The row count comes from the title list, not from the icon array.
        return arraylist.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView itemText;
        ImageView itemIcon;

        /**
         * Looks up the title text and the icon once per holder, so binding does not search the
         * view tree again.
         */
        ViewHolder(View itemView) {
            super(itemView);
            itemText = itemView.findViewById(R.id.tv_nav_item);
            itemIcon = itemView.findViewById(R.id.img);

        }

    }

    /**
     * Swaps whatever is in R.id.framelayout for the given fragment. Every screen, settings
     * included, goes through here.
     */
    private void replaceFrag(Fragment fragment) {
        FragmentTransaction trans = ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction();
        // Each fragment gets the same "home" tag, so a tag lookup returns whichever screen was
        // added most recently.
        trans.replace(R.id.framelayout, fragment, "home");

        /*
         * The following lines add the fragment to the back stack
         * so it can be returned to by pressing back
         * */
        trans.addToBackStack(null);
        // commit is asynchronous, and it throws IllegalStateException if it is called after the
        // activity has saved its instance state.
        trans.commit();

    }

    // binds the data to the textview in each row
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // A screen's position in the title list decides which branch below handles it, so
        // reordering titles changes what each row opens.
        String title = arraylist.get(position);
        holder.itemText.setText(title);

        // Loads the GIF for this position from raw resources, so the icon animates instead of
        // showing a still bitmap.
        Glide.with(context)
                .asGif()
                .load(menuIconIds[position])
                .into(holder.itemIcon);

        // Only taps on the title text navigate. The listener captures the bind-time position, and
        // the branches test it in order.
        holder.itemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Logs the stored screen id at error level on every tap.
                Log.e("TAG",appState.getFrag()+" (( ");

                    // Each fragment branch follows the same pattern. For example, with the stored
                    // id at 5, a tap on row 1 creates FragmentSingle and sets the id to 1, while a
                    // second tap on row 1 changes nothing.
                    if (position==0) {
                        if (appState.getFrag() != 0) {
                            FragmentHome fragmentHome = new FragmentHome();
                            replaceFrag(fragmentHome);
                            appState.setFrag(0);
                        }
                    }
                    else if (position==1) {

                        if (appState.getFrag() != 1) {

                            FragmentSingle fragSingle = new FragmentSingle();
                            replaceFrag(fragSingle);
                            appState.setFrag(1);
                        }
                    }

                    else if (position==2) {

                        if(appState.getFrag()!=2){
                            FragmentJodi fragmentJodi = new FragmentJodi();
                            replaceFrag(fragmentJodi);
                            appState.setFrag(2);
                        }
                    }


                    else if (position==3) {

                        if(appState.getFrag()!=3) {

                            // Resets all ten per-digit single lists in app state before a fresh
                            // FragmentSinglePatti is created. This happens only when arriving from
                            // another screen.
                            appState.setArr_single_frag1(null);
                            appState.setArr_single_frag2(null);
                            appState.setArr_single_frag3(null);
                            appState.setArr_single_frag4(null);
                            appState.setArr_single_frag5(null);
                            appState.setArr_single_frag6(null);
                            appState.setArr_single_frag7(null);
                            appState.setArr_single_frag8(null);
                            appState.setArr_single_frag9(null);
                            appState.setArr_single_frag0(null);

                            FragmentSinglePatti fragmentSinglePatti = new FragmentSinglePatti();
                            replaceFrag(fragmentSinglePatti);
                            appState.setFrag(3);
                        }
                    }

                    else if (position==4) {

                        if(appState.getFrag()!=4) {

                            // Does the same reset as row 3, but for the ten per-digit double
                            // lists.
                            appState.setArr_double_frag1(null);
                            appState.setArr_double_frag2(null);
                            appState.setArr_double_frag3(null);
                            appState.setArr_double_frag4(null);
                            appState.setArr_double_frag5(null);
                            appState.setArr_double_frag6(null);
                            appState.setArr_double_frag7(null);
                            appState.setArr_double_frag8(null);
                            appState.setArr_double_frag9(null);
                            appState.setArr_double_frag0(null);

                            FragmentDoublePatti fragmentDoublePatti = new FragmentDoublePatti();
                            replaceFrag(fragmentDoublePatti);
                            appState.setFrag(4);
                        }
                    }

                    else if (position==5) {

                        if(appState.getFrag()!=5){
                            FragmentJodiChart fragmentJodiChart = new FragmentJodiChart();
                            replaceFrag(fragmentJodiChart);
                            appState.setFrag(5);
                        }
                    }

                    else if (position==6) {
                        if(appState.getFrag()!=6){
                            FragmentPanelChart fragmentPanelChart = new FragmentPanelChart();
                            replaceFrag(fragmentPanelChart);
                            appState.setFrag(6);
                        }
                    }

                    else if (position==7) {
                        if(appState.getFrag()!=7){
                            FragmentHistory fragmentHistory = new FragmentHistory();
                            replaceFrag(fragmentHistory);
                            appState.setFrag(7);
                        }
                    }

                    else if (position==8) {

                        // Rows 8, 13 and 14 launch activities or intents rather than fragments, so
                        // they leave the stored screen id as it was.
                        Intent playIntent = new Intent(context, HowToPlay.class);
                        context.startActivity(playIntent);

                    }
                else if (position==9) {

                    if(appState.getFrag()!=9){
                        FragmentRates fragmentRates = new FragmentRates();
                        replaceFrag(fragmentRates);
                        appState.setFrag(9);
                    }
                }else if (position==10) {

                    if(appState.getFrag()!=10){
                        FragmentPointHistory fragmentPointHistory = new FragmentPointHistory();
                        replaceFrag(fragmentPointHistory);
                        appState.setFrag(10);
                    }
                }else if (position==11) {

                    if(appState.getFrag()!=11){
                        FragmentRequestFund fragmentRequestFund = new FragmentRequestFund();
                        replaceFrag(fragmentRequestFund);
                        appState.setFrag(11);
                    }
                }else if (position==12) {

                    if(appState.getFrag()!=12){
                        FragmentRules_Regulation fragmentRules_regulation = new FragmentRules_Regulation();
                        replaceFrag(fragmentRules_regulation);
                        appState.setFrag(12);
                    }
                }
                else if (position==13) {

                    // Sends plain text, a subject line and a store listing link through the system
                    // chooser, so the user picks the receiving app.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Best App for Matka");
                    String app_url = "https://play.google.com/store/apps/details?id=com.example.numbersapp";
                    shareIntent.putExtra(Intent.EXTRA_TEXT, app_url);
                    context.startActivity(Intent.createChooser(shareIntent, "Share via"));
                }

                else if (position==14) {

                    // The "via" preference picks the logout path. The value "fb" (in any letter
                    // case) logs out of Facebook, and any other value signs out of Google.
                    SharedPreference preferences = new SharedPreference();

                    if(preferences.getValue(context, "via").equalsIgnoreCase("fb")){
                        LoginManager.getInstance().logOut();
                    }else{
                        gmailSignOut();
                    }

                    // Preferences are cleared right away, without waiting for the asynchronous
                    // Google sign-out to finish.
                    preferences.clearSharedPreference(context);
                    Intent intent = new Intent(context, SplashActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes every activity in the current
                    // task, so back cannot return to a logged-in screen after the splash opens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    ((Activity)context).finish();
                }

                // Runs for every row, including share and logout.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                },200);

            }

        });
    }

    /**
     * Turns an ISO-style timestamp without a zone into a day, short month and year string. It
     * returns null if the text does not match the input pattern.
     */
    public String parseDate(String date){
        String inputPattern = "yyyy-MM-dd'T'HH:mm:ss";
        String outputPattern = "dd MMM, yyyy";

        // Both formats use the default locale and time zone, so the time is not shifted, though
        // the month abbreviation follows the locale.
        SimpleDateFormat inputFormat1 = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        Date date1 = null;
        String str = null;

        // parse reads from the start of the string and ignores trailing text such as fractional
        // seconds. An unparsable value is only printed and leaves str as null.
        try {
            date1 = inputFormat1.parse(date);
            str = outputFormat.format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }


}
