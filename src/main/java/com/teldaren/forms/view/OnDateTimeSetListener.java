package com.teldaren.forms.view;

/**
 * Receives a chosen date and time; DateTimePickerDialog passes a zero-based month.
 */
public interface OnDateTimeSetListener {
    void onDateTimeSet(int year, int month, int day, int hour, int minute);
}
