/*
 * Serializable bean with one getter and one setter per Calendar field. Nothing checks ranges, so
 * any int is stored as given.
 */
package com.caldarex.vo.estacionbase;

import java.io.Serializable;

/**
 * Date and time of an access notification, field by field as Calendar gives them (month 0-based).
 */
public class TimestampNotificacionVO implements Serializable {

    private int year;
    private int month;
    private int dayOfMonth;
    private int hourOfDay;
    private int minute;
    private int second;

    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
    /**
     * Month is stored as Calendar gives it: March is 2, so add 1 before showing it or before
     * packing a 1-12 month. hourOfDay runs 0-23.
     */
    public int getMonth() { return month; }
    public void setMonth(int month) { this.month = month; }
    public int getDayOfMonth() { return dayOfMonth; }
    public void setDayOfMonth(int dayOfMonth) { this.dayOfMonth = dayOfMonth; }
    public int getHourOfDay() { return hourOfDay; }
    public void setHourOfDay(int hourOfDay) { this.hourOfDay = hourOfDay; }
    public int getMinute() { return minute; }
    public void setMinute(int minute) { this.minute = minute; }
    public int getSecond() { return second; }
    public void setSecond(int second) { this.second = second; }
}
