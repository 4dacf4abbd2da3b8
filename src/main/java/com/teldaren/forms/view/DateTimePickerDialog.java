/*
 * Shows an alert dialog with Date and Time tabs holding a date picker and a time picker, and keeps
 * their combined value in its own fields. Each picker reports its changes back to this dialog,
 * which updates the fields and shows the formatted date and time as the title. Pressing the
 * positive button passes the fields to the OnDateTimeSetListener. The dialog starts at the current
 * local date and time, and setDateTime moves both pickers to another value.
 */
package com.teldaren.forms.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TabHost;
import android.widget.TimePicker;

import com.teldaren.android.R;

import java.text.DateFormat;
import java.util.Calendar;

public final class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
    private OnDateTimeSetListener callback;
    private DateFormat dateFormat;
    private int day;
    /**
     * Package-visible so the tab factories can hand these pickers to the TabHost.
     */
    DatePicker datePicker;
    private int hour;
    private int minute;
    private int month;
    TimePicker timePicker;
    private int year;

    public DateTimePickerDialog(Context context) {
        this(context, (byte) 0);
    }

    private DateTimePickerDialog(Context context, byte b) {
        super(context, android.R.style.Theme_Dialog);
        this.dateFormat = DateFormat.getDateTimeInstance();
        Calendar calendar = Calendar.getInstance();
        // Calendar fields 1, 2, 5, 11 and 12 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY and
        // MINUTE, read in the default zone.
        this.year = calendar.get(1);
        this.month = calendar.get(2);
        this.day = calendar.get(5);
        this.hour = calendar.get(11);
        this.minute = calendar.get(12);
        // The title is set from these fields before the pickers exist.
        updateTitle();
        // -1 is BUTTON_POSITIVE, routed to onClick; -2 below is BUTTON_NEGATIVE with no listener,
        // so Cancel only dismisses the dialog.
        setButton(-1, context.getText(R.string.libformview_datetimepickerdialog_set), this);
        // 17039360 is android.R.string.cancel
        setButton(-2, context.getText(17039360), (DialogInterface.OnClickListener) null);
        // The inflated layout is the TabHost cast below; the pickers are built in code and placed
        // in its tabs.
        View inflate = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.libformview_datetimepickerdialog, null);
        setView(inflate);
        this.datePicker = new DatePicker(getContext(), null);
        // init both sets the starting date and registers this dialog for date changes.
        this.datePicker.init(this.year, this.month, this.day, this);
        this.timePicker = new TimePicker(getContext(), null);
        // Shows 12-hour display, while setCurrentHour and the hour callback still use 0 to 23.
        this.timePicker.setIs24HourView(Boolean.valueOf(false));
        this.timePicker.setCurrentHour(Integer.valueOf(this.hour));
        this.timePicker.setCurrentMinute(Integer.valueOf(this.minute));
        this.timePicker.setOnTimeChangedListener(this);
        TabHost tabHost = (TabHost) inflate;
        // setup must run before tabs are added, because this TabHost is not inside a TabActivity.
        tabHost.setup();
        TabHost.TabSpec newTabSpec = tabHost.newTabSpec("Date");
        newTabSpec.setIndicator(getContext().getString(R.string.libformview_dateregionview_date));
        newTabSpec.setContent(new DatePickerTabFactory(this));
        tabHost.addTab(newTabSpec);
        newTabSpec = tabHost.newTabSpec("Time");
        newTabSpec.setIndicator(getContext().getString(R.string.libformview_dateregionview_time));
        newTabSpec.setContent(new TimePickerTabFactory(this));
        tabHost.addTab(newTabSpec);
        tabHost.setCurrentTabByTag("Date");
    }

    /**
     * Starts from the current moment and overwrites the five fields, so seconds come from the
     * clock, then formats with the default date-time style.
     */
    private void updateTitle() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(1, this.year);
        calendar.set(2, this.month);
        calendar.set(5, this.day);
        calendar.set(11, this.hour);
        calendar.set(12, this.minute);
        setTitle(this.dateFormat.format(calendar.getTime()));
    }

    /**
     * Month is zero-based, as DatePicker uses it.
     */
    public final void setDateTime(int year, int monthOfYear, int dayOfMonth, int currentHour, int currentMinute) {
        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;
        this.hour = currentHour;
        this.minute = currentMinute;
        this.datePicker.updateDate(this.year, this.month, this.day);
        this.timePicker.setCurrentHour(Integer.valueOf(this.hour));
        // The hour change reports the picker's old minute into this.minute, so the argument is used.
        this.timePicker.setCurrentMinute(Integer.valueOf(currentMinute));
    }

    public final void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
        this.callback = callBack;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.callback != null) {
            // Only the positive button has this listener, so which is not checked; the month
            // passed on is zero-based.
            this.callback.onDateTimeSet(this.year, this.month, this.day, this.hour, this.minute);
        }
    }

    @Override
    public final void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;
        updateTitle();
    }

    @Override
    public final void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        this.hour = hourOfDay;
        this.minute = minute;
        updateTitle();
    }
}
