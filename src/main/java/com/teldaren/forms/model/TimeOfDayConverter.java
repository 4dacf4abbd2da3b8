/*
 * Converts between text and time-of-day values with a time-span pattern, "H:mm" unless bindOptions
 * supplies another. parse reads the text as a span and adds it to FormValue.MIN_DATE, giving a
 * date value; text that fails to parse stays a text value. format turns a numeric value back into
 * milliseconds and prints it with the same pattern.
 */
package com.teldaren.forms.model;

import java.text.ParseException;
import java.util.List;

public final class TimeOfDayConverter implements ValueFormatter {
   private String timeFormat = "H:mm";

   @Override
   public final FormValue parse(String text) {
      try {
         return FormValue.ofDate(new java.util.Date(FormValue.MIN_DATE.getTime() + TimeSpanFormatter.parseSpan(this.timeFormat, text)));
      } catch (ParseException e) {
         return FormValue.ofText(text);
      }
   }

   @Override
   public final String format(FormValue value) {
      if (value == null) {
         return "";
      } else {
         ValueHolder holder = new ValueHolder();
         // Only values that yield a number are printed as a time; a ParseException while
         // formatting also falls back to toString.
         if (value.readNumber(holder)) {
            try {
               long millis = FormValue.toMillis((Double)holder.getValue());
               return TimeSpanFormatter.formatSpan(this.timeFormat, millis);
            } catch (ParseException e) {
               // falls back to the plain text form below
            }
         }

         return value.toString();
      }
   }

   @Override
   public final void bindOptions(List options) {
      if (options.size() > 0) {
         this.timeFormat = (String)options.get(0);
      }

   }
}
