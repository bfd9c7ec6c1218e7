/*
 * Holds state shared across the whole process as an Application subclass: twenty lists of
 * String-to-Integer maps in a "single" and a "double" group numbered 0 to 9, two lists of
 * String-to-String maps, and an int. Each field is reached only through a plain getter and setter.
 * A getter hands out the stored list object itself, so a caller that changes it changes what every
 * later caller sees. A setter swaps in a new reference and leaves the old list untouched.
 */
package com.lorvimex.lorvimex;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;

public class GlobalClass extends Application {

    /**
     * These ten lists have no initializer, so each getter returns null until the matching setter
     * has been called; callers must set them before reading or check for null.
     */
    ArrayList<HashMap<String,Integer>> arr_single_frag1,arr_single_frag2,arr_single_frag3,arr_single_frag4
            ,arr_single_frag5,arr_single_frag6,arr_single_frag7,arr_single_frag8,
            arr_single_frag9,arr_single_frag0;
    /**
     * Same start-up rule as the single group: null until set. The digit suffix, 0 to 9, is the
     * only difference between the ten fields.
     */
    ArrayList<HashMap<String,Integer>> arr_double_frag1,arr_double_frag2,arr_double_frag3,arr_double_frag4
            ,arr_double_frag5,arr_double_frag6,arr_double_frag7,arr_double_frag8,
            arr_double_frag9,arr_double_frag0;
    /**
     * Unlike the single and double groups, these two begin as empty lists, so their getters never
     * return null unless a setter is passed null.
     */
    ArrayList<HashMap<String,String>> arr_bazar = new ArrayList<>(),arr_rates = new ArrayList<>();
    /**
     * Starts at 0 and changes only through setFrag; nothing here limits its range.
     */
    int frag = 0;

    /**
     * Returns the live list rather than a copy, so adding to it here updates the shared state
     * directly.
     */
    public ArrayList<HashMap<String, String>> getArr_bazar() {
        return arr_bazar;
    }

    public ArrayList<HashMap<String, Integer>> getArr_double_frag0() {
        return arr_double_frag0;
    }

    public ArrayList<HashMap<String, Integer>> getArr_double_frag1() {
        return arr_double_frag1;
    }

    public ArrayList<HashMap<String, Integer>> getArr_double_frag2() {
        return arr_double_frag2;
    }

    public ArrayList<HashMap<String, Integer>> getArr_double_frag3() {
        return arr_double_frag3;
    }

    public ArrayList<HashMap<String, Integer>> getArr_double_frag4() {
        return arr_double_frag4;
    }

    public ArrayList<HashMap<String, Integer>> getArr_double_frag5() {
        return arr_double_frag5;
    }

    public ArrayList<HashMap<String, Integer>> getArr_double_frag6() {
        return arr_double_frag6;
    }

    public ArrayList<HashMap<String, Integer>> getArr_double_frag7() {
        return arr_double_frag7;
    }

    public ArrayList<HashMap<String, Integer>> getArr_double_frag8() {
        return arr_double_frag8;
    }

    public ArrayList<HashMap<String, Integer>> getArr_double_frag9() {
        return arr_double_frag9;
    }

    public ArrayList<HashMap<String, String>> getArr_rates() {
        return arr_rates;
    }

    public ArrayList<HashMap<String, Integer>> getArr_single_frag0() {
        return arr_single_frag0;
    }

    public ArrayList<HashMap<String, Integer>> getArr_single_frag1() {
        return arr_single_frag1;
    }

    public ArrayList<HashMap<String, Integer>> getArr_single_frag2() {
        return arr_single_frag2;
    }

    public ArrayList<HashMap<String, Integer>> getArr_single_frag3() {
        return arr_single_frag3;
    }

    public ArrayList<HashMap<String, Integer>> getArr_single_frag4() {
        return arr_single_frag4;
    }

    public ArrayList<HashMap<String, Integer>> getArr_single_frag5() {
        return arr_single_frag5;
    }

    public ArrayList<HashMap<String, Integer>> getArr_single_frag6() {
        return arr_single_frag6;
    }

    public ArrayList<HashMap<String, Integer>> getArr_single_frag7() {
        return arr_single_frag7;
    }

