/*
 * Supplies the pages of a tab pager, each a FragmentSPatti whose arguments carry a label digit
 * under "patti" and one of ten fixed int tables under "array". The page count comes from the
 * caller. getItem maps positions 0 to 8 to labels "1" to "9" and every other position to label
 * "0". clearForm empties EditText fields under a view group and resets ten per-fragment arrays
 * kept on the shared GlobalClass instance.
 */
package com.lorvimex.lorvimex.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorvimex.lorvimex.GlobalClass;
import com.lorvimex.lorvimex.fragments.FragmentSPatti;

public class SinglePattiTabAdapter extends FragmentStatePagerAdapter {

    /**
     * Page count as given by the caller. Since getItem accepts any position, a count above ten
     * yields extra pages that all use the "0" table.
     */
    private int tabCount;
    /**
     * Ten fixed tables of twelve three-digit values each, built once per adapter; table N goes to
     * the page labelled N.
     */
    private int[] singlepatti1, singlepatti2, singlepatti3, singlepatti4, singlepatti5, singlepatti6, singlepatti7, singlepatti8, singlepatti9, singlepatti0;
    GlobalClass globalApp;

    /**
     * The shared GlobalClass comes from the caller, and clearForm writes its ten arrays.
     */
    public SinglePattiTabAdapter(FragmentManager fm, int tabCount, GlobalClass globalApp) {
        super(fm);
        this.tabCount = tabCount;
        this.globalApp = globalApp;
        singlepatti1 = new int[]{128, 137, 146, 236, 245, 290, 380, 470, 489, 560, 678, 579};
        singlepatti2 = new int[]{129, 138, 147, 156, 237, 246, 345, 390, 480, 570, 679, 589};
        singlepatti3 = new int[]{120, 139, 148, 157, 238, 247, 256, 346, 490, 580, 670, 689};
        singlepatti4 = new int[]{130, 149, 158, 167, 239, 248, 257, 347, 356, 590, 680, 789};
        singlepatti5 = new int[]{140, 159, 168, 230, 249, 258, 267, 348, 357, 456, 690, 780};
        singlepatti6 = new int[]{123, 150, 169, 178, 240, 259, 268, 349, 358, 457, 367, 790};
        singlepatti7 = new int[]{124, 160, 179, 250, 269, 278, 340, 359, 368, 458, 467, 890};
        singlepatti8 = new int[]{125, 134, 170, 189, 260, 279, 350, 369, 378, 459, 567, 468};
        singlepatti9 = new int[]{126, 135, 180, 234, 270, 289, 360, 379, 450, 469, 478, 568};
        singlepatti0 = new int[]{127, 136, 145, 190, 235, 280, 370, 479, 460, 569, 389, 578};
    }

    /**
     * Recurses into child groups and blanks each EditText it meets. The ten shared arrays are
     * reset inside the loop, once per child, so they are cleared whenever the group has at least
     * one child and left as they are when it has none.
     */
    public void clearForm(ViewGroup group) {
        for (int i = 0, count = group.getChildCount(); i < count; ++i) {
            View view = group.getChildAt(i);
            if (view instanceof EditText) {
                ((EditText) view).setText("");
            }
            globalApp.setArr_single_frag1(null);
            globalApp.setArr_single_frag2(null);
            globalApp.setArr_single_frag3(null);
            globalApp.setArr_single_frag4(null);
            globalApp.setArr_single_frag5(null);
            globalApp.setArr_single_frag6(null);
            globalApp.setArr_single_frag7(null);
            globalApp.setArr_single_frag8(null);
            globalApp.setArr_single_frag9(null);
            globalApp.setArr_single_frag0(null);

            if (view instanceof ViewGroup && (((ViewGroup) view).getChildCount() > 0))
                clearForm((ViewGroup) view);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Every case, the default included, builds a new fragment and bundle, so both null
        // starting values are replaced before setArguments runs.
        Fragment fragment = null;
        Bundle args = null;
        switch (position) {
            case 0:
                fragment = new FragmentSPatti();
                args = new Bundle();
                args.putString("patti", "1");
                args.putIntArray("array", singlepatti1);
                break;
            case 1:
                fragment = new FragmentSPatti();
                args = new Bundle();
                args.putString("patti", "2");
                args.putIntArray("array", singlepatti2);
                break;
            case 2:
                fragment = new FragmentSPatti();
                args = new Bundle();
                args.putString("patti", "3");
                args.putIntArray("array", singlepatti3);
                break;
            case 3:
                fragment = new FragmentSPatti();
                args = new Bundle();
                args.putString("patti", "4");
                args.putIntArray("array", singlepatti4);
                break;
            case 4:
                fragment = new FragmentSPatti();
                args = new Bundle();
                args.putString("patti", "5");
                args.putIntArray("array", singlepatti5);
                break;
            case 5:
                fragment = new FragmentSPatti();
                args = new Bundle();
                args.putString("patti", "6");
                args.putIntArray("array", singlepatti6);
                break;
            case 6:
                fragment = new FragmentSPatti();
                args = new Bundle();
                args.putString("patti", "7");
                args.putIntArray("array", singlepatti7);
                break;
            case 7:
                fragment = new FragmentSPatti();
                args = new Bundle();
                args.putString("patti", "8");
                args.putIntArray("array", singlepatti8);
                break;
            case 8:
                fragment = new FragmentSPatti();
                args = new Bundle();
                args.putString("patti", "9");
                args.putIntArray("array", singlepatti9);
                break;
            // Covers position 9 and any larger or negative position, all of which show label "0"
            // with the singlepatti0 table.
            default:
                fragment = new FragmentSPatti();
                args = new Bundle();
                args.putString("patti", "0");
                args.putIntArray("array", singlepatti0);
                break;
        }
        // Arguments are attached before the fragment is handed to the pager, so the page can read
        // "patti" and "array" once it is created.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
