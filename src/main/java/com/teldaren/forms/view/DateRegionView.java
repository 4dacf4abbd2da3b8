package com.teldaren.forms.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TabHost;
import android.widget.TimePicker;

import com.teldaren.android.R;
import com.teldaren.forms.model.FormRegion;
import com.teldaren.forms.model.FormValue;
import com.teldaren.forms.model.LayoutKind;
import com.teldaren.forms.model.Region2;
import com.teldaren.forms.model.ScalarRegion;
import com.teldaren.forms.model.ValueHolder;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A text region for dates. A tap while editing opens date and time pickers on tabs; each change
 * in a picker is written to the region at once. The time tab is offered only when the region's
 * format shows hours. In the mobile layout a picker dialog is shown instead, which writes the
 * region only when the user sets it.
 */
public class DateRegionView extends TextRegionView {

  DatePicker datePicker;
  TimePicker timePicker;
  private AlertDialog dialog;
  private boolean mobile;

  public DateRegionView(Context context) {
    super(context);
  }

  @Override
  public void bindForm(Region2 region, FormRegion regionState, FileStore formContext) {
    mobile = formContext.getConfig().getKind() == LayoutKind.MOBILE;
    super.bindForm(region, regionState, formContext);
  }

  public final ScalarRegion getRegion() {
    return getEditableRegion();
  }

  /** The region's value as a date, or null when it has none. */
  public final Date getDate() {
    FormValue value = getRegion().getValue();
    ValueHolder holder = new ValueHolder();
    if (value != null && value.readDate(holder)) {
      return (Date) holder.getValue();
    }
    return null;
  }

  private void showPickers() {
    if (dialog != null) {
      dialog.dismiss();
    }
    page.clearFocus();
    Date date = getDate();
    // The listener works in UTC, so the pickers start from the UTC fields of the value.
    Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    if (date != null) {
      calendar.setTime(date);
    }
    DateTimeChangeListener listener = new DateTimeChangeListener(this);
    String format = getRegion().getDateTimeFormat();
    boolean showsTime = format != null && (format.indexOf('h') >= 0 || format.indexOf('H') >= 0);
    if (mobile) {
      if (showsTime) {
        DateTimePickerDialog picker = new DateTimePickerDialog(getContext());
        picker.setDateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        picker.setOnDateTimeSetListener(listener);
        dialog = picker;
      } else {
        dialog = new DatePickerDialog(getContext(), listener, calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
      }
      dialog.show();
      return;
    }
    datePicker = new DatePicker(getContext());
    datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH), listener);
    timePicker = new TimePicker(getContext());
    timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(getContext()));
    timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
    timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    timePicker.setOnTimeChangedListener(listener);

    TabHost tabHost = (TabHost) LayoutInflater.from(getContext())
        .inflate(R.layout.libformview_datetimepickerdialog, null);
    tabHost.setup();
    TabHost.TabSpec spec = tabHost.newTabSpec("Date");
    spec.setIndicator(getContext().getString(R.string.libformview_dateregionview_date));
    spec.setContent(new DateTabContentFactory(this));
    tabHost.addTab(spec);
    if (showsTime) {
      spec = tabHost.newTabSpec("Time");
      spec.setIndicator(getContext().getString(R.string.libformview_dateregionview_time));
      spec.setContent(new TimeTabContentFactory(this));
      tabHost.addTab(spec);
    }
    tabHost.setCurrentTabByTag("Date");

    dialog = new AlertDialog.Builder(getContext())
        .setView(tabHost)
        .setPositiveButton(android.R.string.ok, null)
        .show();
  }

  @Override
  public void onClick(View view) {
    super.onClick(view);
    if (init().isEditing()) {
      showPickers();
    }
  }

  @Override
  public void onDetachedFromWindow() {
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }
    super.onDetachedFromWindow();
  }
}
