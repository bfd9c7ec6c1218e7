/*
 * Builds one FragmentDPatti per pager tab and hands it two arguments: a "patti" label string and
 * one of ten fixed int arrays of nine values each. The constructor fills the arrays once. getItem
 * maps positions 0 to 8 to the labels "1" to "9" and any other position to "0". getCount reports
 * whatever tab count the caller passed in, so any position past 9 also gets the "0" set. clearForm
 * walks a view tree, blanking every EditText and resetting the ten double-fragment slots held in
 * GlobalClass.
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
import com.lorvimex.lorvimex.fragments.FragmentDPatti;

public class DoublePattiTabAdapter extends FragmentStatePagerAdapter{
    //integer to count number of tabs
    private int tabCount;
 /**
  * Shared application state; clearForm writes null into its ten double-fragment slots.
  */
 GlobalClass globalClass;
    //Constructor to the class
    public DoublePattiTabAdapter(FragmentManager fm, int tabCount,GlobalClass globalClass) {
        super(fm);
        //Initializing tab count
        this.tabCount= tabCount;
        this.globalClass=globalClass;

        // Arrays are built once per adapter, and getItem puts these same arrays into each new
        // fragment's arguments.
        doublepatti1=new int[]{100,119,155,227,335,344,399,588,669};
        doublepatti2=new int[]{200,110,228,255,336,499,660,688,778};
        doublepatti3=new int[]{300,166,229,337,355,445,599,779,788};
        doublepatti4=new int[]{400,112,220,266,338,446,455,699,770};
        doublepatti5=new int[]{500,113,122,177,339,366,447,799,889};
        doublepatti6=new int[]{600,114,277,330,448,466,556,880,899};
        doublepatti7=new int[]{700,115,133,188,223,377,449,557,566};
        doublepatti8=new int[]{800,116,224,233,288,440,477,558,990};
        doublepatti9=new int[]{900,117,144,199,225,388,559,577,667};
        doublepatti0=new int[]{550,668,244,299,226,488,677,118,334};

    }
    /**
     * Depth-first walk over the tree. The ten slot resets sit inside the loop, so they run once
     * for every child at every level; a group with no children resets nothing.
     */
    public void clearForm(ViewGroup group){
        for (int i = 0, count = group.getChildCount(); i < count; i++) {
            View view = group.getChildAt(i);
            if (view instanceof EditText) {
                ((EditText) view).setText("");
            }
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

            // Recurses only into groups that have children, so empty containers are skipped.
            if(view instanceof ViewGroup && (((ViewGroup)view).getChildCount() > 0))
                clearForm((ViewGroup)view);
        }

    }
    /**
     * Declared after the constructor but assigned inside it, before getItem can run.
     */
    private int[] doublepatti1,doublepatti2,doublepatti3,doublepatti4,doublepatti5,doublepatti6,doublepatti7,
            doublepatti8,doublepatti9,doublepatti0;

    @Override
    public Fragment getItem(int position) {
        Fragment fragment=null;
        Bundle bundle = null;
        int[] pattiNumbers=null;
        switch (position) {
            case 0:
               fragment=new FragmentDPatti();
                bundle= new Bundle();
                bundle.putString("patti","1");
                pattiNumbers=doublepatti1;
                break;
            case 1:
               fragment=new FragmentDPatti();
                bundle= new Bundle();
                bundle.putString("patti","2");
                pattiNumbers=doublepatti2;
                break;
            case 2:
                fragment=new FragmentDPatti();
                bundle= new Bundle();
                bundle.putString("patti","3");
                pattiNumbers=doublepatti3;
                break;
            case 3:
                fragment=new FragmentDPatti();
                bundle= new Bundle();
                bundle.putString("patti","4");
                pattiNumbers=doublepatti4;
                break;

            case 4:
                fragment=new FragmentDPatti();
                bundle= new Bundle();
                bundle.putString("patti","5");
                pattiNumbers=doublepatti5;
                break;
            case 5:
                fragment=new FragmentDPatti();
                bundle= new Bundle();
                bundle.putString("patti","6");
                pattiNumbers=doublepatti6;
                break;
            case 6:
                fragment=new FragmentDPatti();
                bundle= new Bundle();
                bundle.putString("patti","7");
                pattiNumbers=doublepatti7;
                break;
            case 7:
                fragment=new FragmentDPatti();
                bundle= new Bundle();
                bundle.putString("patti","8");
                pattiNumbers=doublepatti8;
                break;
            case 8:
                fragment=new FragmentDPatti();
                bundle= new Bundle();
                bundle.putString("patti","9");
                pattiNumbers=doublepatti9;
                break;
            // Covers position 9 and any value outside 0 to 8, such as a negative index, so every
            // position gets a fragment.
            default:
                fragment=new FragmentDPatti();
                bundle= new Bundle();
                bundle.putString("patti","0");
                pattiNumbers=doublepatti0;
                break;

        }
            // Every case above, default included, creates the bundle, so it is never null here.
            bundle.putIntArray("array", pattiNumbers);
            fragment.setArguments(bundle);
            return fragment;




    }
    @Override
    public int getCount() {
        // With a tab count of 10, positions 0 to 9 give the labels 1 to 9 and then 0.
        return tabCount;
    }
}