    public ArrayList<HashMap<String, Integer>> getArr_single_frag8() {
        return arr_single_frag8;
    }

    public ArrayList<HashMap<String, Integer>> getArr_single_frag9() {
        return arr_single_frag9;
    }

    public int getFrag() {
        return frag;
    }

    /**
     * Replaces the stored reference outright. Code still holding the previous list will not see
     * later changes made through the getter.
     */
    public void setArr_bazar(ArrayList<HashMap<String, String>> arr_bazar) {
        this.arr_bazar = arr_bazar;
    }

    public void setArr_double_frag0(ArrayList<HashMap<String, Integer>> arr_double_frag0) {
        this.arr_double_frag0 = arr_double_frag0;
    }

    public void setArr_double_frag1(ArrayList<HashMap<String, Integer>> arr_double_frag1) {
        this.arr_double_frag1 = arr_double_frag1;
    }

    public void setArr_double_frag2(ArrayList<HashMap<String, Integer>> arr_double_frag2) {
        this.arr_double_frag2 = arr_double_frag2;
    }

    public void setArr_double_frag3(ArrayList<HashMap<String, Integer>> arr_double_frag3) {
        this.arr_double_frag3 = arr_double_frag3;
    }

    public void setArr_double_frag4(ArrayList<HashMap<String, Integer>> arr_double_frag4) {
        this.arr_double_frag4 = arr_double_frag4;
    }

    public void setArr_double_frag5(ArrayList<HashMap<String, Integer>> arr_double_frag5) {
        this.arr_double_frag5 = arr_double_frag5;
    }

    public void setArr_double_frag6(ArrayList<HashMap<String, Integer>> arr_double_frag6) {
        this.arr_double_frag6 = arr_double_frag6;
    }

    public void setArr_double_frag7(ArrayList<HashMap<String, Integer>> arr_double_frag7) {
        this.arr_double_frag7 = arr_double_frag7;
    }

    public void setArr_double_frag8(ArrayList<HashMap<String, Integer>> arr_double_frag8) {
        this.arr_double_frag8 = arr_double_frag8;
    }

    public void setArr_double_frag9(ArrayList<HashMap<String, Integer>> arr_double_frag9) {
        this.arr_double_frag9 = arr_double_frag9;
    }

    public void setArr_rates(ArrayList<HashMap<String, String>> arr_rates) {
        this.arr_rates = arr_rates;
    }

    public void setArr_single_frag0(ArrayList<HashMap<String, Integer>> arr_single_frag0) {
        this.arr_single_frag0 = arr_single_frag0;
    }

    public void setArr_single_frag1(ArrayList<HashMap<String, Integer>> arr_single_frag1) {
        this.arr_single_frag1 = arr_single_frag1;
    }

    public void setArr_single_frag2(ArrayList<HashMap<String, Integer>> arr_single_frag2) {
        this.arr_single_frag2 = arr_single_frag2;
    }

    public void setArr_single_frag3(ArrayList<HashMap<String, Integer>> arr_single_frag3) {
        this.arr_single_frag3 = arr_single_frag3;
    }

    public void setArr_single_frag4(ArrayList<HashMap<String, Integer>> arr_single_frag4) {
        this.arr_single_frag4 = arr_single_frag4;
    }

    public void setArr_single_frag5(ArrayList<HashMap<String, Integer>> arr_single_frag5) {
        this.arr_single_frag5 = arr_single_frag5;
    }

    public void setArr_single_frag6(ArrayList<HashMap<String, Integer>> arr_single_frag6) {
        this.arr_single_frag6 = arr_single_frag6;
    }

    public void setArr_single_frag7(ArrayList<HashMap<String, Integer>> arr_single_frag7) {
        this.arr_single_frag7 = arr_single_frag7;
    }

    public void setArr_single_frag8(ArrayList<HashMap<String, Integer>> arr_single_frag8) {
        this.arr_single_frag8 = arr_single_frag8;
    }

    public void setArr_single_frag9(ArrayList<HashMap<String, Integer>> arr_single_frag9) {
        this.arr_single_frag9 = arr_single_frag9;
    }

    /**
     * Stores any int as given, with no range or state checks.
     */
    public void setFrag(int frag) {
        this.frag = frag;
    }
}
