/*
 * Turns date and time events from pickers, picker dialogs and DateTimePickerDialog into a new date
 * value on the owning view's region. Each event starts from the region's current date, or
 * FormValue.MIN_DATE when there is none, changes only the reported fields in a UTC calendar, and
 * stores the result. A date change therefore keeps the stored time, and a time change keeps the
 * stored date.
 */
package com.teldaren.forms.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.teldaren.forms.model.FormValue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

final class DateTimeChangeListener implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener, OnDateTimeSetListener {
    final DateRegionView owner;

    public DateTimeChangeListener(DateRegionView owner) {
        this.owner = owner;
    }

    private Calendar currentCalendar() {
        Date currentDateTime = owner.getDate();
        if (currentDateTime == null) {
            currentDateTime = FormValue.MIN_DATE;
        }
        // UTC, so the fields set below are read and written in UTC rather than the device's zone.
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.setTime(currentDateTime);
        return calendar;
    }

    private void setTime(int hourOfDay, int currentMinute) {
        Calendar calendar = currentCalendar();
        // Fields 11 and 12 are HOUR_OF_DAY and MINUTE; seconds and milliseconds of the current
        // date are kept.
        calendar.set(11, hourOfDay);
        calendar.set(12, currentMinute);
        owner.getRegion().setValue(FormValue.ofDate(calendar.getTime()));
    }

    private void setDate(int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = currentCalendar();
        // Fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; the month is zero-based, so March
        // arrives as 2.
        calendar.set(1, year);
        calendar.set(2, monthOfYear);
        calendar.set(5, dayOfMonth);
        owner.getRegion().setValue(FormValue.ofDate(calendar.getTime()));
    }

    @Override
    public final void onDateTimeSet(int year, int month, int day, int hour, int minute) {
        // The date and the time are stored as two separate setValue calls on the region, date
        // first.
        setDate(year, month, day);
        setTime(hour, minute);
    }

    @Override
    public final void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        setDate(year, monthOfYear, dayOfMonth);
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        setDate(year, monthOfYear, dayOfMonth);
    }

    @Override
    public final void onTimeChanged(TimePicker view, int hourOfDay, int currentMinute) {
        setTime(hourOfDay, currentMinute);
    }

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int currentMinute) {
        setTime(hourOfDay, currentMinute);
    }
}
