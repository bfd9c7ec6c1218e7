package com.lorvimex.lorvimex;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets only whole numbers into an amount field. An amount below the minimum is let in too, since
 * it is typed one digit at a time; the text watchers leave such an amount out of the bet.
 */
public class InputFilterMin implements InputFilter {

    private final int min;

    public InputFilterMin(int min) {
        this.min = min;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            return null;
        }
        try {
            Integer.parseInt(result);
            return null;
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
