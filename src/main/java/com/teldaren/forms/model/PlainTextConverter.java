/*
 * Wraps any text as a text value, and formats a value through its toString, with null shown as
 * empty; options are ignored.
 */
package com.teldaren.forms.model;

import java.util.List;

public final class PlainTextConverter implements ValueFormatter {
   @Override
   public final FormValue parse(String text) {
      return FormValue.ofText(text);
   }

   @Override
   public final String format(FormValue value) {
      return value == null ? "" : value.toString();
   }

   @Override
   public final void bindOptions(List options) {
   }
}
