/*
 * Holds form, keyboard, email and connectivity helpers that keep no state and reach the framework
 * only through the field, activity or context passed in.
 */
package com.lorvimex.lorvimex;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Helpers shared by the screens. Login and Register extend it; the other screens create it with
 * new Utility(), so each helper works only through its arguments.
 */
public class Utility extends AppCompatActivity {

    public void setError(EditText field, String message) {
        field.setError(message);
        // Moving focus to the field shows its error message and puts the user where the fix is
        // needed.
        field.requestFocus();
    }

    public void hideKeypad(Activity activity) {
        View focused = activity.getCurrentFocus();
        // With nothing focused there is no window token to give the keyboard service, so the call
        // is skipped.
        if (focused != null) {
            InputMethodManager keypad = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            keypad.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    public boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which counts as offline here.
        return network != null && network.isConnected();
    }
}
