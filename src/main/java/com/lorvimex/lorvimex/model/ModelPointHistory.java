/*
 * Plain holder for one point-history entry: action, created_date, note and point, all kept as
 * Strings with getters and setters and null until set; point is text, so any arithmetic needs
 * parsing first.
 */
package com.lorvimex.lorvimex.model;

public class ModelPointHistory {
    private String action;
    private String created_date;
    private String note;
    private String point;

    public String getAction() {
        return action;
    }

    public String getCreated_date() {
        return created_date;
    }

    public String getNote() {
        return note;
    }

    public String getPoint() {
        return point;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPoint(String point) {
        this.point = point;
    }

}
