package com.teldaren.forms.model;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Formats decimal values as currencies.
 */
public final class CurrencyFormat implements ValueFormatter {
    
    @Override
    public final FormValue parse(String text) {
        
        // Only one leading symbol is removed. With an empty symbol the text passes through
        // unchanged.
        if (text.startsWith(symbol)) {
            text = text.substring(symbol.length());
        }
        
        try {
            // Text that is not a plain number, such as "1,000", comes back as text with the symbol
            // already stripped.
            return FormValue.of(Double.parseDouble(text));
        }
        catch (NumberFormatException e) {
            return FormValue.ofText(text);
        }
    }
    
    @Override
    public final String format(FormValue v) {
        
        if (v == null) {
            return "";
        }
        
        String result;
        
        ValueHolder holder = new ValueHolder();
        if (v.readNumber(holder)) {
            double d = (Double) holder.getValue();
            
            if (decimalPlaces == -1) {
                // -1 specifies that the amount should be formatted with just as many decimal places as the value has.
                // If the value has no decimal places, this gets rid of the decimal point.
                if (d == (long)d) {
                    // Example: 12.0 gives "$12" and 12.5 gives "$12.5". Values beyond the long
                    // range fail this test and go through Double.toString, which can give exponent
                    // form such as 1.0E20.
                    result = symbol + Long.toString((long)d);
                }
                else {
                    result = symbol + Double.toString(d);
                }
            }
            else if (decimalPlaces == 0) {
               // Math.round rounds halves upward: 2.5 gives 3 and -2.5 gives -2.
               result = symbol + Long.toString(Math.round(d));
            }
            else {
                // Explicit number of decimal places
                StringBuilder formatString = new StringBuilder(2 + decimalPlaces);
                
                formatString.append("0.");
                for (int i = 0; i < decimalPlaces; i++) {
                    formatString.append('0');
                }

                DecimalFormat formatter = new DecimalFormat(formatString.toString(), DecimalFormatSymbols.getInstance(Locale.ROOT));
                formatter.setRoundingMode(RoundingMode.HALF_UP);
                result = symbol + formatter.format(d);
            }
        }
        else {
            result = v.toString();
        }
        
        return result;
    }
    
    @Override
    public final void bindOptions(List options) {
        
        if (options.size() > 0) {
            // Option 0 must be an integer string. Option 1 replaces the symbol.
            decimalPlaces = Integer.parseInt((String) options.get(0));
        }
        
        if (options.size() > 1) {
            symbol = (String) options.get(1);
        }
    }
    
    /**  
     * -1 = Show as many decimal places as the value has up to infinite places. 
     * 0 = Show the value as a rounded whole number with no decimal. 
     * 1+ = Show that number of decimal places.
     */
    private int decimalPlaces = -1;
    
    /**
     * The currency symbol to display for this currency. Defaults to "$" if not specified.
     * An empty symbol is honored; note that it is still parsed as a currency prefix.
     */
    private String symbol = "$";    
}
