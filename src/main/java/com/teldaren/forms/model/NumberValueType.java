/*
 * Converts form values to and from numbers, with a decimal count that controls output. The value
 * -1 means default formatting by NumberFormats, 0 means rounding to a whole number, and a positive
 * count means a fixed number of fraction digits. Input that is not a valid double is kept as text.
 */
package com.teldaren.forms.model;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public final class NumberValueType implements ValueFormatter {

    /**
     * Number of fraction digits to print. It starts at -1, which selects the default formatting.
     */
    private int decimals;

    public NumberValueType() {
        decimals = -1;
    }

    @Override
    public final FormValue parse(String input) {
        try {
            // Text that Double.parseDouble rejects is stored as text instead of failing.
            return FormValue.of(Double.parseDouble(input));
        } catch (NumberFormatException ex) {
            return FormValue.ofText(input);
        }
    }

    @Override
    public final String format(FormValue obj) {
        if (obj == null) {
            return "";
        }
        ValueHolder holder = new ValueHolder();
        // Only values that readNumber accepts are formatted as numbers. Anything else returns its
        // toString, and a null value returns "".
        if (obj.readNumber(holder)) {
            double num = ((Double)holder.getValue()).doubleValue();
            if (decimals == -1) {
                return NumberFormats.formatNumber(num);
            }
            if (decimals == 0) {
                // Math.round rounds halves upward, so 2.5 gives "3" and -2.5 gives "-2".
                return Long.toString(Math.round(num));
            }
            // Builds "0." followed by one '0' per decimal. For example, 2 decimals gives "0.00",
            // so 1.5 prints as "1.50" and 3.14159 as "3.14".
            StringBuilder format = new StringBuilder(2 + decimals);
            format.append("0.");
            int z = 0;
            while (z < decimals) {
                format.append('0');
                ++z;
            }
            // Locale.ROOT keeps the separator a '.' whatever the device locale is.
            DecimalFormat fmt = new DecimalFormat(format.toString(), DecimalFormatSymbols.getInstance(Locale.ROOT));
            fmt.setRoundingMode(RoundingMode.HALF_UP);
            return fmt.format(num);
        }
        return obj.toString();
    }

    public final void setDecimals(int nval) {
        decimals = nval;
    }

    @Override
	public final void bindOptions(List options) {
        if (options.size() > 0) {
            // The first option is read as an integer decimal count, and non-numeric text throws
            // NumberFormatException. An empty list keeps the current count.
            decimals = Integer.parseInt((String)options.get(0));
        }
    }
}
