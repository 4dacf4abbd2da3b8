/*
 * Converts form values to and from date text using one pattern held in the object, which defaults
 * to a long month-day-year form. The pattern can be replaced through bindOptions or setFormat.
 * Parsing falls back in steps: first the pattern, then any format Clock accepts, and last plain
 * text. getDateComponents reads the same pattern to report whether it holds date, 12-hour or
 * 24-hour parts.
 */
package com.teldaren.forms.model;

import java.text.ParseException;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

public final class DateValueType implements ValueFormatter {

    private String format = "MMMM d, yyyy";

    @Override
    public final FormValue parse(String input) {
        try {
            return FormValue.ofDate(Clock.parseWithPattern(input, format));
        } catch (ParseException ex) {
        }
        try {
            return FormValue.ofDate(Clock.parseAnyFormat(input));
        } catch (ParseException ex) {
        }
        return FormValue.ofText(input);
    }

    @Override
    public final String format(FormValue obj) {
        // A null value formats as an empty string.
        if (obj == null) {
            return "";
        }
        ValueHolder holder = new ValueHolder();
        // The date is formatted back with the pattern only when parseInto succeeds and the Clock
        // call does not throw. In every other case the value's own toString is returned unchanged.
        if (obj.parseInto(format, holder)) {
            try {
                return Clock.format((Date)holder.getValue(), format);
            } catch (ParseException ex) {
            }
        }
        return obj.toString();
    }

    /**
     * The check is by letter, so the default pattern gives only DATE, and a pattern such as "h:mm
     * a" gives only TIME_12_HOUR. A pattern holding both 'H' and 'h' reports both time kinds.
     */
    public final EnumSet getDateComponents() {
        String format = this.format;
        EnumSet retval = EnumSet.noneOf(DateComponent.class);
        if (format.indexOf('M') != -1 || format.indexOf('d') != -1 || format.indexOf('y') != -1) {
            retval.add(DateComponent.DATE);
        }
        if (format.indexOf('H') != -1) {
            retval.add(DateComponent.TIME_24_HOUR);
        }
        if (format.indexOf('h') != -1) {
            retval.add(DateComponent.TIME_12_HOUR);
        }
        return retval;
    }

    @Override
	public final void bindOptions(List options) {
        if (options.size() > 0) {
            format = (String)options.get(0);
        }
    }

    public final void setFormat(String nval) {
        format = nval;
    }
}
