/*
 * Stand-in for the calendar view library (com.haibin.calendarview), which no registry here serves:
 * only the members this app calls. One day of the calendar, month counted from 1.
 */
package com.haibin.calendarview;

public class Calendar implements java.io.Serializable {
    private int year;
    private int month;
    private int day;

    public int getYear() { return year; }

    public void setYear(int year) { this.year = year; }

    public int getMonth() { return month; }

    public void setMonth(int month) { this.month = month; }

    public int getDay() { return day; }

    public void setDay(int day) { this.day = day; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Calendar)) return false;
        Calendar c = (Calendar) o;
        return year == c.year && month == c.month && day == c.day;
    }

    @Override
    public int hashCode() { return (year * 13 + month) * 32 + day; }

    @Override
    public String toString() { return year + "-" + month + "-" + day; }
}
